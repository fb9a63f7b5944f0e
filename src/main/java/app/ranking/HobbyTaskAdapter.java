/*
 * Adapter for hobby task rows that picks one of three holders for each row. When showOwnerView is
 * set every row gets an owner holder; otherwise selected tasks get a punch-card holder and the
 * rest get a check-in holder. Every holder's clicks return through onItemClick, and each bind
 * hands the shared subtitle down to the holder.
 */
package app.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class HobbyTaskAdapter extends LoadMoreAdapter<HobbyTaskBean, HobbyTaskViewHolder> {

    /**
     * View type ids 257, 258 and 259; getItemType returns them and createItemHolder switches on
     * them.
     */
    public static final int VIEW_TYPE_TASK = 0x101;
    public static final int VIEW_TYPE_PUNCH_CARD = 0x102;
    public static final int VIEW_TYPE_OWNER = 0x103;

    public String subtitle;
    public boolean showOwnerView;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        HobbyTaskViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_PUNCH_CARD:
                viewHolder = createTaskDownViewHolder(parent.getContext(), parent);
                break;
            case VIEW_TYPE_OWNER:
                viewHolder = createOwnerViewHolder(parent.getContext(), parent);
                break;
            // The default label falls through to the task case, so any unknown view type also gets
            // a check-in holder.
            default:
            case VIEW_TYPE_TASK:
                viewHolder = createCheckInViewHolder(parent.getContext(), parent);
                break;
        }
        // The first argument a holder passes is its fixed dispatch index, not an adapter position:
        // 0 for owner rows, 1 for check-in rows and 2 for punch-card rows.
        viewHolder.setClickListener((position, holder, view) -> {
            HobbyTaskAdapter.this.onItemClick(position, holder, view);
        });
        return viewHolder;
    }

    public final HobbyTaskViewHolder createTaskDownViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_hobby_task_down, parent, false);
        // Width is chosen when the holder is created: with one item the row fills the width, and
        // with more items it wraps its content. A recycled holder keeps the width it had when it
        // was created.
        if (getDataCount() == 1) {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new TaskDownViewHolder(contentView);
    }

    public final HobbyTaskViewHolder createOwnerViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_hobby_task_owner, parent, false);
        if (getDataCount() == 1) {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new OwnerViewHolder(contentView);
    }

    public final HobbyTaskViewHolder createCheckInViewHolder(Context context, ViewGroup parent) {
        // Check-in rows use the owner layout, which holds both the member widget and the check-in
        // button; the holder's constructor decides which one shows.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_hobby_task_owner, parent, false);
        if (getDataCount() == 1) {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new CheckInViewHolder(contentView);
    }

    @Override
    public void bindItem(@NonNull HobbyTaskViewHolder holder, int count, int realPosition, @NonNull List<Object> payloads) {
        HobbyTaskBean item = getItem(realPosition);
        // A null item leaves the holder unbound.
        if (item == null) {
            return;
        }
        holder.bind(item, subtitle, realPosition, payloads);
    }

    @Override
    public int getItemType(int realPosition) {
        // Owner mode overrides the selection state for every row.
        if (showOwnerView) {
            return VIEW_TYPE_OWNER;
        }
        return getItem(realPosition).isSelected() ? VIEW_TYPE_PUNCH_CARD : VIEW_TYPE_TASK;
    }

    /**
     * Only stores the value; rows pick it up the next time bindItem runs.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setShowOwnerView(boolean showOwnerView) {
        this.showOwnerView = showOwnerView;
    }
}
