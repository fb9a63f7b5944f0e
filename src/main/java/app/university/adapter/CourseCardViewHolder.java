/*
 * Fills a course card from a CourseBean payload: a cover image, a title led by a text badge picked
 * by teaching mode, a price or a free marker, the lesson count and the organization name. The
 * constructor builds the three badges once with shared bounds and caches the child views. bind
 * then calls formatTitle and formatPrice to build the styled text. A tap on the card is passed to
 * the inherited notifyItemClick.
 */
package app.university.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import app.course.player.CourseFeedHolder;
import app.dimen.DensityUtils;
import app.span.TextBadgeDrawable;
import app.span.VerticalDrawableSpan;
import app.util.NumberFormatter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import codec.MessageCodec;

public class CourseCardViewHolder extends CourseFeedHolder {
    public SimpleDraweeView cover;
    public TextView titleView, priceView, descView, fromView, freeView;

    public int tagPadding;
    public Drawable offlineTag, classTag, contentTag;

    public CourseCardViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);

        // The cast truncates the 3.5dp pixel value, so any fractional pixel is dropped.
        tagPadding = (int) DensityUtils.dpToPx(itemView.getContext(), 3.5f);

        int bitmapORSize = DensityUtils.dpToPxInt(itemView.getContext(), 13);
        // All three badges share this 36x18dp size, so every mode's badge takes the same space.
        Rect tagBounds = new Rect(0, 0, DensityUtils.dpToPxInt(itemView.getContext(), 36), DensityUtils.dpToPxInt(itemView.getContext(), 18));

        offlineTag = new TextBadgeDrawable("线下", Color.WHITE, bitmapORSize, 0xff6ea4fa);
        offlineTag.setBounds(tagBounds);

        classTag = new TextBadgeDrawable("班级", Color.WHITE, bitmapORSize, 0xffff7373);
        classTag.setBounds(tagBounds);

        contentTag = new TextBadgeDrawable("内容", Color.WHITE, bitmapORSize, 0xffff7373);
        contentTag.setBounds(tagBounds);

        cover = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        priceView = itemView.findViewById(R.id.tv_price);
        descView = itemView.findViewById(R.id.tv_desc);
        fromView = itemView.findViewById(R.id.tv_from);
        freeView = itemView.findViewById(R.id.tv_free);
        itemView.setOnClickListener(v -> onClick(v));
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // Any payload other than a CourseBean makes this cast throw ClassCastException. A null
        // payload returns early and leaves the views as the last bind set them.
        CourseBean courseBean = (CourseBean) data.getPayload();
        if (courseBean == null) {
            return;
        }

        if (courseBean.getCover() != null) {
            cover.setImageURI(courseBean.getCover().getBig());
        }
        titleView.setText(formatTitle(courseBean.getTitle(), courseBean.getTeachingMode()));

        // A price of exactly 0 swaps the price for the free marker. Each branch sets both
        // visibilities, so a previous item's state never remains.
        if (courseBean.getDisplayPrice() == 0) {
            priceView.setVisibility(View.GONE);
            freeView.setVisibility(View.VISIBLE);
        } else {
            priceView.setText(formatPrice(NumberFormatter.formatMoney(courseBean.getDisplayPrice())));
            priceView.setVisibility(View.VISIBLE);
            freeView.setVisibility(View.GONE);
        }

        // Example: a course count of 12 gives 共12节课.
        descView.setText(String.format(Locale.CHINA, "共%d节课", courseBean.getCourseCount()));
        fromView.setText(courseBean.getOrganizationName());
    }

    /**
     * Example: "12.5" becomes "¥ 12.5". Only the ¥ at index 0 is sized to 13dp (true means dip
     * units), and the rest keeps the TextView's text size.
     */
    public final SpannableString formatPrice(String price) {
        SpannableString spannable = new SpannableString(String.format(Locale.CHINA, "¥ %s", price));
        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Mode 1 uses classTag, 2 uses contentTag and 3 uses offlineTag, each spanned over only the
     * first character of the prefixed title. Any other mode, or a null badge field, returns the
     * text with no badge.
     */
    public final SpannableString formatTitle(String title, int mode) {
        String format = MessageCodec.prefix("   ", title);
        SpannableString spannable = new SpannableString(format);

        switch (mode) {
            case 1:

                if (classTag != null) {
                    spannable.setSpan(
                            new VerticalDrawableSpan(classTag, tagPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case 2:

                if (contentTag != null) {
                    spannable.setSpan(
                            new VerticalDrawableSpan(contentTag, tagPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case 3:

                if (offlineTag != null) {
                    spannable.setSpan(
                            new VerticalDrawableSpan(offlineTag, tagPadding),
                            0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            default:
                break;
        }

        return spannable;
    }

    /**
     * Reports the tap with code 0, this holder and the clicked view.
     */
    private void onClick(View v) {
        notifyItemClick(0, this, v);
    }
}
