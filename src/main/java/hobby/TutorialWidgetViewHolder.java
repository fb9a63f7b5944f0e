/*
 * Base widget row that shows the tutorial's title and its begin-end date range; subclasses set
 * their media first and then call bind here. Unlike the list row, it has no status, buttons or
 * manageable mode, and only a tap on the whole row reaches the listener.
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

public class TutorialWidgetViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView dateView;
    public ItemChildClickListener listener;


    public TutorialWidgetViewHolder(@NonNull View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.dateView = itemView.findViewById(R.id.tv_date);
        itemView.setOnClickListener(this::onItemClick);
    }

    public void bind(TutorialsBean bean, int position, @NonNull List<Object> payloads) {
        titleView.setText(bean.getSubjectName());
        // Both times must be nonzero for a range. The year is shown on both ends only when begin
        // and end fall in different years; otherwise the month and day appear alone.
        if (bean.getBeginTime() != 0 && bean.getEndTime() != 0) {
            Calendar beginTime = TimeUtils.getCalendar(bean.getBeginTime());
            Calendar endTime = TimeUtils.getCalendar(bean.getEndTime());
            DateFormat dateFormat;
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
        // setListener has to run before the first tap, since this dereferences the listener with
        // no null check.
        listener.onItemChildClick(0, this, view);
    }

    public void setListener(ItemChildClickListener listener) {
        this.listener = listener;
    }
}
