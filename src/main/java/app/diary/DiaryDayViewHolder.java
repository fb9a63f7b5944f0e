/*
 * Renders one diary day from a DiaryDayBean: a formatted date, styled earned and spent amounts, a
 * wrapping row of task and reward icons built at bind time, and up to three user-uploaded
 * thumbnails. Because holders are recycled, bind rebuilds the icon row from scratch and clears
 * unused thumbnails on each call. Taps on the row report action 0.
 */
package app.diary;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DiaryDayBean;
import com.ixrorel.promise.beans.DiaryIconBean;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import text.StringBuilderUtil;

import app.bean.FeedItemBean;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

public class DiaryDayViewHolder extends BaseViewHolder {
    public TextView tvTime;
    public TextView tvMake;
    public TextView tvSpend;
    public FlexboxLayout flexIcon;
    public View layoutImages;
    /**
     * Thumbnail views in fill order; its size of three caps how many covers are shown.
     */
    public List<SimpleDraweeView> images = new ArrayList<>();

    public DiaryDayViewHolder(@NonNull View itemView) {
        super(itemView);

        tvTime = itemView.findViewById(R.id.tv_time);
        tvSpend = itemView.findViewById(R.id.tv_spend);
        tvMake = itemView.findViewById(R.id.tv_make);
        flexIcon = itemView.findViewById(R.id.flex_icon);
        layoutImages = itemView.findViewById(R.id.layout_images);
        SimpleDraweeView image1 = itemView.findViewById(R.id.iv_image1);
        SimpleDraweeView image2 = itemView.findViewById(R.id.iv_image2);
        SimpleDraweeView image3 = itemView.findViewById(R.id.iv_image3);

        // Added in reverse, so cover 0 lands in iv_image3, cover 1 in iv_image2 and cover 2 in
        // iv_image1.
        images.add(image3);
        images.add(image2);
        images.add(image1);

        itemView.setOnClickListener(v -> dispatchClick(0, this, itemView));
    }

    @Override
    public void bind(@NonNull FeedItemBean dataBean, int position) {
        DiaryDayBean diaryDayBean = (DiaryDayBean) dataBean.getContent();
        tvTime.setText(TimeUtils.formatDateWithPattern(
                diaryDayBean.getDayTime(),
                "dd日·E"
        ));

        // The text is the label, a space, then the amount, for example "获得 120"; the spans below
        // cover only indices 0 to 2, the two-character label, so the amount keeps the TextView's
        // own colour and size.
        SpannableString spannableString = new SpannableString(StringBuilderUtil.create("获得 ").append(diaryDayBean.getInAmount()).toString());
        // 颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#80334054"));
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 大小
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(absoluteSizeSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMake.setText(spannableString);

        spannableString = new SpannableString(StringBuilderUtil.create("消耗 ").append(diaryDayBean.getOutAmount()).toString());
        // 颜色
        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#80334054"));
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 大小
        absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(absoluteSizeSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSpend.setText(spannableString);
        // 图标
        if (diaryDayBean.getIcons() != null && diaryDayBean.getIcons().size() > 0) {
            // Cleared before adding, since a recycled holder still holds the previous day's icons;
            // the else branch clears for the same reason.
            flexIcon.removeAllViews();
            for (DiaryIconBean iconBean : diaryDayBean.getIcons()) {
                addIcon(this, iconBean);
            }
        } else {
            flexIcon.removeAllViews();
        }

        // With covers present, each of the three thumbnails gets the cover at its index or is
        // cleared; with none, the whole image area is hidden.
        if (diaryDayBean.getUserUploadCovers() != null && diaryDayBean.getUserUploadCovers().size() > 0) {
            layoutImages.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.size(); i++) {
                if (i < diaryDayBean.getUserUploadCovers().size()) {
                    images.get(i).setImageURI(diaryDayBean.getUserUploadCovers().get(i).getSmall());
                } else {
                    // The String cast picks the setImageURI(String) overload, which a bare null
                    // would leave ambiguous against the Uri one.
                    images.get(i).setImageURI((String) null);
                }
            }
        } else {
            layoutImages.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one icon cell and appends it to the given holder's flexIcon: a 38dp FrameLayout with
     * 6dp margins on every side, a 32dp circular image centred inside, and a background frame
     * image drawn on top.
     */
    public final void addIcon(DiaryDayViewHolder diaryDayViewHolder, DiaryIconBean iconBean) {
        FrameLayout frameLayout = new FrameLayout(diaryDayViewHolder.flexIcon.getContext());
        FlexboxLayout.LayoutParams marginLayoutParams = new FlexboxLayout.LayoutParams(
                DensityUtils.dpToPxInt(diaryDayViewHolder.flexIcon.getContext(), 38),
                DensityUtils.dpToPxInt(diaryDayViewHolder.flexIcon.getContext(), 38)
        );
        // Each cell thus occupies 38 + 6 + 6 = 50dp along the row.
        int margin = DensityUtils.dpToPxInt(diaryDayViewHolder.flexIcon.getContext(), 6);
        marginLayoutParams.setMargins(margin, margin, margin, margin);
        frameLayout.setLayoutParams(marginLayoutParams);

        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(diaryDayViewHolder.flexIcon.getContext());
        GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(diaryDayViewHolder.flexIcon.getResources()).build();
        // 圆形
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        genericDraweeHierarchy.setRoundingParams(roundingParams);
        simpleDraweeView.setHierarchy(genericDraweeHierarchy);
        simpleDraweeView.setImageURI(iconBean.getCovers().getSmall());
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(DensityUtils.dpToPxInt(diaryDayViewHolder.flexIcon.getContext(), 32), DensityUtils.dpToPxInt(diaryDayViewHolder.flexIcon.getContext(), 32));
        layoutParam.gravity = Gravity.CENTER;
        frameLayout.addView(simpleDraweeView, layoutParam);

        ImageView ivBg = new ImageView(diaryDayViewHolder.flexIcon.getContext());
        if (iconBean.getType() == 2) {
            // Type 2 gets the reward background; every other type, including unknown ones, gets
            // the task background.
            ivBg.setImageResource(R.drawable.iv_diary_reward_bg);
        } else {
            ivBg.setImageResource(R.drawable.iv_diary_task_bg);
        }
        // Added with no layout params, so FrameLayout sizes it to match the whole 38dp cell, above
        // the earlier image.
        frameLayout.addView(ivBg);
        diaryDayViewHolder.flexIcon.addView(frameLayout);
    }
}
