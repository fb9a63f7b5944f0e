/*
 * Binds a CourseBean payload into a compact row: a cover, a title led by one fixed icon, a price,
 * and a line combining organization and lesson count. The constructor loads the icon once and
 * sizes it. formatTitle wraps the icon in the nested TagDrawableSpan, which draws it at a fixed
 * vertical offset.
 */
package app.university.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import app.course.player.FeedViewHolder;
import app.dimen.DensityUtils;
import app.util.NumberFormatter;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import codec.MessageCodec;

public class CourseSummaryViewHolder extends FeedViewHolder {

    public SimpleDraweeView cover;
    public TextView titleView, priceView, descView;

    public Drawable tagDrawable;
    public int tagPadding;

    public CourseSummaryViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);

        // getDrawable may return null, so every later use checks for it. Bounds are set to the
        // intrinsic size because a drawable draws within its bounds and DynamicDrawableSpan
        // measures its width from them.
        tagDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_item_university_course);
        if (tagDrawable != null) {
            tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(), tagDrawable.getIntrinsicHeight());
        }

        cover = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        priceView = itemView.findViewById(R.id.tv_price);
        descView = itemView.findViewById(R.id.tv_desc);

        // Passed to TagDrawableSpan as its vertical offset in pixels.
        tagPadding = DensityUtils.dpToPxInt(itemView.getContext(), 3);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // Needs a CourseBean payload. A null payload returns early and keeps the previous
        // contents.
        CourseBean courseBean = (CourseBean) data.getPayload();
        if (courseBean == null) {
            return;
        }
        if (courseBean.getCover() != null) {
            cover.setImageURI(courseBean.getCover().getBig());
        }
        titleView.setText(formatTitle(courseBean.getTitle()));
        priceView.setText(formatPrice(NumberFormatter.formatMoney(courseBean.getDisplayPrice())));
        // Example: organization name "A" and 12 lessons give "A·共12节课".
        descView.setText(String.format(Locale.CHINA, "%s·共%d节课", courseBean.getOrganizationName(), courseBean.getCourseCount()));
    }

    /**
     * Example: "9.9" becomes "¥ 9.9", with only the ¥ sized to 13dp.
     */
    public final SpannableString formatPrice(String price) {
        SpannableString spannable = new SpannableString(String.format(Locale.CHINA, "¥ %s", price));
        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * When the icon loaded, it is spanned over the first character of the prefixed title.
     * Otherwise the plain prefixed title is returned.
     */
    public final SpannableString formatTitle(String title) {
        String format = MessageCodec.prefix("   ", title);
        SpannableString spannable = new SpannableString(format);
        if (tagDrawable != null) {
            spannable.setSpan(
                    new TagDrawableSpan(tagDrawable, tagPadding),
                    0, 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Draws a fixed drawable in place of its spanned text, shifted down by verticalOffset pixels.
     */
    public static class TagDrawableSpan extends DynamicDrawableSpan {
        public Drawable drawable;
        public int verticalOffset;

        public TagDrawableSpan(Drawable drawable, int verticalOffset) {
            this.drawable = drawable;
            this.verticalOffset = verticalOffset;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            canvas.save();
            canvas.translate(x, verticalOffset);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }
}
