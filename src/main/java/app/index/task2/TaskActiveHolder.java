/*
 * Binds a task that carries activity data into a campaign card. The Fresco background gets a
 * colour placeholder and an image, and Glide loads a circular cover tied to the fragment's
 * lifecycle. A ranking line, a bold score, a finish/total progress text and a description are
 * filled from the activity. Taps on the whole card are reported through the base holder's listener
 * with id 2.
 */
package app.index.task2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.display.NumberFormatter;

/**
 * @descibe 运营活动任务
 */
public class TaskActiveHolder extends TaskViewHolder {

    // 背景图片。
    public SimpleDraweeView backgroundView;
    // 封面图片
    public ImageView coverView;
    // 任务标题
    public TextView titleView;
    // 任务描述
    public TextView descriptionView;
    // 级别和排名
    public TextView rankingView;
    // 积分内容
    public NumberTextView scoreView;
    // 参与进度
    public TextView progressView;


    public TaskActiveHolder(@NonNull View itemView) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.iv_background);
        coverView = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        rankingView = itemView.findViewById(R.id.tv_level_ranking);
        scoreView = itemView.findViewById(R.id.tv_score);
        progressView = itemView.findViewById(R.id.tv_progress);
        itemView.setOnClickListener(this::handleClick);
    }

    @Override
    public void bind(@NonNull TaskBean task, @Nullable String extra, Fragment fragment) {
        // 设置背景。
        if (task.getColorSetting() != null) {
            GenericDraweeHierarchy hierarchy = backgroundView.getHierarchy();
            try {
                // Color.parseColor throws on a missing or unrecognised colour string; the
                // exception is swallowed, so the hierarchy keeps its earlier placeholder and the
                // background image URI is still set below.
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
            // Clearing the request matters because holders are recycled: without it a task with no
            // cover would keep showing the previous task's image, or receive it late.
            Glide.with(fragment).clear(coverView);
        }

        // Rank suffix example: config name "A" and rank 3 give "A·第3名"; a rank of 0 or below drops
        // the suffix and shows only "A".
        if (task.getActivity() != null) {
            // 排名
            rankingView.setText(String.format(Locale.CHINA, "%s%s", task.getActivity().getConfigName(), task.getActivity().getRank() > 0 ? new StringBuilder("·第").append(task.getActivity().getRank()).append("名").toString() : ""));

            // 积分内容
            SpannableString spannableString = new SpannableString(NumberFormatter.formatCompact(task.getActivity().getScore()) + " 积分");
            // The last three characters are the space and the two-character unit, so each span
            // covers only the number. For example, "120 积分" has length 6, so spans run over 0..3,
            // which is "120".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, spannableString.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes 20 a dip size, so the number scales with screen density, unlike
            // a raw pixel size.
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spannableString.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setText(spannableString);
            // 参与进度
            if (task.getActivity().getProcess() != null) {
                // Example: 3 finished out of 10 shows "3/10".
                progressView.setText(String.format(Locale.CHINA, "%d/%d", task.getActivity().getProcess().getFinish(), task.getActivity().getProcess().getTotal()));
            } else {
                // The text is emptied so a recycled card does not keep another task's progress.
                progressView.setText("");
            }
            // 描述信息
            descriptionView.setText(task.getActivity().getDesc());
        }
        // 标题
        titleView.setText(task.getName());
    }

    private void handleClick(View view) {
        // Id 2 lets the listener tell activity cards apart from done and undone cards, which
        // report 0.
        notifyItemClick(2, this, view);
    }


}
