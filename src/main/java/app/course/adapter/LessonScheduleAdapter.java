/*
 * Shows a schedule of lessons as rows with a title and a subtitle made from the start date,
 * weekday, time and teacher. Holders are created with a play button that is visible or gone
 * depending on a flag fixed at construction. Both the play button and the row forward clicks to
 * the load-more base's onItemClick.
 */
package app.course.adapter;

import app.dimen.CollectionUtils;
import app.dimen.TimeUtils;
import app.view.ViewInflater;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holder creation and binding go through the load-more base's createItemHolder and bindItem hooks.
 */
public class LessonScheduleAdapter extends LoadMoreAdapter<LessonBean, LessonScheduleAdapter.LessonViewHolder> {

    /**
     * Read only when holders are created, so changing it later affects only new rows.
     */
    public boolean showPlayButton;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    public String[] weekdayNames = new String[]{
            "周日",
            "周一",
            "周二",
            "周三",
            "周四",
            "周五",
            "周六"
    };
    /**
     * Both formatters belong to this adapter and are reused on every bind.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public LessonScheduleAdapter(boolean showPlayButton) {
        super();
        this.showPlayButton = showPlayButton;
    }

    /**
     * Non-static so its click handlers can reach the enclosing adapter's onItemClick.
     */
    public class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public LessonViewHolder(@NonNull View itemView, boolean showPlayButton) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            View playButton = itemView.findViewById(R.id.btn_play);
            // Visibility is decided once per holder and not changed again on rebind.
            playButton.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
            // The play button and the whole row call the same adapter callback, passing the
            // clicked view so the two can be told apart.
            playButton.setOnClickListener(LessonViewHolder.this::onPlayClick);

            itemView.setOnClickListener(LessonViewHolder.this::onItemClick);
        }

        private void onPlayClick(View view) {
            LessonScheduleAdapter.this.onItemClick(0, LessonViewHolder.this, view);
        }

        private void onItemClick(View view) {
            LessonScheduleAdapter.this.onItemClick(0, LessonViewHolder.this, view);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }
    }

    /**
     * Rows fill the width and wrap their height.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_lesson, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LessonViewHolder(itemView, showPlayButton);
    }

    /**
     * Falls back to index 0 ("周日") when the computed index is outside the array.
     */
    public final String formatWeekday(Calendar calendar) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for example, Tuesday is 3,
        // giving index 2, "周二".
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (!CollectionUtils.isValidIndex(index, weekdayNames)) {
            index = 0;
        }
        return weekdayNames[index];
    }

    /**
     * A null item returns early and leaves the recycled row's old text.
     */
    @Override
    public void bindItem(@NonNull LessonViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        LessonBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // The start time is turned into a Calendar so one value feeds both the date formatter and
        // the weekday lookup.
        Calendar calendar = TimeUtils.getCalendar(bean.getStartTime());
        // 标题
        holder.getTitleView().setText(bean.getTitle());
        // 日期、时间
        String teacher;
        // The teacher name comes from the non-empty teacherName, then the teacher object's name,
        // and then the literal "老师" when no teacher object exists.
        if (!TextUtils.isEmpty(bean.getTeacherName())) {
            teacher = bean.getTeacherName();
        } else {
            teacher = bean.getTeacher() == null ? "老师" : bean.getTeacher().getName();
        }
        // The weekday and time have no separator between them. For example, a Tuesday 14:30 lesson
        // on March 5 gives "03月05日·周二14:30·" followed by the teacher.
        holder.getSubtitleView().setText(String.format("%s·%s%s·%s",
                dateFormat.format(calendar.getTime()),
                formatWeekday(calendar),
                timeFormat.format(calendar.getTime()),
                teacher
        ));
    }

}
