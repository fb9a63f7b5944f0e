/*
 * Renders one cell per day of a month grid for a hobby calendar. Each day is styled from its task
 * counts and from whether it lies before, on or after today. Callers set dateTasks (keyed by day
 * of month) and selectedDate. bindItem reads both, calls classifyDate to compare the cell's day
 * with the current date, and then picks the text color, background drawable, today label and
 * selection marker. Cells whose time is 0 are blank fillers, and tapping a cell reports the whole
 * item view through onItemClick.
 */
package app.hobby;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DateTaskBean;
import com.ixrorel.promise.beans.hobby.HobbyCalendarBean;
import app.recycler.LoadMoreAdapter;

import app.view.ViewInflater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarAdapter extends LoadMoreAdapter<HobbyCalendarBean, CalendarAdapter.CalendarDayViewHolder> {

    /**
     * Task summaries keyed by day of month, as read in bindItem. A key carries no month or year,
     * so the map must describe the month being shown.
     */
    public Map<Integer, DateTaskBean> dateTasks = new HashMap<>();

    /**
     * Exact millisecond time of the selected cell. -1 means nothing is chosen, and bindItem then
     * marks today's cell when that cell shows the today label.
     */
    public long selectedDate = -1L;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CalendarDayViewHolder(ViewInflater.inflate(
                parent, R.layout.item_hobby_calendar, parent, false));
    }

    /**
     * 判断时间大小
     *
     * @return 0：以前；1：今天；2：未来
     */
    public final int classifyDate(long time) {
        // Formatting and parsing through yyyy-MM-dd drops the time of day, so both values are
        // local midnights; only the sign of their difference is kept, as a day beside a daylight-
        // saving switch is 23 or 25 hours long. For example, 23:00 yesterday gives 1 (past), any
        // time today gives 0, and tomorrow gives -1 (future).
        long day;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date today = sdf.parse(sdf.format(new Date(time)));
            java.util.Date now = sdf.parse(sdf.format(new Date()));
            long l = now.getTime() - today.getTime();
            day = Long.signum(l);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // A negative sign means the given day comes after today, which gives 2 (future).
        if (day < 0) {
            return 2;
        }
        if (day == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public void bindItem(@NonNull CalendarDayViewHolder holder, int parentPosition, int childPosition, @NonNull List<Object> payloads) {
        HobbyCalendarBean dateBean = getItem(childPosition);
        if (dateBean == null) {
            return;
        }
        // Time 0 marks an empty filler cell. The number, today label and selection marker are
        // hidden and nothing else is bound.
        if (dateBean.getTime() == 0) {
            holder.dayText.setVisibility(View.INVISIBLE);
            holder.todayLabel.setVisibility(View.INVISIBLE);
            holder.selectView.setVisibility(View.INVISIBLE);
            return;
        }

        holder.dayText.setVisibility(View.VISIBLE);
        // The day number is read in the default time zone, the same zone classifyDate formats in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateBean.getTime());
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the day of month is looked up, so the 5th of any month finds the entry stored under
        // key 5.
        DateTaskBean dateTaskBean = dateTasks.get(day);
        // Without task data the day is plain, with no background. Past days use the text color at
        // alpha 0x80 so they look faded, and today and later days use full color. The today label
        // stays hidden even for today, which also keeps the default selection from marking it.
        if (dateTaskBean == null) {
            holder.todayLabel.setVisibility(View.INVISIBLE);
            switch (classifyDate(dateBean.getTime())) {
                case 0: {
                    holder.dayText.setTextColor(Color.parseColor("#80334054"));
                    holder.dayText.setBackground(null);
                    break;
                }
                default: {
                    holder.dayText.setTextColor(Color.parseColor("#334054"));
                    holder.dayText.setBackground(null);
                    break;
                }
            }

        } else {
            switch (classifyDate(dateBean.getTime())) {
                case 0: {
                    // 日期在今日之前
                    holder.todayLabel.setVisibility(View.INVISIBLE);
                    // A past day with both tasks and records gets the done style, and one with
                    // tasks but no records gets the not-done style. No tasks, or counts that fit
                    // neither branch, give plain faded text.
                    if (dateTaskBean.getTaskCount() > 0 && dateTaskBean.getRecordCount() > 0) {
                        holder.dayText.setTextColor(Color.parseColor("#B3FF9331"));
                        holder.dayText.setBackgroundResource(R.drawable.shape_calendar_old_ok);
                    } else if (dateTaskBean.getTaskCount() > 0 && dateTaskBean.getRecordCount() == 0) {
                        holder.dayText.setTextColor(Color.parseColor("#80334054"));
                        holder.dayText.setBackgroundResource(R.drawable.shape_calendar_old_not_do);
                    } else {
                        holder.dayText.setTextColor(Color.parseColor("#80334054"));
                        holder.dayText.setBackground(null);
                    }
                    break;
                }
                case 1: {
                    holder.todayLabel.setVisibility(View.VISIBLE);
                    // 今天
                    if (dateTaskBean.getTaskCount() > 0 && dateTaskBean.getRecordCount() > 0) {
                        holder.dayText.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.dayText.setBackgroundResource(R.drawable.shape_calendar_today_ok);
                    } else if (dateTaskBean.getTaskCount() > 0 && dateTaskBean.getRecordCount() == 0) {
                        holder.dayText.setTextColor(Color.parseColor("#334054"));
                        holder.dayText.setBackgroundResource(R.drawable.shape_calendar_today_not_do);
                    } else {
                        holder.dayText.setTextColor(Color.parseColor("#334054"));
                        holder.dayText.setBackground(null);
                    }
                    break;
                }
                case 2: {
                    // 日期在今日之后
                    holder.todayLabel.setVisibility(View.INVISIBLE);
                    // A future day ignores the record count and reuses the past not-done shape
                    // whenever it has at least one task.
                    if (dateTaskBean.getTaskCount() > 0) {
                        holder.dayText.setTextColor(Color.parseColor("#334054"));
                        holder.dayText.setBackgroundResource(R.drawable.shape_calendar_old_not_do);
                    } else {
                        holder.dayText.setTextColor(Color.parseColor("#334054"));
                        holder.dayText.setBackground(null);
                    }
                    break;
                }
            }
        }

        // This check must come after the branches above, because it reads the today label
        // visibility they just set. The label is visible only for today when the day has task
        // data.
        if (selectedDate == dateBean.getTime() ||
                (selectedDate == -1L && holder.todayLabel.getVisibility() == View.VISIBLE)) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.INVISIBLE);
        }
        holder.dayText.setText(String.valueOf(day));
    }


    public class CalendarDayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView todayLabel;
        public View selectView;

        public CalendarDayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_time);
            todayLabel = itemView.findViewById(R.id.tv_today);
            selectView = itemView.findViewById(R.id.tv_select);
            // A tap anywhere on the cell passes the whole item view to onItemClick with first
            // argument 0.
            itemView.setOnClickListener(v -> onDayClicked(itemView, v));
        }

        private void onDayClicked(View itemView, View v) {
            onItemClick(0, this, itemView);
        }
    }

    public void setDateTasks(Map<Integer, DateTaskBean> dateTasks) {
        // Only the reference is swapped; rows already bound keep their look until they are bound
        // again.
        this.dateTasks = dateTasks;
    }

    public void setSelectedDate(long selectedDate) {
        // To match in bindItem, the value must equal a cell's getTime() exactly.
        this.selectedDate = selectedDate;
    }
}
