/*
 * Binds a completed task into a card. It shows the name and the finish text, and hands the task
 * and the adapter's extra string to the score upload widget. The kept-day count and, for tasks
 * whose creator id is 0, a "No." rank are also shown. Taps on the card or its detail area are both
 * reported with id 0.
 */
package app.index.task2;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.widgets.ScoreUploadProgressWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.display.NumberFormatter;

/**
 * @descibe 任务完成的Holder
 */
public class TaskDoneHolder extends TaskViewHolder {

    // 任务标题
    public TextView titleView;
    // 任务描述
    public TextView descriptionView;
    // 上传进度
    public ScoreUploadProgressWidget uploadProgressWidget;


    // 排名
    public TextView rankingView;
    // 坚持天数
    public TextView keepDayView;

    public View detailLayout;


    public TaskDoneHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        uploadProgressWidget = itemView.findViewById(R.id.widget_score_upload_progress);
        rankingView = itemView.findViewById(R.id.tv_ranking);
        keepDayView = itemView.findViewById(R.id.tv_keep_day);
        detailLayout = itemView.findViewById(R.id.layout_detail);
        itemView.setOnClickListener(this::onRootClick);
        // Root and detail taps share id 0, so a listener can only tell them apart by the view
        // argument.
        detailLayout.setOnClickListener(this::onDetailClick);
    }

    @Override
    public void bind(@NonNull TaskBean task, @Nullable String extra, Fragment fragment) {
        // 积分上传进度
        uploadProgressWidget.bindTask(task, extra);
        titleView.setText(task.getName());
        descriptionView.setText(task.getFinishContent());
        // A record day count of 0 is shown as "1" rather than "0".
        if (task.getTaskRecordDay() == 0) {
            keepDayView.setText("1");
        } else {
            keepDayView.setText(NumberFormatter.formatCompact(task.getTaskRecordDay()));
        }
        // The rank shows only when the creator id is 0 and the rank is positive, for example rank
        // 5 becomes "No." plus the compact form of 5. Every other case hides it.
        if (task.getCreateUserId() == 0 && task.getTaskRecordRank() > 0) {
            if (task.getTaskRecordRank() > 0) {
                rankingView.setVisibility(View.VISIBLE);
                rankingView.setText(String.format(Locale.CHINA, "No.%s", NumberFormatter.formatCompact(task.getTaskRecordRank())));
            }
        } else {
            rankingView.setVisibility(View.GONE);
        }
    }

    private void onRootClick(View view) {
        notifyItemClick(0, this, view);
    }

    private void onDetailClick(View view) {
        notifyItemClick(0, this, view);
    }

}
