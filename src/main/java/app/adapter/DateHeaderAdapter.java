/*
 * Renders each IntegralRecord as a pill-shaped TextView labelled with its day and its points: "今天"
 * for today, "昨天" for yesterday, and the day of the month otherwise. Today and yesterday are
 * captured once, when the adapter is created, so an adapter kept across midnight still labels rows
 * by the earlier day. The record's checked flag drives the view's selected state, and the
 * background drawable can style that state.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import app.bean.IntegralRecord;
import app.dimen.DensityUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 任务日期头部
 */
public class DateHeaderAdapter extends LoadMoreAdapter<IntegralRecord, DateHeaderAdapter.DateHeaderViewHolder> {

    /**
     * Year and day-of-year pairs captured when the adapter is created. Both parts are compared,
     * because a day-of-year number comes back every year.
     */
    private final int currentDay;
    private final int currentYear;
    private final int yesterdayDay;
    private final int yesterdayYear;

    {
        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Going back one day lets Calendar roll the year. On the first day of a year, yesterday
        // becomes day 365 or 366 of the year before, which is why yesterdayYear is kept
        // separately.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        yesterdayYear = calendar.get(Calendar.YEAR);
        yesterdayDay = calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {

        TextView textView = new TextView(parent.getContext());

        textView.setTextSize(13);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.btn_black_and_white));
        textView.setBackgroundResource(R.drawable.btn_index_task_header_date);

        int padding = DensityUtils.dpToPxInt(parent.getContext(), 7);
        // Horizontal padding is twice the vertical: 7dp at the top and bottom, 14dp at the left
        // and right.
        textView.setPadding(padding * 2, padding, padding * 2, padding);

        return new DateHeaderViewHolder(textView);
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull DateHeaderViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {

        final IntegralRecord task = getItem(position);
        // Returns early for a null record, without changing the text.
        if (task == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(task.getDate());

        final int year = calendar.get(Calendar.YEAR);
        final int day = calendar.get(Calendar.DAY_OF_YEAR);

        if (day == currentDay && year == currentYear) {
            holder.getTitleView().setText(String.format(Locale.CHINA, "今天 | %s分", task.getIntegral()));
        } else if (day == yesterdayDay && year == yesterdayYear) {
            holder.getTitleView().setText(String.format(Locale.CHINA, "昨天 | %s分", task.getIntegral()));
        } else {
            // Any older day shows its day of the month, so a record on the 5th with 20 points
            // reads "5日 20分".
            holder.getTitleView().setText(String.format(Locale.CHINA, "%d日 %s分", calendar.get(Calendar.DAY_OF_MONTH), task.getIntegral()));
        }

        // The selected state follows the record's checked flag on every bind, so recycled views
        // never keep an old selection.
        holder.getTitleView().setSelected(task.getChecked());
    }

    public class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public DateHeaderViewHolder(@androidx.annotation.NonNull TextView itemView) {
            super(itemView);

            titleView = itemView;

            // The whole TextView is the tap target, and taps are relayed with 0, this holder and
            // the view.
            titleView.setOnClickListener(v -> {
                onItemClicked(v);
            });
        }

        private void onItemClicked(View view) {
            onItemClick(0, this, view);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
