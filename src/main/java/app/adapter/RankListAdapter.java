/*
 * Shows a leaderboard where each RankBean becomes either an ordinary ranking row or, when isMy()
 * is true, the user's own row with its own layout. getItemType chooses OWN_VIEW_TYPE or 0 for each
 * position, and createItemHolder inflates the matching layout. bindItem casts the holder back and
 * passes it to bindOwnRankItem or bindRankItem. Both kinds of holder report avatar taps to the
 * base adapter with code 0.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewInflater;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RankBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

/**
 * 排行榜列表数据适配器
 */
public class RankListAdapter extends LoadMoreAdapter<RankBean, RecyclerView.ViewHolder> {

    /**
     * View type for the user's own row. Any other type value gets an ordinary ranking row.
     */
    public static final int OWN_VIEW_TYPE = 1000;

    /**
     * Badge drawables for the top three ranks, indexed by ranking minus one.
     */
    public final int[] rankIcons = new int[]{
            R.drawable.iv_hobby_ranking_list_1,
            R.drawable.iv_hobby_ranking_list_2,
            R.drawable.iv_hobby_ranking_list_3,
    };

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> resume) {

        // The cast holds because createItemHolder built an OwnRankViewHolder for this same type
        // value.
        if (itemViewType == OWN_VIEW_TYPE) {
            bindOwnRankItem((OwnRankViewHolder) viewHolder, position);
            return;
        }

        bindRankItem((RankViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int itemViewType) {
        // The type received here is whatever getItemType returned, so both methods must use
        // OWN_VIEW_TYPE the same way.
        if (itemViewType == OWN_VIEW_TYPE) {
            return new OwnRankViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_leader_board_ranking_own, viewGroup, false));
        }
        return new RankViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_leader_board_ranking, viewGroup, false));
    }

    /**
     * 绑定排行榜内容数据
     */
    public final void bindRankItem(RankViewHolder viewHolder, int position) {
        RankBean rankBean = getItem(position);
        if (rankBean == null || rankBean.getGroupRankChild() == null) {
            return;
        }

        if (rankBean.getGroupRankChild().getAvatars() != null) {
            viewHolder.avatar.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
        }

        viewHolder.name.setText(rankBean.getGroupRankChild().getName());

        // A ranking below 4 gets a badge and empty text, so ranking 1 uses rankIcons[0]. Higher
        // rankings clear the background and print the number. Each branch sets both background and
        // text, so a recycled row never mixes a badge with a number.
        if (rankBean.getRanking() < 4) {
            viewHolder.rankingView.setBackgroundResource(rankIcons[rankBean.getRanking() - 1]);
            viewHolder.rankingView.setText("");
        } else {
            viewHolder.rankingView.setBackgroundResource(0);
            viewHolder.rankingView.setText(String.valueOf(rankBean.getRanking()));
        }
        viewHolder.score.setText(String.valueOf(rankBean.getScore()));
        // Unit label: type 0 shows "分" (points), and any other type shows "赞" (likes).
        viewHolder.scoreTag.setText(rankBean.getType() == 0 ? "分" : "赞");

        // The divider is invisible on the last row, so the list ends without a trailing line while
        // every row keeps the same height.
        if (position == getItemCount() - 1) {
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定我的排行榜数据
     */
    public final void bindOwnRankItem(OwnRankViewHolder viewHolder, int position) {
        RankBean rankBean = getItem(position);
        if (rankBean == null || rankBean.getGroupRankChild() == null) {
            return;
        }

        if (rankBean.getGroupRankChild().getAvatars() != null) {
            viewHolder.avatar.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
        }
        viewHolder.name.setText(rankBean.getGroupRankChild().getName());
        viewHolder.score.setText(String.valueOf(rankBean.getScore()));
        viewHolder.scoreTag.setText(rankBean.getType() == 0 ? "分" : "赞");
        // Uses the same badge rule as bindRankItem. Above rank 3 the text depends on the score. A
        // score of 0 shows "未上榜" (not ranked) whatever the ranking. Otherwise the rank is
        // formatted as "第%d名", so ranking 12 gives "第12名".
        if (rankBean.getRanking() < 4) {
            viewHolder.rankingView.setBackgroundResource(rankIcons[rankBean.getRanking() - 1]);
            viewHolder.rankingView.setText("");
        } else {
            viewHolder.rankingView.setBackgroundResource(0);
            if (rankBean.getScore() == 0) {
                viewHolder.rankingView.setText("未上榜");
            } else {
                viewHolder.rankingView.setText(String.format(Locale.CHINA, "第%d名", rankBean.getRanking()));
            }
        }
    }

    /**
     * 排行榜条目的ViewHolder
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {

        public final NumberTextView rankingView;
        public final SimpleDraweeView avatar;
        public final TextView name;
        public final NumberTextView score;
        public final TextView scoreTag;
        public final View lineView;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);

            rankingView = itemView.findViewById(R.id.tv_ranking);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            score = itemView.findViewById(R.id.tv_score);
            scoreTag = itemView.findViewById(R.id.tv_score_tag);
            lineView = itemView.findViewById(R.id.line_view);

            avatar.setOnClickListener(this::onAvatarClick);
        }

        private void onAvatarClick(View view) {
            onItemClick(0, RankViewHolder.this, avatar);
        }
    }

    /**
     * 我的排行榜的ViewHolder
     */
    public class OwnRankViewHolder extends RecyclerView.ViewHolder {

        /**
         * This holder has no divider, so bindOwnRankItem has no last-row check.
         */
        public final NumberTextView rankingView;
        public final SimpleDraweeView avatar;
        public final TextView name;
        public final NumberTextView score;
        public final TextView scoreTag;

        public OwnRankViewHolder(@NonNull View itemView) {
            super(itemView);

            rankingView = itemView.findViewById(R.id.tv_ranking);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            score = itemView.findViewById(R.id.tv_score);
            scoreTag = itemView.findViewById(R.id.tv_score_tag);

            avatar.setOnClickListener(this::onAvatarClick);

        }

        private void onAvatarClick(View view) {
            onItemClick(0, OwnRankViewHolder.this, avatar);
        }
    }

    @Override
    public int getItemType(int position) {
        // The layout is chosen from isMy() on the item, so the item at this position must be
        // non-null.
        if (getItem(position).isMy()) {
            return OWN_VIEW_TYPE;
        }
        return 0;
    }
}
