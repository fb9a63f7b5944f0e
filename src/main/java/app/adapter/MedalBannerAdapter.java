/*
 * Shows medal cover images in a RecyclerView, one row per MedalBean held by the inherited data
 * list. onCreateViewHolder inflates item_medal_layout into a MedalViewHolder, and onBindViewHolder
 * loads the medal's origin cover into that holder's SimpleDraweeView and attaches a
 * MedalItemClickListener carrying the row position. A click is passed to the adapter's
 * onItemClickListener when one is set. The row count comes from getDataCount.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ClickListener;
import app.recycler.DataAdapter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 勋章数据适配器  展示用的
 */
public class MedalBannerAdapter extends DataAdapter<MedalBean, MedalBannerAdapter.MedalViewHolder> {


    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull MedalViewHolder medalViewHolder, int position) {
        // The lookup happens before the guard; an item with no covers has its image and click
        // listener cleared.
        MedalBean medalBean = getItem(position);
        // Holders are recycled, so both the image and the listener must be reset here; otherwise a
        // row with no covers would keep showing the medal it was last bound to and report that
        // row's clicks.
        if (getItem(position) == null || medalBean.getCovers() == null) {
            medalViewHolder.cover.setImageURI((String) null);
            medalViewHolder.itemView.setOnClickListener(null);
            return;
        }
        medalViewHolder.cover.setImageURI(medalBean.getCovers().getOrigin());
        // The position is fixed when the row is bound, so the listener reports the index it was
        // bound with.
        medalViewHolder.itemView.setOnClickListener(new MedalItemClickListener(position));

    }

    @androidx.annotation.NonNull
    @Override
    public MedalViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        return new MedalViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_medal_layout, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * 点击事件
     */
    public class MedalItemClickListener extends ClickListener {
        public int position;

        public MedalItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onViewClick(View view) {
            // With no listener set, the click is dropped.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(0, view, position);
            }
        }
    }

    public static class MedalViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView cover;

        public MedalViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            // The view is looked up once per holder and reused on every later bind.
            cover = itemView.findViewById(R.id.cover_iv);
        }

    }

}
