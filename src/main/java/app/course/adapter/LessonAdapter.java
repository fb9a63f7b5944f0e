/*
 * Lists a course's lessons as white rounded cards, each with a lesson number, a title, an optional
 * cover, a date and teacher line, and a progress badge. Numbers count down from totalCount, which
 * callers set through setTotalCount before binding. A full bind fills every field, while a bind
 * with payloads refreshes only the badge. The badge's text and colors depend on the lesson's live
 * mode and on either its live status or its watch progress.
 */
package app.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class LessonAdapter extends LoadMoreAdapter<LessonBean, LessonAdapter.LessonViewHolder> {

    public int totalCount;
    /**
     * Width in pixels of the blank gap reserved at the start of each title: 38dp, converted with
     * the context passed to the constructor.
     */
    public int iconWidth;

    public LessonAdapter(Context context) {
        iconWidth = DensityUtils.dpToPxInt(context, 38);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_lesson, parent, false);
        view.setBackgroundResource(R.drawable.bg_mask_r12_white);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LessonViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull LessonViewHolder holder, int itemCount, int position, @NonNull List<Object> payloads) {
        LessonBean bean = getItem(position);
        if (bean == null) {
            return;
        }

        // A non-empty payload list means a partial update, so only the progress badge below is
        // rebound and the number, title, cover and subtitle keep their current values.
        if (payloads.isEmpty()) {
            // The leading space is replaced by a transparent image span iconWidth wide and 1px
            // tall, which leaves an empty gap of that width before the title text.
            SpannableString spannableString = new SpannableString(" " + bean.getTitle());
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            drawable.setBounds(0, 0, iconWidth, 1);
            spannableString.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 课程编号
            holder.number.setText(String.valueOf(totalCount - position));

            holder.title.setText(spannableString);
            // Only the first cover entry is used. The cover view is hidden when the list is empty
            // or that entry has no cover.
            if (CollectionUtils.sizeOf(bean.getCovers()) > 0 && bean.getCovers().get(0).getCover() != null) {
                holder.cover.setImageURI(bean.getCovers().get(0).getCover().getUrl());
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.GONE);
            }
            // A lesson with no teacher falls back to a fixed placeholder name. The subtitle joins
            // the formatted start date and the name with a middle dot.
            String teacherName = bean.getTeacher() == null ? "老师" : bean.getTeacher().getName();
            holder.subtitle.setText(String.format(Locale.CHINA, "%s·%s", TimeUtils.formatDateWithPattern(bean.getStartTime(), "MM月dd日"), teacherName));
        }

        // In live mode 2 the badge follows live status: 0 and 1 share the highlighted orange
        // style, while 2 and every other value share the muted style.
        if (bean.getLiveMode() == 2) {
            if (bean.getLiveStatus() == 0) {
                holder.progress.setText("直播");
                holder.progress.setTextColor(Color.WHITE);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ffb33c_r14);
            } else if (bean.getLiveStatus() == 1) {
                holder.progress.setText("直播中");
                holder.progress.setTextColor(Color.WHITE);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ffb33c_r14);
            } else if (bean.getLiveStatus() == 2) {
                holder.progress.setText("回放");
                holder.progress.setTextColor(0x80334054);
                holder.progress.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            } else {
                holder.progress.setText("已结束");
                holder.progress.setTextColor(0x80334054);
                holder.progress.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            }
        } else if (bean.getLiveMode() == 3) {
            int progress = bean.getWatchProgress();
            if (progress == 0) {
                holder.progress.setText("未收听");
                holder.progress.setTextColor(Color.WHITE);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ffb33c_r14);
            } else if (progress != 100) {
                holder.progress.setText(String.format(Locale.CHINA, "已收听%d%%", progress));
                holder.progress.setTextColor(0xFFFF912A);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ff912a_a10_r12);
            } else {
                holder.progress.setText("已听完");
                holder.progress.setTextColor(0x80334054);
                holder.progress.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            }
        } else {
            int progress = bean.getWatchProgress();
            if (progress == 0) {
                holder.progress.setText("未观看");
                holder.progress.setTextColor(Color.WHITE);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ffb33c_r14);
            } else if (progress != 100) {
                holder.progress.setText(String.format(Locale.CHINA, "已观看%d%%", progress));
                holder.progress.setTextColor(0xFFFF912A);
                holder.progress.setBackgroundResource(R.drawable.shape_color_ff912a_a10_r12);
            } else {
                holder.progress.setText("已看完");
                holder.progress.setTextColor(0x80334054);
                holder.progress.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            }
        }
    }

    /**
     * With totalCount 20, position 0 shows lesson 20 and position 19 shows lesson 1, so the list
     * numbers downward.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView number;
        public TextView title;
        public SimpleDraweeView cover;
        public TextView subtitle;
        public TextView progress;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tv_number);
            title = itemView.findViewById(R.id.tv_title);
            cover = itemView.findViewById(R.id.iv_cover);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            progress = itemView.findViewById(R.id.tv_progress);

            itemView.setOnClickListener(v -> {
                LessonAdapter.this.onItemClick(0, this, itemView);
            });
        }
    }
}
