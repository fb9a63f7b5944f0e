/*
 * Shows ProgressSample items as day cells with a day-of-month number, a today marker and a
 * circular progress ring. selectedPosition is the only adapter state. bindItem compares each row's
 * position against it to pick highlighted or plain colors, and setSelectedPosition changes it.
 * Each holder forwards taps to the adapter's onItemClick, and items whose time is -1 are laid out
 * but hidden.
 */
package app.analysis.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.CircleProgressBar;

import app.dimen.TimeUtils;
import app.report2.ProgressSample;
import app.view.ViewInflater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimeAdapter extends LoadMoreAdapter<ProgressSample, TimeAdapter.TimeViewHolder> {
    /**
     * -1 means no row is highlighted, since RecyclerView positions start at 0.
     */
    private int selectedPosition = -1;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TimeViewHolder(ViewInflater.inflate(parent,
                R.layout.item_data_analysis_time,
                parent,
                false));
    }

    /**
     * 是否是今天
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isToday(long date) throws ParseException {
        // Both timestamps are formatted to a date string and parsed back, which drops the time of
        // day, so two moments on the same local calendar day map to the same midnight. For
        // example, 09:00 and 23:59 of one day both become that day's 00:00.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date itemDate = dateFormat.parse(dateFormat.format(new Date(date)));
        Date todayDate = dateFormat.parse(dateFormat.format(new Date()));
        if (itemDate != null && todayDate != null) {
            long minus = todayDate.getTime() - itemDate.getTime();
            // Only equal dates give 0, also beside a 23-hour daylight-saving day.
            return minus == 0;
        }
        return false;
    }

    @Override
    public void bindItem(@NonNull TimeViewHolder timeViewHolder, int parentPosition, int position, @NonNull List<Object> payload) {
        // Both branches set every styled property, so a recycled holder never keeps the other
        // state's colors.
        if (selectedPosition == position) {
            timeViewHolder.getFlContent().setBackgroundResource(R.drawable.shape_calendar_white);
            timeViewHolder.getTvDay().setTextColor(Color.parseColor("#FF912A"));
            timeViewHolder.getTvToday().setTextColor(Color.parseColor("#FF912A"));
            timeViewHolder.getProgressBar().setOutsideColor(Color.parseColor("#FFFFFF"));
        } else {
            timeViewHolder.getFlContent().setBackgroundResource(R.drawable.shape_calendar_white_a20);
            timeViewHolder.getTvDay().setTextColor(Color.parseColor("#FFFFFF"));
            timeViewHolder.getTvToday().setTextColor(Color.parseColor("#FFFFFF"));
            timeViewHolder.getProgressBar().setOutsideColor(Color.parseColor("#80FFFFFF"));
        }
        try {
            // A ParseException is caught and logged, and the today marker then keeps its previous
            // visibility.
            timeViewHolder.getTvToday().setVisibility(isToday(getItem(position).getTime()) ? View.VISIBLE : View.GONE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeViewHolder.getTvDay().setText(TimeUtils.formatDateWithPattern(getItem(position).getTime(), "dd"));

        if (getItem(position).getTime() == -1) {
            // INVISIBLE rather than GONE keeps the cell's size, so placeholder rows still hold
            // their place in the list.
            timeViewHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            timeViewHolder.itemView.setVisibility(View.VISIBLE);
        }
        timeViewHolder.getProgressBar().setProgress(getItem(position).getPercent());
    }

    /**
     * Only stores the index; rows show the new highlight only when they are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A non-static inner class, which lets the click listener reach the adapter's onItemClick.
     */
    public class TimeViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDay, tvToday;
        private CircleProgressBar progressBar;
        private FrameLayout flContent;

        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDay = itemView.findViewById(R.id.tv_day);
            tvToday = itemView.findViewById(R.id.tv_today);
            progressBar = itemView.findViewById(R.id.progress_bar);
            flContent = itemView.findViewById(R.id.fl_content);

            itemView.setOnClickListener(v -> onItemViewClick(v));
        }

        private void onItemViewClick(View v) {
            // Passes 0 as the parent position, along with this holder and the tapped view.
            onItemClick(0, this, v);
        }

        public FrameLayout getFlContent() {
            return flContent;
        }

        public TextView getTvDay() {
            return tvDay;
        }

        public TextView getTvToday() {
            return tvToday;
        }

        public CircleProgressBar getProgressBar() {
            return progressBar;
        }
    }
}
