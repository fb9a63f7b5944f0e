/*
 * Binds TaskRecord rows that show a cover icon, a signed score, the name, a time of day and a day
 * count. bindItem reads the record through getItem and styles the score text and icon overlay by
 * the score's sign. It then formats the task time with an HH:mm:ss pattern and chooses between a
 * fixed label and a day-count label. formatWithSign joins a sign and a number, and the holder
 * caches the five views it looks up once.
 */
package app.analysis.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import app.display.NumberFormatter;
import app.report2.TaskRecord;
import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

public class TaskDownAdapter extends LoadMoreAdapter<TaskRecord, TaskDownAdapter.TaskDownViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskDownViewHolder(ViewInflater.inflate(parent,
                R.layout.item_data_analysis_task_dwon,
                parent,
                false));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void bindItem(@NonNull TaskDownViewHolder taskDownViewHolder, int parentPosition, int position, @NonNull List<Object> payload) {

        TaskRecord taskRecord = getItem(position);
        // A null record returns before any view is touched, so the holder keeps its previous
        // content.
        if (taskRecord == null) {
            return;
        }

        // A zero score shows no score text and loads the record's cover. Any non-zero score also loads
        // the cover and passes a color resource to the icon's hierarchy as an overlay.
        if (taskRecord.getScore() == 0) {
            taskDownViewHolder.getTvScore().setText("");
            // The overlay has to be cleared here because a recycled holder may still carry the
            // overlay set for a non-zero score.
            taskDownViewHolder.getIvIcon().getHierarchy().setOverlayImage(null);
            taskDownViewHolder.getIvIcon().setImageURI(taskRecord.getCover());
        } else if (taskRecord.getScore() > 0) {
            // A score of 12 renders as "+12"; in the next branch -7 goes through Math.abs to 7 and
            // renders as "-7".
            taskDownViewHolder.getTvScore().setText(formatWithSign("+", taskRecord.getScore()));
            taskDownViewHolder.getIvIcon().setImageURI(taskRecord.getCover());
            // getDrawable is given a color resource, so the overlay is a flat color over the
            // cover; the lint warning for this call is suppressed on the method.
            taskDownViewHolder.getIvIcon().getHierarchy().setOverlayImage(taskDownViewHolder.getIvIcon().getResources().getDrawable(R.color.color_FF912A));
        } else {
            // the sign is written explicitly, so the magnitude is formatted without its own minus
            taskDownViewHolder.getTvScore().setText(formatWithSign("-", Math.abs(taskRecord.getScore())));
            taskDownViewHolder.getIvIcon().setImageURI(taskRecord.getCover());
            taskDownViewHolder.getIvIcon().getHierarchy().setOverlayImage(taskDownViewHolder.getIvIcon().getResources().getDrawable(R.color.color_334054_30));
        }

        taskDownViewHolder.getTvTaskName().setText(taskRecord.getName());
        taskDownViewHolder.getTvTime().setText(TimeUtils.formatDateWithPattern(taskRecord.getTaskTime(),"HH:mm:ss"));
        // Day counts of 0 and 1 both show the fixed label; from 2 on,
        // NumberFormatter.formatCompact turns the count into text that is placed into the
        // day-count pattern.
        if (taskRecord.getTaskDay() == 0 || taskRecord.getTaskDay() == 1){
            taskDownViewHolder.getTvKeepDay().setText("首次打卡");
        }else{
            taskDownViewHolder.getTvKeepDay().setText(String.format(Locale.CHINA,"累计%s天",NumberFormatter.formatCompact(taskRecord.getTaskDay())));
        }
    }

    /**
     * Locale.CHINA fixes how %d is formatted whatever the device locale is; the caller supplies
     * the sign, so number is passed in as a magnitude.
     */
    private String formatWithSign(String sign, int number) {
        return String.format(Locale.CHINA, "%s%d", sign, number);
    }


    /**
     * Static holder; all five view references are final and set once in the constructor.
     */
    public static class TaskDownViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView ivIcon;
        private final TextView tvScore, tvTaskName, tvTime,tvKeepDay;

        public TaskDownViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvScore=itemView.findViewById(R.id.tv_score);
            tvTaskName=itemView.findViewById(R.id.tv_task_name);
            tvKeepDay=itemView.findViewById(R.id.tv_keep_day);
            tvTime=itemView.findViewById(R.id.tv_time);
        }

        public TextView getTvScore() {
            return tvScore;
        }

        public SimpleDraweeView getIvIcon() {
            return ivIcon;
        }

        public TextView getTvTaskName() {
            return tvTaskName;
        }

        public TextView getTvTime() {
            return tvTime;
        }

        public TextView getTvKeepDay() {
            return tvKeepDay;
        }
    }
}
