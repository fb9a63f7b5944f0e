/*
 * Shows hobby groups found by a search, one row per group, with cover, name, a member-count line
 * and the names of member children. Rows are inflated without a parent and given explicit layout
 * params, and a row tap goes to the adapter's onItemClick. bindItem fills each view from the
 * HobbyBean and uses joinChildNames to build the children line.
 */
package app.hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class HobbySearchAdapter extends LoadMoreAdapter<HobbyBean, HobbySearchAdapter.HobbySearchViewHolder> {

    public class HobbySearchViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView nameView;
        public TextView descriptionView;
        public TextView childrenView;

        public HobbySearchViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            descriptionView = itemView.findViewById(R.id.tv_description);
            childrenView = itemView.findViewById(R.id.tv_children);
            // The whole row is the click target, and it is forwarded with 0, this holder and the
            // row view.
            itemView.setOnClickListener(this::onItemClick);
        }

        private SimpleDraweeView getCover() {
            return cover;
        }

        private TextView getName() {
            return nameView;
        }

        private TextView getDescription() {
            return descriptionView;
        }

        private TextView getChildren() {
            return childrenView;
        }

        private void onItemClick(View view) {
            HobbySearchAdapter.this.onItemClick(0, HobbySearchViewHolder.this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the root's layout attributes from the XML. The next
        // step therefore sets the width to match the list and the height to wrap the content.
        View itemView = View.inflate(parent.getContext(), R.layout.item_hobby_search, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new HobbySearchViewHolder(itemView);
    }

    /**
     * Joins child names in list order with "、" between them and none before the first. For
     * example, A, B and C become "A、B、C", and an empty list gives an empty string.
     */
    public final String joinChildNames(@NonNull List<HobbyChildBean> hobbyChildBeans) {
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < hobbyChildBeans.size(); i++) {
            if (i != 0) {
                images.append("、");
            }
            images.append(hobbyChildBeans.get(i).getName());
        }
        return images.toString();
    }

    @Override
    public void bindItem(@NonNull HobbySearchViewHolder holder, int position, int listPosition, @NonNull List<Object> payloads) {
        HobbyBean hobbyBean = getItem(listPosition);
        if (hobbyBean == null) {
            return;
        }
        // The cover is only set when the bean has one.
        if (hobbyBean.getCovers() != null) {
            holder.getCover().setImageURI(hobbyBean.getCovers().getUrl());
        }
        holder.getName().setText(hobbyBean.getGroupName());

        // A positive member count shows a sentence saying that many children are keeping at it.
        // Zero or a negative count shows an invitation to join the group instead.
        holder.getDescription().setText(hobbyBean.getMemberCount() > 0 ?
                String.format(Locale.CHINA, "已有%d个小朋友在坚持", hobbyBean.getMemberCount()) : "快来加入兴趣组吧~");

        // 设置成员列表信息
        if (hobbyBean.getChildResponses() != null && hobbyBean.getChildResponses().size() > 0) {
            // The children line is shown only when there is at least one child. Otherwise it is
            // hidden rather than left with a recycled row's names.
            holder.getChildren().setText(joinChildNames(hobbyBean.getChildResponses()));
            holder.getChildren().setVisibility(View.VISIBLE);
        } else {
            holder.getChildren().setVisibility(View.GONE);
        }
    }
}
