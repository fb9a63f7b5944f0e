/*
 * Binds HobbyBean entries into recommendation cards showing a cover, a name, a member-count
 * sentence, an optional person tag, the names of the group's children and an unread badge. Three
 * flags steer binding. showPersonTag and showRedNumber come from the constructors or the setter,
 * while singleColumn is read once from UserManager when the adapter is built and is not refreshed
 * later. Card width depends on how many items the adapter holds when each holder is created. The
 * badge value is looked up in MessageManager's double values by group id.
 */
package app.hobby.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;
import user.UserManager;

/**
 * 我的兴趣推荐
 */
public class HobbyRecommendAdapter extends LoadMoreAdapter<HobbyBean, HobbyRecommendAdapter.HobbyRecommendViewHolder> {
    /**
     * 是否显示人数标签
     */
    public boolean showPersonTag;
    /**
     * UserManager 的列表是否只有一项
     */
    public boolean singleColumn;
    /**
     * 是否显示红点数字
     */
    public boolean showRedNumber;

    /**
     * showRedNumber stays false here unless the field is assigned later.
     */
    public HobbyRecommendAdapter() {
        this(false);
    }

    public HobbyRecommendAdapter(boolean showPersonTag) {
        this.showPersonTag = showPersonTag;

        // True only when UserManager reports exactly one child; a null list counts as false.
        singleColumn = UserManager.getInstance().getChildren() != null && UserManager.getInstance().getChildren().size() == 1;
    }

    public HobbyRecommendAdapter(boolean showPersonTag,boolean showRedNumber) {
        this.showPersonTag = showPersonTag;
        this.showRedNumber=showRedNumber;
        singleColumn = UserManager.getInstance().getChildren() != null && UserManager.getInstance().getChildren().size() == 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_mine_recommend, null);
        // Checked at each holder creation: a lone item fills the width, otherwise each card is a
        // fixed 280 dp wide. Holders made earlier keep their width if the count changes.
        if (getDataCount() == 1) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        } else {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    DensityUtils.dpToPxInt(viewGroup.getContext(), 280),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
        return new HobbyRecommendViewHolder(itemView);
    }

    /**
     * Joins the names with the 、 separator and none at either end: names A, B, C give A、B、C, and
     * an empty list gives an empty string.
     */
    public final String joinChildNames(@NonNull List<HobbyChildBean> hobbyChildBeans) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < hobbyChildBeans.size(); i++) {
            if (i != 0) {
                stringBuilder.append("、");
            }
            stringBuilder.append(hobbyChildBeans.get(i).getName());
        }
        return stringBuilder.toString();
    }

    @Override
    public void bindItem(@NonNull HobbyRecommendViewHolder holder, int itemType, int index, @NonNull List<Object> list) {
        HobbyBean hobbyBean = getItem(index);
        if (hobbyBean == null) {
            return;
        }
        // With no covers, the image view is left as it was.
        if (hobbyBean.getCovers() != null) {
            holder.getCover().setImageURI(hobbyBean.getCovers().getUrl());
        }
        holder.getName().setText(hobbyBean.getGroupName());
        // A member count of 12 puts 12 into the sentence; zero or less shows the invitation text
        // instead.
        if (hobbyBean.getMemberCount() > 0) {
            holder.description.setText(String.format(Locale.CHINA,"已有%d个小朋友在坚持",hobbyBean.getMemberCount()));
        } else {
            holder.description.setText("快来加入兴趣组吧~");
        }
        // INVISIBLE keeps the tag's space in the layout, while the children line below uses GONE
        // and collapses.
        if (showPersonTag) {
            holder.personTag.setVisibility(View.VISIBLE);
        } else {
            holder.personTag.setVisibility(View.INVISIBLE);
        }
        // 列表不止一项时显示兴趣组下的小朋友
        if (!singleColumn && hobbyBean.getChildResponses() != null && hobbyBean.getChildResponses().size() > 0) {
            holder.children.setText(joinChildNames(hobbyBean.getChildResponses()));
            holder.children.setVisibility(View.VISIBLE);
        } else {
            holder.children.setVisibility(View.GONE);
        }
        // The badge shows only when showRedNumber is set and the map holds a non-null value for
        // this group id. intValue truncates, so 7.9 shows 7 and 150.0 shows 99+.
        if (MessageManager.getInstance().getDoubleValues().containsKey(hobbyBean.getGroupId()) && showRedNumber
                && MessageManager.getInstance().getDoubleValues().get(hobbyBean.getGroupId()) != null) {
            Double number = MessageManager.getInstance().getDoubleValues().get(hobbyBean.getGroupId());
            if (number == null) {
                return;
            }
            holder.redNumber.setText(number.intValue() > 99 ? "99+" : String.valueOf(number.intValue()));
            holder.redNumber.setVisibility(View.VISIBLE);
        } else {
            // Hidden otherwise, which also clears a badge left on a recycled holder by its earlier
            // item.
            holder.redNumber.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 是否显示人数标签
     *
     * @param showPersonTag 标签
     */
    public void setShowPersonTag(boolean showPersonTag) {
        // Takes effect only at the next bind of each card; nothing is refreshed here.
        this.showPersonTag = showPersonTag;
    }

    public class HobbyRecommendViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView name;
        public TextView description;
        public ImageView personTag;
        public TextView children;
        public TextView redNumber;

        public HobbyRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            description = itemView.findViewById(R.id.tv_description);
            children = itemView.findViewById(R.id.tv_children);
            personTag = itemView.findViewById(R.id.iv_person_tag);
            redNumber = itemView.findViewById(R.id.tv_red_number);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // Reports this holder and the tapped view to onItemClick, with 0 as the first
            // argument.
            onItemClick(0, this, view);
        }

        public SimpleDraweeView getCover() {
            return cover;
        }

        public TextView getName() {
            return name;
        }

        public TextView getDescription() {
            return description;
        }

        public ImageView getPersonTag() {
            return personTag;
        }

        public TextView getChildren() {
            return children;
        }

        public TextView getRedNumber() {
            return redNumber;
        }
    }
}
