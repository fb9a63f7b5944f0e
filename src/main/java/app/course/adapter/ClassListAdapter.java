/*
 * Binds class beans into cards whose layout depends on the data count. A single class fills the
 * list width and shows an extra actions view, while two or more appear as fixed 280dp-wide cards
 * with the actions view hidden. The tip line shows either the number of remaining lessons or the
 * next lesson's start time, depending on the teaching mode. Card taps go to the base adapter's
 * onItemClick.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.ClassBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class ClassListAdapter extends LoadMoreAdapter<ClassBean, ClassListAdapter.ClassListViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_classes, null);
        // The initial width is chosen when the holder is created, from the item count at that moment.
        // Binding updates it to the current count.
        if (getDataCount() == 1) {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dpToPxInt(parent.getContext(), 280), RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new ClassListViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull ClassListViewHolder holder, int itemCount, int position, @NonNull List<Object> payloads) {
        ClassBean bean = getItem(position);
        if (bean == null) {
            return;
        }

        if (bean.getCovers() != null) {
            holder.cover.setImageURI(bean.getCovers().getUrl());
        }
        holder.title.setText(bean.getGroupName());
        // In teaching mode 2 the tip is the remaining lesson count, total minus watch progress;
        // for example, 12 lessons with progress 5 shows 7. Other modes show the next start time,
        // or an empty tip when the start time is 0.
        if (bean.getTeachingMode() == 2) {
            holder.tips.setText(String.format(Locale.CHINA, "剩余%d节课", bean.getTotalContentCount() - bean.getWatchProgress()));
        } else if (bean.getStartTime() == 0) {
            holder.tips.setText("");
        } else {
            holder.tips.setText(TimeUtils.formatDateWithPattern(bean.getStartTime(), "下节课 MM月dd日 HH:mm"));
        }
        holder.msg.setText(bean.getTeacherName());

        // Both checks read the current data count, so each bound card matches it. A count of 1
        // gives MATCH_PARENT width and a visible actions view; a count of 3 gives 280dp width and
        // a hidden actions view.
        holder.actionsView.setVisibility(getDataCount() == 1 ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.width = getDataCount() == 1 ? RecyclerView.LayoutParams.MATCH_PARENT : DensityUtils.dpToPxInt(holder.itemView.getContext(), 280);
        holder.itemView.setLayoutParams(lp);
    }

    public class ClassListViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView title;
        public TextView tips;
        public TextView msg;
        public View actionsView;

        public ClassListViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            tips = itemView.findViewById(R.id.tv_tips);
            msg = itemView.findViewById(R.id.tv_msg);
            actionsView = itemView.findViewById(com.ixrorel.basic.R.id.tag_accessibility_actions);

            itemView.setOnClickListener(v -> {
                // Each card click reports 0 as the first argument, together with this holder and
                // its root view.
                ClassListAdapter.this.onItemClick(0, this, itemView);
            });
        }
    }
}
