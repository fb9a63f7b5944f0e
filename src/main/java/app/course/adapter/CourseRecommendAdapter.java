/*
 * Binds recommended-course feed items to card rows, prefixing each title with a coloured pill
 * label that shows the teaching mode. The constructor builds three pill drawables sized in dp, and
 * buildTagText wraps whichever one matches the mode in an IconSpan over the title's first
 * character. onBindViewHolder unwraps each UniversityFeedBean payload into a CourseRecommendBean
 * and fills the holder's cover, title, price or free label, lesson count, organization and reason
 * views.
 */
package app.course.adapter;

import app.dimen.DensityUtils;
import app.recycler.DataAdapter;
import app.util.NumberFormatter;
import app.view.ViewInflater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseRecommendBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Items come from the DataAdapter base through getItem and getItems; the label drawables and
 * padding are built once and reused for every row.
 */
public class CourseRecommendAdapter extends DataAdapter<UniversityFeedBean, CourseRecommendAdapter.CourseViewHolder> {

    /**
     * The three pill drawables are shared by all rows and built in the constructor; buildTagText
     * skips the icon when one of them is null.
     */
    public Drawable offlineLabel;
    public Drawable classLabel;
    public Drawable contentLabel;
    /**
     * Vertical offset in pixels that IconSpan applies before drawing a label.
     */
    public int iconPadding;

    /**
     * Draws a pill: a rounded rectangle filled with one colour, with white text centred inside,
     * sized by whatever bounds the caller sets.
     */
    public static class LabelDrawable extends Drawable {

        public Paint paint = new Paint();
        public Rect textBounds = new Rect();

        public String training;
        /**
         * Despite its name, this field stores the background colour passed to the constructor and
         * is only used as the fill colour in draw; the real text size goes straight to the paint.
         */
        public int textSize;

        public LabelDrawable(String training, int backgroundColor, int textSize) {
            this.training = training;
            this.textSize = backgroundColor;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // 绘制背景
            paint.setColor(textSize);
            // The paint colour is first set to the stored background colour. The corner radius is
            // half the bounds height, so an 18dp-tall pill gets 9dp radii and fully rounded ends.
            canvas.drawRoundRect(0, 0, getBounds().right, getBounds().bottom,
                    getBounds().bottom >> 1, getBounds().bottom >> 1, paint);
            int height = getBounds().bottom;
            int width = getBounds().right;
            // Measured text bounds centre the string. x is half the width minus half the text
            // width, minus its left bearing. With a 36px width and 20px of text at left 1, x = 18
            // - 10 - 1 = 7.
            paint.getTextBounds(training, 0, training.length(), textBounds);
            // 绘制文字
            float x = width / 2F - textBounds.width() / 2F - textBounds.left;
            // Baseline y puts the text's vertical centre at half the height. With an 18px height,
            // 12px text height and bottom 2, y = 9 + 6 - 2 = 13.
            float y = height / 2F + textBounds.height() / 2F - textBounds.bottom;
            paint.setColor(Color.WHITE);
            canvas.drawText(training, x, y, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        /**
         * Reported as translucent because the rounded corners leave transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Replaces the spanned characters with a drawable. DynamicDrawableSpan sizes the span from
     * getDrawable()'s bounds, so the label's 36x18dp bounds set the space it takes.
     */
    public static class IconSpan extends DynamicDrawableSpan {

        public Drawable drawable;
        public int padding;

        public IconSpan(Drawable drawable, int padding) {
            this.drawable = drawable;
            this.padding = padding;
        }


        /**
         * Ignores top, y and bottom. The drawable is placed at horizontal position x and at the
         * fixed vertical offset padding from the canvas origin.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0L) int start, @IntRange(from = 0L) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            canvas.save();
            // save/restore wrap the translate so later text drawing on this canvas is not shifted.
            canvas.translate(x, padding);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Converts all sizes from dp once: 3.5dp of padding (cut to an int), 13dp text and 36x18dp
     * bounds given to all three labels.
     */
    public CourseRecommendAdapter(Context context) {
        super();
        iconPadding = (int) DensityUtils.dpToPx(context, 3.5F);
        int textSize = DensityUtils.dpToPxInt(context, 13);
        Rect iconBounds = new Rect(0, 0, DensityUtils.dpToPxInt(context, 36), DensityUtils.dpToPxInt(context, 18));
        offlineLabel = new LabelDrawable("线下", 0xFF6EA4FA, textSize);
        offlineLabel.setBounds(iconBounds);
        classLabel = new LabelDrawable("班级", 0xFFFF7373, textSize);
        classLabel.setBounds(iconBounds);
        contentLabel = new LabelDrawable("内容", 0xFFFFB33C, textSize);
        contentLabel.setBounds(iconBounds);
    }

    /**
     * Builds "¥ " plus the given text and sets only the currency sign to 13dip. For example,
     * "12.50" becomes "¥ 12.50" with just "¥" at 13dip.
     */
    public final SpannableString formatPrice(String priceText) {
        SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "¥ %s", priceText));
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(13, true);
        spannableString.setSpan(absoluteSizeSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Three leading spaces make room for the label. Only index 0 gets the IconSpan, so the other
     * two spaces stay as a gap before the title.
     */
    public final SpannableString buildTagText(String title, int teachingMode) {
        SpannableString spannableString = new SpannableString("   " + title);
        // Mode 1 maps to classLabel, 2 to contentLabel and 3 to offlineLabel. Any other mode
        // returns the spaced title with no icon.
        switch (teachingMode) {
            case 1:
                if (classLabel != null) {
                    spannableString.setSpan(new IconSpan(classLabel, iconPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case 2:
                if (contentLabel != null) {
                    spannableString.setSpan(new IconSpan(contentLabel, iconPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case 3:
                if (offlineLabel != null) {
                    spannableString.setSpan(new IconSpan(offlineLabel, iconPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
        }
        return spannableString;
    }

    /**
     * Returns early when the item or its payload is null, leaving a recycled holder showing its
     * previous contents. The payload is cast to CourseRecommendBean, so any other payload type
     * throws.
     */
    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        UniversityFeedBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        CourseRecommendBean courseRecommendBean = (CourseRecommendBean) bean.getPayload();
        if (courseRecommendBean == null) {
            return;
        }
        // 封面
        if (courseRecommendBean.getCover() != null) {
            // When the cover is null the image is not cleared, so a recycled view keeps the old
            // image.
            holder.getCoverView().setImageURI(courseRecommendBean.getCover().getUrl());
        }
        // 课程标题
        holder.getTitleView().setText(buildTagText(courseRecommendBean.getTitle(), courseRecommendBean.getTeachingMode()));
        // 价格
        if (courseRecommendBean.getDisplayPrice() == 0) {
            // A display price of exactly zero shows the free label instead of the price. The two
            // views are always toggled as a pair so recycled rows stay consistent.
            holder.getPriceView().setVisibility(View.GONE);
            holder.getFreeView().setVisibility(View.VISIBLE);
        } else {
            // The formatted amount goes through formatPrice, which prefixes the smaller "¥" sign.
            holder.getPriceView().setText(formatPrice(NumberFormatter.formatMoney(courseRecommendBean.getDisplayPrice())));
            holder.getPriceView().setVisibility(View.VISIBLE);
            holder.getFreeView().setVisibility(View.GONE);
        }
        // 节数
        holder.getDescView().setText(String.format(Locale.CHINA, "共%d节课", courseRecommendBean.getCourseCount()));
        // The lesson count above is shown as "共N节课", for example 12 gives "共12节课". This line shows
        // the organization name as given, with no fallback when it is empty.
        holder.getFromView().setText(courseRecommendBean.getOrganizationName());


        holder.getReasonView().setText(courseRecommendBean.getRecommendedReasons());
    }

    /**
     * Inflates the card, hides its divider, and makes each item fill the parent in both width and
     * height.
     */
    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.iten_course_index_recommend, parent, false);
        itemView.findViewById(R.id.line_dividing).setVisibility(View.GONE);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        ));
        return new CourseViewHolder(itemView);
    }

    /**
     * Treats a null item list as empty.
     */
    @Override
    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    /**
     * Looks up every child view once at creation so binding does no repeated findViewById calls.
     */
    public static class CourseViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public SimpleDraweeView coverView;
        public TextView titleView;
        public TextView priceView;
        public TextView descView;
        public TextView fromView;
        public TextView freeView;
        public TextView reasonView;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            descView = itemView.findViewById(R.id.tv_desc);
            fromView = itemView.findViewById(R.id.tv_from);
            freeView = itemView.findViewById(R.id.tv_free);
            reasonView = itemView.findViewById(R.id.tv_reason);
        }

        public SimpleDraweeView getCoverView() {
            return coverView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public TextView getFreeView() {
            return freeView;
        }

        public TextView getDescView() {
            return descView;
        }

        public TextView getFromView() {
            return fromView;
        }

        public TextView getReasonView() {
            return reasonView;
        }
    }

}
