/*
 * Shows a mixed feed of OptionItem entries and picks a holder class from each item's code: 7 gives
 * a HobbyViewHolder, 8 a TaskViewHolder, and any other code a NewsViewHolder. All three extend
 * BaseViewHolder, so binding is delegated to their bind method, and each bound holder gets the
 * same click listener. Recycled BaseViewHolders are unbound. In a staggered grid, only the item at
 * position 0 spans every column.
 */
package app.hobby.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import app.listener.ItemChildClickListener;

import androidx.annotation.NonNull;

import app.bean.OptionItem;

import java.util.List;

import app.feed.BaseViewHolder;
import app.feed.HobbyViewHolder;
import app.feed.NewsViewHolder;
import app.feed.TaskViewHolder;

/**
 * 兴趣分享
 */
public class HobbyFeedAdapter extends LoadMoreAdapter<OptionItem, BaseViewHolder> {

    public static final int VIEW_TYPE_FEED = 0x101;
    public static final int VIEW_TYPE_PHOTOS = VIEW_TYPE_FEED + 1;
    public static final int VIEW_TYPE_VIDEO = VIEW_TYPE_FEED + 2;

    /**
     * One shared method reference to onItemClick, handed to every holder on each bind.
     */
    public final ItemChildClickListener clickListener = this::onItemClick;

    public HobbyFeedAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        // An unknown type, including the 0 that getItemType returns for a null item, falls through
        // to the feed holder.
        switch (viewType) {
            case VIEW_TYPE_PHOTOS:
                return createPhotosHolder(viewGroup);
            case VIEW_TYPE_VIDEO:
                return createVideoHolder(viewGroup);
        }
        return createFeedHolder(viewGroup);
    }

    /**
     * Uses the same layout as createPhotosHolder; only the holder class differs.
     */
    public final BaseViewHolder createVideoHolder(ViewGroup viewGroup) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_feed_recommend, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new HobbyViewHolder(itemView);
    }

    public final BaseViewHolder createFeedHolder(ViewGroup viewGroup) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_feed, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new NewsViewHolder(itemView);
    }

    public final BaseViewHolder createPhotosHolder(ViewGroup viewGroup) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_feed_recommend, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new TaskViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder baseViewHolder, int itemType, int index, @NonNull List<Object> list) {
        OptionItem optionItem = getItem(index);
        if (optionItem == null) {
            return;
        }
        // The listener is set again on every bind, after bind(), so a reused holder carries it for
        // its new item.
        baseViewHolder.bind(optionItem, index, list);
        baseViewHolder.setListener(clickListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on each attach, so a holder that moves away from position 0 loses its full span the
        // next time it is attached. With any other layout manager, the params are not staggered
        // ones and nothing changes.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Only BaseViewHolder instances are unbound, before super runs; other holders go straight
        // to super.
        if (viewHolder instanceof BaseViewHolder) {
            ((BaseViewHolder) viewHolder).unbind();
        }
        super.onViewRecycled(viewHolder);
    }

    @Override
    public int getItemType(int index) {
        OptionItem optionItem = getItem(index);
        if (optionItem == null) {
            return 0;
        }
        // Example: code 7 maps to VIEW_TYPE_VIDEO, which createItemHolder routes to
        // createVideoHolder.
        if (optionItem.getCode() == 7) {
            return VIEW_TYPE_VIDEO;
        }
        if (optionItem.getCode() == 8) {
            return VIEW_TYPE_PHOTOS;
        }
        return VIEW_TYPE_FEED;
    }
}
