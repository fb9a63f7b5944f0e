/*
 * Lists each child's homework record with an avatar, a name, an essence marker and a submission
 * time whose detail depends on how close it is to today. The constructor stores today's year,
 * month and day once. bindItem compares each record's time against those stored fields to pick one
 * of three SimpleDateFormat patterns.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkChildStatusBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import app.dimen.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeworkChildStatusAdapter extends LoadMoreAdapter<HomeworkChildStatusBean, HomeworkChildStatusAdapter.HomeworkChildStatusViewHolder> {

    public static class HomeworkChildStatusViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView name;
        private TextView essence;
        private TextView time;

        public HomeworkChildStatusViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            essence = itemView.findViewById(R.id.tv_essence);
            time = itemView.findViewById(R.id.tv_time);
        }

    }

    /**
     * Today's date as seen when the adapter was built; it is never refreshed, so an adapter kept
     * across midnight still compares against the earlier day.
     */
    private final int currentYear;
    private final int currentMonth;
    private final int currentDay;

    /**
     * The formats are held per adapter and reused for every bind, and all of them use the device's
     * default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
    private final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    public HomeworkChildStatusAdapter() {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_homework_complete_status, parent, false);
        // Sets full width and content height explicitly on the inflated row, replacing the layout
        // params it came with.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new HomeworkChildStatusViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull HomeworkChildStatusViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        HomeworkChildStatusBean status = getItem(position);
        if (status == null) {
            return;
        }
        // A missing child response, or a child with no avatar, clears the avatar image, and a
        // missing child also empties the name, so a recycled row shows nothing left over from its
        // last bind.
        if (status.getChildResponse() != null) {
            if (status.getChildResponse().getAvatars() != null) {
                holder.avatar.setImageURI(status.getChildResponse().getAvatars().getUrl());
            } else {
                holder.avatar.setImageURI((String) null);
            }
            holder.name.setText(status.getChildResponse().getName());
        } else {
            holder.avatar.setImageURI((String) null);
            holder.name.setText("");
        }
        // Only an essence value of 1 shows the marker; INVISIBLE keeps its space so the row layout
        // does not shift.
        holder.essence.setVisibility(status.getEssence() == 1 ? View.VISIBLE : View.INVISIBLE);
        // A record time of 0 is shown as empty text instead of being formatted.
        if (status.getRecordTime() == 0) {
            holder.time.setText("");
        } else {
            Calendar calendar = TimeUtils.getCalendar(status.getRecordTime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The same year, month and day as the stored date give only HH:mm. The same year on
            // another day gives MM.dd HH:mm, and any other year adds yyyy in front. Both sides use
            // the same zero-based Calendar.MONTH, so the comparison holds.
            if (currentYear == year && currentMonth == month && currentDay == day) {
                holder.time.setText(timeFormat.format(calendar.getTime()));
            } else if (currentYear == year) {
                holder.time.setText(monthDayTimeFormat.format(calendar.getTime()));
            } else {
                holder.time.setText(fullDateTimeFormat.format(calendar.getTime()));
            }

        }
    }
}
