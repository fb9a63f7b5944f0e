/*
 * Shows a popup card offering a recommended course: a cover, a title with a teaching-mode tag, the
 * lesson count, the organization and a reason line. A tap on anything but the close button asks to
 * join the course's group. On success it follows the course's deep link, posts a ModeHolder event
 * and closes. finish is overridden to shrink the card before the activity actually ends. The two
 * nested classes draw the coloured pill tag placed in front of the title text.
 */
package com.ixrorel.promise.ui.course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

import app.api.AcquireGroupGiveUserRequest;

import app.dimen.DensityUtils;

import app.event.ModeHolder;

import app.http2.HttpTool;

import app.params.BaseRequest;

import app.http2.ResponseCallback;

import deeplink.DeepLinkRouter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.beans.course.CourseRecommendBean;
import com.ixrorel.promise.library.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import user.UserManager;

/**
 * The card scales in on creation and scales out in finish; clicks go through onClick.
 */
public class IndexCourseGiftActivity extends BaseActivity implements View.OnClickListener {

    public SimpleDraweeView coverImage;
    public TextView courseNameView;
    public TextView courseSumView;
    public TextView courseGroupView;
    public TextView bottomTitleView;

    /**
     * Course from the "data" extra; without it the screen closes in shouldInitData.
     */
    public CourseRecommendBean courseBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_index_course_gift;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initViews() {
        // Entry animation: the card scales in while the close icon slides down 200 px into place
        // over 500 ms.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale_in);
        findViewById(R.id.layout_root).startAnimation(animation);
        ViewAnimators.translationYWithDuration(findViewById(R.id.iv_close), 500, -200, 0).start();
        coverImage = findViewById(R.id.iv_cover);
        courseNameView = findViewById(R.id.tv_course_name);
        courseSumView = findViewById(R.id.tv_course_sum);
        courseGroupView = findViewById(R.id.tv_course_group);
        bottomTitleView = findViewById(R.id.tv_bottom_title);
    }

    @Override
    public boolean shouldInitData() {
        // Finishes and returns false when no course was passed; initData dereferences courseBean
        // without a null check.
        courseBean = getIntent().getParcelableExtra("data");
        if (courseBean == null) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // The cover is optional; without it the image view keeps its layout default.
        if (courseBean.getCover() != null) {
            coverImage.setImageURI(courseBean.getCover().getUrl());
        }
        courseNameView.setText(createTitleSpan(courseBean.getTitle(), courseBean.getTeachingMode()));
        // Formats the lesson count with a fixed Chinese locale, e.g. 12 becomes "共12节课".
        courseSumView.setText(String.format(Locale.CHINA, "共%d节课", courseBean.getCourseCount()));
        courseGroupView.setText(courseBean.getOrganizationName());
        // An empty or null reason is shown as an empty string.
        if (!TextUtils.isEmpty(courseBean.getRecommendedReasons())) {
            bottomTitleView.setText(courseBean.getRecommendedReasons());
        } else {
            bottomTitleView.setText("");
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void finish() {
        // Exit animation: the card shrinks to zero over 250 ms, and only then does the real finish
        // run. The activity stays open until the animation ends.
        AnimatorSet animatorSet = ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_root), 250, 1, 0);
        animatorSet.setDuration(250);
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the superclass finish directly to avoid re-entering this override.
                IndexCourseGiftActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        animatorSet.start();
        ViewAnimators.translationYWithDuration(findViewById(R.id.iv_close), 500, -200, 0).start();
    }

    public final void requestCourseJoin() {
        // A user without any children is sent to create a child file instead of joining.
        if (courseBean == null) return;
        if (UserManager.getInstance().getChildren().size() == 0) {
            startActivity(new Intent(activity, CreateChildFileActivity.class));
        } else {
            // 请求课程加入
            BaseRequest request = new AcquireGroupGiveUserRequest();
            // Joins by the course's group ID; the request is kept in disposables with the
            // activity's other work.
            request.addHeader("groupId", courseBean.getGroupId());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
                @Override
                public void onStart(int targetId) {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(Object o) {
                    // After joining, the course's scheme, if any, is routed as a deep link.
                    if (!TextUtils.isEmpty(courseBean.getScheme())) {
                        new DeepLinkRouter(activity).routeUri(Uri.parse(courseBean.getScheme()));
                    }
                    EventBus.getDefault().post(new ModeHolder(0));
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Failure leaves the card open and shows the server's message.
                    ToastUtil.show(activity, msg);
                }
            }));
        }
    }

    /**
     * Puts a tag drawable before the title. Mode 1 gives "班级", 2 gives "内容", 3 gives "线下". Any
     * other mode gets no tag but keeps the three leading spaces.
     */
    public final SpannableString createTitleSpan(String title, int teachingMode) {
        int textSize = DensityUtils.dpToPxInt(activity, 13);
        // The tag is drawn 3.5 dp down from the line top; the size is rounded to whole pixels.
        int offset = (int) DensityUtils.dpToPx(activity, 3.5f);
        // Every tag is 36 dp by 18 dp, so the corner radius in TextTagDrawable is 9 dp and the tag
        // is a pill.
        Rect rect = new Rect(0, 0, DensityUtils.dpToPxInt(activity, 36), DensityUtils.dpToPxInt(activity, 18));
        Drawable offlineTag = new TextTagDrawable("线下", 0xff6ea4fa, textSize);
        offlineTag.setBounds(rect);
        Drawable classTag = new TextTagDrawable("班级", 0xffff7373, textSize);
        classTag.setBounds(rect);
        Drawable contentTag = new TextTagDrawable("内容", 0xffffb33c, textSize);
        contentTag.setBounds(rect);
        // Only the first of three spaces is replaced by the tag, whose width comes from its
        // bounds. The other two spaces keep a gap before the title.
        SpannableString spannableString = new SpannableString("   " + title);
        switch (teachingMode) {
            case 1:
                spannableString.setSpan(new VerticalImageSpan(classTag, offset), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                spannableString.setSpan(new VerticalImageSpan(contentTag, offset), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                spannableString.setSpan(new VerticalImageSpan(offlineTag, offset), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Only the close button dismisses; every other clickable view triggers the join request.
        if (v.getId() == R.id.btn_close) {
            finish();
        } else {
            requestCourseJoin();
        }
    }

    /**
     * Image span that ignores the line's baseline and draws its drawable a fixed distance below
     * the top of the canvas it is given.
     */
    public static class VerticalImageSpan extends DynamicDrawableSpan {

        public Drawable drawable;
        public int verticalOffset;

        public VerticalImageSpan(Drawable drawable, int verticalOffset) {
            this.drawable = drawable;
            this.verticalOffset = verticalOffset;
        }

        /**
         * Moves to the span's x and the fixed vertical offset, then restores the canvas so text
         * drawn later is not shifted.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            canvas.save();
            canvas.translate(x, verticalOffset);
            drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * DynamicDrawableSpan sizes the span from this drawable's bounds, so the bounds must be
         * set before the text is laid out.
         */
        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Pill-shaped label: a filled rounded rectangle in the given colour with white text centred
     * inside.
     */
    public static class TextTagDrawable extends Drawable {

        /**
         * One paint reused for both the background and the text; its colour is set before each of
         * the two draws.
         */
        public Paint paint = new Paint();

        public String text;
        public int color;
        public Rect textBounds = new Rect();

        public TextTagDrawable(String text, int color, int textSize) {
            this.text = text;
            this.color = color;
            paint.setTextAlign(Paint.Align.LEFT); // 文字左对齐
            paint.setTextSize(textSize); // 文字参数
            paint.setAntiAlias(true); // 抗锯齿
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Assumes bounds starting at 0,0; right and bottom are used as width and height.
            paint.setColor(color); // 设置画笔颜色
            // 绘制圆角矩形
            canvas.drawRoundRect(0, 0, getBounds().right, getBounds().bottom, getBounds().bottom >> 1, getBounds().bottom >> 1, paint);
            // 绘制文字
            int centerY = getBounds().bottom;
            // right and bottom are the full size; the x and y below halve them to find the centre.
            int centerX = getBounds().right;
            paint.getTextBounds(text, 0, text.length(), textBounds); // 获取文本区域边界
            // Centres the measured glyph box horizontally, e.g. width 36, text width 20 and left 1
            // gives x = 18 - 10 - 1 = 7.
            final float x = centerX / 2f - textBounds.width() / 2f - textBounds.left;
            // Centres vertically around the baseline, e.g. height 18, text height 12 and bottom 3
            // gives y = 6 + 9 - 3 = 12.
            final float y = textBounds.height() / 2f + centerY / 2f - textBounds.bottom;
            paint.setColor(0xffffffff);
            canvas.drawText(text, x, y, paint);
        }

        /**
         * Alpha and colour filters are not applied; drawing always uses the fixed colours.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent, since the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
