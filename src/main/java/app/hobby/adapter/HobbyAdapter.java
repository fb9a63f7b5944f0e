/*
 * Binds each HobbyBean into a card with a cover image and a group name, through the
 * createItemHolder and bindItem hooks of LoadMoreAdapter. A tap on a card is forwarded to
 * onItemClick with 1 as its first argument.
 */
package app.hobby.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 兴趣适配器
 */
public class HobbyAdapter extends LoadMoreAdapter<HobbyBean, HobbyAdapter.HobbyViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so root layout attributes from the XML are not applied.
        return new HobbyViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_recommend, null));
    }

    @Override
    public void bindItem(@NonNull HobbyViewHolder holder, int itemType, int index, @NonNull List<Object> list) {
        HobbyBean hobbyBean = getItem(index);
        // A null item leaves the holder's previous content in place.
        if (hobbyBean == null) {
            return;
        }
        // Without covers, the image is cleared so a recycled holder drops its previous image.
        if (hobbyBean.getCovers() != null) {
            holder.getCover().setImageURI(hobbyBean.getCovers().getUrl());
        } else {
            holder.getCover().setImageURI((String) null);
        }
        holder.getName().setText(hobbyBean.getGroupName());
    }

    /**
     * Non-static so the click handler can call the enclosing adapter's onItemClick.
     */
    public class HobbyViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView name;

        public HobbyViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // Passes this holder and the tapped view; the other item adapters in this package pass
            // 0 as the first argument instead.
            onItemClick(1, this, view);
        }

        public SimpleDraweeView getCover() {
            return cover;
        }

        public TextView getName() {
            return name;
        }
    }
}
