/*
 * Binds a CourseBean payload into a course list row: cover, a title with a mode-dependent text
 * badge, price or free marker, lesson count and organization name. The constructor creates the
 * three badge drawables and looks up the child views once. bind reads the bean and delegates the
 * styled text to formatTitle and formatPrice. Row taps go through onRootClick to the inherited
 * notifyItemClick.
 */
package app.university.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import app.course.player.FeedViewHolder;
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

public class CourseItemViewHolder extends FeedViewHolder {
    public SimpleDraweeView cover;
    public TextView titleView, priceView, descView, fromView, freeView;

    public int tagPadding;
    public Drawable offlineTag, classTag, contentTag;

    public CourseItemViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);

        // The cast truncates this to int. The value is passed to every VerticalDrawableSpan built
        // in formatTitle.
        tagPadding = (int) DensityUtils.dpToPx(itemView.getContext(), 3.5f);

        // Pixel value of 13dp, used as each TextBadgeDrawable's size argument.
        int bitmapORSize = DensityUtils.dpToPxInt(itemView.getContext(), 13);
        // A single 36x18dp rectangle is applied to all three badges, giving each mode's badge the
        // same footprint.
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
        itemView.setOnClickListener(this::onRootClick);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // The cast requires a CourseBean payload, or it throws ClassCastException. On a null
        // payload nothing is rebound and the old contents stay visible.
        CourseBean courseBean = (CourseBean) data.getPayload();
        if (courseBean == null) {
            return;
        }

        // A missing cover object leaves the previous image in place.
        if (courseBean.getCover() != null) {
            cover.setImageURI(courseBean.getCover().getBig());
        }
        titleView.setText(formatTitle(courseBean.getTitle(), courseBean.getTeachingMode()));

        // A zero price hides priceView and shows freeView. Both branches set both views, so a
        // reused row never keeps the other state.
        if (courseBean.getDisplayPrice() == 0) {
            priceView.setVisibility(View.GONE);
            freeView.setVisibility(View.VISIBLE);
        } else {
            priceView.setText(formatPrice(NumberFormatter.formatMoney(courseBean.getDisplayPrice())));
            priceView.setVisibility(View.VISIBLE);
            freeView.setVisibility(View.GONE);
        }

        // For a course count of 8 this reads 共8节课.
        descView.setText(String.format(Locale.CHINA, "共%d节课", courseBean.getCourseCount()));
        fromView.setText(courseBean.getOrganizationName());
    }

    /**
     * Only the ¥ sign at index 0 gets a 13dp size (true selects dip units). For example, "30"
     * becomes "¥ 30" with the digits at the view's own size.
     */
    public final SpannableString formatPrice(String price) {
        SpannableString spannable = new SpannableString(String.format(Locale.CHINA, "¥ %s", price));
        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The switch maps mode 1 to classTag, 2 to contentTag and 3 to offlineTag, and spans that
     * badge over character 0 of the prefixed title. Other modes and null badge fields leave the
     * title without a badge.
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
     * Reports the click with code 0, plus this holder and the view.
     */
    private void onRootClick(View v) {
        notifyItemClick(0, this, v);
    }
}
