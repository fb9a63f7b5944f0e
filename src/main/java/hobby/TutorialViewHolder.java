/*
 * Base row for the tutorial list: it fills the title, a status label, the creation day and a
 * begin-end date range, and subclasses fill their media before calling bind here. The constructor
 * sets the row's look from the manageable flag. The edit button, the delete button and the whole
 * row all report clicks through one listener, which setListener must supply before any click.
 */
package hobby;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;

import app.dimen.TimeUtils;
import app.listener.ItemChildClickListener;
import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TutorialViewHolder extends RecyclerView.ViewHolder {

    public TextView createTimeView;
    public TextView titleView;
    public TextView statusView;
    public TextView dateView;
    public ItemChildClickListener listener;

    public TutorialViewHolder(@NonNull View itemView, boolean manageable) {
        super(itemView);
        this.createTimeView = itemView.findViewById(R.id.tv_create_time);
        this.titleView = itemView.findViewById(R.id.tv_title);
        statusView = itemView.findViewById(R.id.tv_status);
        this.dateView = itemView.findViewById(R.id.tv_date);
        // Rows that cannot be managed get a half-transparent title (alpha 0x80) and lose the
        // divider and the edit and delete buttons; this is decided once, when the holder is
        // created.
        if (!manageable) {
            titleView.setTextColor(0x80334054);
            itemView.findViewById(R.id.line_dividing).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_edit).setVisibility(View.GONE);
        }
        itemView.findViewById(R.id.btn_delete).setOnClickListener(this::onItemClick);
        itemView.findViewById(R.id.btn_edit).setOnClickListener(this::onItemClick);
        itemView.setOnClickListener(this::onItemClick);
    }

    public void bind(TutorialsBean bean, int position, @NonNull List<Object> payloads) {
        titleView.setText(bean.getSubjectName());
        // Status 0, 1 and 2 give the not-started, in-progress and ended labels, and only the
        // in-progress one has an opaque colour. Any other value hides the label but keeps its
        // space.
        if (bean.getSubjectStatus() == 0) {
            statusView.setText("未开始");
            statusView.setTextColor(0x4D334054);
            statusView.setVisibility(View.VISIBLE);
        } else if (bean.getSubjectStatus() == 1) {
            statusView.setText("正在进行中");
            statusView.setTextColor(0xFF53A327);
            statusView.setVisibility(View.VISIBLE);
        } else if (bean.getSubjectStatus() == 2) {
            statusView.setText("已结束");
            statusView.setTextColor(0x4D334054);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.INVISIBLE);
        }
        // A zero creation time is taken as unset and blanks the text, so a recycled row does not
        // show the old date.
        if (bean.getCreateTime() != 0) {
            createTimeView.setText(TimeUtils.formatDateWithPattern(bean.getCreateTime(), "MM月dd日"));
        } else {
            createTimeView.setText("");
        }
        if (bean.getBeginTime() != 0 && bean.getEndTime() != 0) {
            Calendar beginTime = TimeUtils.getCalendar(bean.getBeginTime());
            Calendar endTime = TimeUtils.getCalendar(bean.getEndTime());
            DateFormat dateFormat;
            // A range needs both times to be nonzero, otherwise the text is cleared. The year is
            // added to both ends only when begin and end fall in different years.
            if (beginTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)) {
                dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            }
            dateView.setText(String.format(Locale.CHINA, "%s-%s",
                    dateFormat.format(beginTime.getTime()),
                    dateFormat.format(endTime.getTime())));
        } else {
            dateView.setText("");
        }
    }

    private void onItemClick(View view) {
        // Every click target passes 0 and this holder, so the clicked view is the only thing that
        // separates edit, delete and a plain row tap.
        listener.onItemChildClick(0, this, view);
    }

    public void setListener(ItemChildClickListener listener) {
        this.listener = listener;
    }
}
