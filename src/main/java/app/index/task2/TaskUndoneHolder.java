/*
 * Binds a task that is not yet done into a card. It sets the background and a circular cover, and
 * can show a reminder time computed from midnight of the day the holder was built. Either a "not
 * started" label or the kept-day count is shown, plus an optional "No." rank for tasks whose
 * creator id is 0. Taps on the card or its detail area are reported with id 0.
 */
package app.index.task2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.dimen.TimeUtils;
import app.display.NumberFormatter;

public class TaskUndoneHolder extends TaskViewHolder {


    // 背景图片。
    public SimpleDraweeView backgroundView;
    // 封面图片
    public ImageView coverView;
    // 任务标题
    public TextView titleView;
    // 任务描述
    public TextView descriptionView;

    // 排名
    public TextView rankingView;
    // 坚持天数
    public TextView keepDayView;
    // 标签时间
    public TextView tipsTimeView;


    public View detailLayout;

    public View dayLayout;

    public TextView notUpView;


    public TaskUndoneHolder(@NonNull View itemView) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.iv_background);
        coverView = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        rankingView = itemView.findViewById(R.id.tv_ranking);
        keepDayView = itemView.findViewById(R.id.tv_keep_day);
        tipsTimeView = itemView.findViewById(R.id.tv_tips_time);
        detailLayout = itemView.findViewById(R.id.layout_detail);
        dayLayout = itemView.findViewById(R.id.layout_day);
        notUpView = itemView.findViewById(R.id.tv_not_up);
        itemView.setOnClickListener(this::onRootClick);
        detailLayout.setOnClickListener(this::onDetailClick);

        // Midnight is computed once when the holder is created, from the device's current time and
        // default time zone. A holder that outlives the day keeps the earlier midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        todayMillis = calendar.getTime().getTime();
    }

    @Override
    public void bind(@NonNull TaskBean task, @Nullable String extra, Fragment fragment) {
        // 设置背景。
        if (task.getColorSetting() != null) {
            GenericDraweeHierarchy hierarchy = backgroundView.getHierarchy();
            try {
                // A bad or missing colour string is ignored here, and the background image is
                // still loaded.
                hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(task.getColorSetting().getColorValue())));
            } catch (Exception ignored) {
            }
            backgroundView.setHierarchy(hierarchy);
            backgroundView.setImageURI(task.getColorSetting().getImg());
        }
        // 封面
        if (task.getCovers() != null) {
            Glide.with(fragment)
                    .load(task.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(coverView);
        } else {
            // Clears any earlier load so a recycled card does not show the previous task's cover.
            Glide.with(fragment).clear(coverView);
        }
        // 标题
        titleView.setText(task.getName());
        // 描述信息
        descriptionView.setText(task.getFinishContent());
        // 标签
        if (task.getRemindTime() > 0) {
            tipsTimeView.setVisibility(View.VISIBLE);
            // The remind time is used as a millisecond offset from midnight. For example,
            // 28,800,000 ms (8 hours) is formatted as "08:00".
            tipsTimeView.setText(TimeUtils.formatDateWithPattern(todayMillis + task.getRemindTime(), "HH:mm"));
        } else {
            tipsTimeView.setVisibility(View.GONE);
        }

        // With zero record days, the day block is hidden and the "not up" label shown instead;
        // otherwise the reverse, with the compact day count.
        if (task.getTaskRecordDay() == 0) {
            notUpView.setVisibility(View.VISIBLE);
            dayLayout.setVisibility(View.GONE);
        } else {
            notUpView.setVisibility(View.GONE);
            dayLayout.setVisibility(View.VISIBLE);
            keepDayView.setText(NumberFormatter.formatCompact(task.getTaskRecordDay()));
        }
        // The rank needs creator id 0 and a nonzero value, and then shows only if it is positive.
        // A negative rank or a nonzero creator id hides it.
        if (task.getCreateUserId() == 0 && task.getTaskRecordRank() != 0) {
            if (task.getTaskRecordRank() > 0) {
                rankingView.setVisibility(View.VISIBLE);
                rankingView.setText(String.format(Locale.CHINA, "No.%s", NumberFormatter.formatCompact(task.getTaskRecordRank())));
            } else {
                rankingView.setVisibility(View.GONE);
            }
        } else {
            rankingView.setVisibility(View.GONE);
        }
    }

    // 当天 0 时 0 分 0 秒的时间戳，用于换算提醒时间
    public long todayMillis;

    private void onRootClick(View view) {
        notifyItemClick(0, this, view);
    }

    private void onDetailClick(View view) {
        notifyItemClick(0, this, view);
    }


}
