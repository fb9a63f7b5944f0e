/*
 * Lists score entries as two kinds of row: the current user's own ranking row, for items whose
 * isMy is true, and ordinary score-change rows. getItemType picks VIEW_TYPE_OWN for isMy items,
 * createItemHolder inflates the matching layout, and bindItem uses the same viewType to choose one
 * of two bind methods. Ordinary rows show the reason text, a signed, colour-coded score and the
 * update time. The own row shows an avatar, a name and the score with a suffix chosen by the rank
 * type. The Context given to the constructor is used only to resolve colours.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ScoreDetailBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import app.view.ViewInflater;

import java.util.List;

public class ScoreDetailAdapter extends LoadMoreAdapter<ScoreDetailBean, RecyclerView.ViewHolder> {
    /**
     * View type for the user's own row; all other rows use type 0.
     */
    private static final int VIEW_TYPE_OWN = 1000;
    /**
     * Used only to resolve score colours in bindScoreItem.
     */
    private Context context;

    public ScoreDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        // Dispatches on the same viewType that getItemType returned, so the cast matches the
        // holder that createItemHolder built.
        if (viewType == VIEW_TYPE_OWN) {
            bindOwnScoreItem((OwnScoreViewHolder) holder, position);
        } else {
            bindScoreItem((ScoreViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_OWN) {
            return new OwnScoreViewHolder(ViewInflater.inflate(parent, R.layout.item_score_detail_own, parent, false));
        } else {
            return new ScoreViewHolder(ViewInflater.inflate(parent, R.layout.item_score_detail_layout, parent, false));
        }
    }

    public final void bindScoreItem(ScoreViewHolder holder, int position) {
        ScoreDetailBean item = getItem(position);
        // A null item is skipped and the row keeps what it showed before.
        if (item == null) {
            return;
        }
        holder.getNameView().setText(item.getExt());
        // Three sign cases. A score of 5 becomes "+5" in the orange colour, 0 becomes "0" in the
        // dark colour, and -3 becomes "-3", written as a minus plus the absolute value, in the
        // half-transparent colour.
        if (item.getScore() > 0) {
            holder.scoreView.setText(String.format("+%s", item.getScore()));
            holder.scoreView.setTextColor(ContextCompat.getColor(context, R.color.color_FF9331));
        } else if (item.getScore() == 0) {
            holder.scoreView.setText(String.format("%s", item.getScore()));
            holder.scoreView.setTextColor(ContextCompat.getColor(context, R.color.color_334054));
        } else {
            holder.scoreView.setText(String.format("-%s", Math.abs(item.getScore())));
            holder.scoreView.setTextColor(ContextCompat.getColor(context, R.color.color_334054_50));
        }
        // The update time is shown as year-month-day with hours and minutes.
        holder.getTimeView().setText(TimeUtils.formatDateWithPattern(item.getUpdateTime(), "yyyy-MM-dd HH:mm"));
    }

    public final void bindOwnScoreItem(OwnScoreViewHolder holder, int position) {
        ScoreDetailBean item = getItem(position);
        // Nothing is bound unless the item, its rank bean and the rank's child are all present.
        if (item == null || item.getRankBean() == null || item.getRankBean().getGroupRankChild() == null) {
            return;
        }
        // The avatar is set only when the child has avatars.
        if (item.getRankBean().getGroupRankChild().getAvatars() != null) {
            holder.getAvatarView().setImageURI(item.getRankBean().getGroupRankChild().getAvatars().getUrl());
        }
        holder.getNameView().setText(item.getRankBean().getGroupRankChild().getName());
        // Rank type 0 adds "分" and any other type adds "赞", so a score of 12 with type 0 reads
        // "12分".
        holder.scoreView.setText(String.format("%s%s", item.getRankBean().getScore(), item.getRankBean().getRankType() == 0 ? "分" : "赞"));
    }

    @Override
    public int getItemType(int position) {
        // Calls isMy on getItem directly, so every position reaching here must have a non-null
        // item.
        if (getItem(position).isMy()) {
            return VIEW_TYPE_OWN;
        }
        return 0;
    }


    /**
     * Caches the name, score and time views from item_score_detail_layout.
     */
    public static class ScoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final NumberTextView scoreView;
        private final TextView timeView;

        public ScoreViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            scoreView = itemView.findViewById(R.id.tv_score);
            timeView = itemView.findViewById(R.id.score_time_tv);
        }

        public TextView getNameView() {
            return nameView;
        }

        public NumberTextView getScoreView() {
            return scoreView;
        }

        public TextView getTimeView() {
            return timeView;
        }
    }

    /**
     * Caches the avatar, name and score views from item_score_detail_own.
     */
    public class OwnScoreViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatarView;
        private final TextView nameView;
        private final NumberTextView scoreView;

        public OwnScoreViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            scoreView = itemView.findViewById(R.id.tv_score);
        }

        public SimpleDraweeView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public NumberTextView getScoreView() {
            return scoreView;
        }
    }


}
