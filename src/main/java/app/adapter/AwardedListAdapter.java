/*
 * Binds ranked award entries (RankBean) into rows with an avatar, a name, an optional rank badge
 * or number, an optional score, and either reward text or an action button. layoutMode is fixed at
 * construction and chooses between the plain reward layout and the status-driven one. Rows report
 * taps to the base adapter's onItemClick with code 0 for the action button and code 1 for the
 * avatar, so one listener can tell them apart.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewInflater;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RankBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 荣获列表数据适配器
 */
public class AwardedListAdapter extends LoadMoreAdapter<RankBean, AwardedListAdapter.AwardedViewHolder> {

    /**
     * 布局模式，为2时按状态显示操作按钮
     */
    public final int layoutMode;

    public AwardedListAdapter(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Badge drawables for the top three ranks, indexed by ranking minus one.
     */
    public final int[] rankIcons = new int[]{
            R.drawable.iv_hobby_ranking_list_1,
            R.drawable.iv_hobby_ranking_list_2,
            R.drawable.iv_hobby_ranking_list_3,
    };

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new AwardedViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_awarded_list_layout, viewGroup, false));
    }

    @Override
    public void bindItem(@NonNull AwardedViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> isResume) {

        RankBean rankBean = getItem(position);
        if (rankBean.getGroupRankChild().getAvatars() != null) {
            viewHolder.avatar.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
        }
        viewHolder.name.setText(rankBean.getGroupRankChild().getName());

        // A switch value of 0 hides the rank column, and any other value shows it.
        if (rankBean.getAwardRankSwitch() == 0) {
            viewHolder.rankingView.setVisibility(View.GONE);
        } else {
            viewHolder.rankingView.setVisibility(View.VISIBLE);
            // A ranking below 4 other than 0 gets a badge with empty text. For example, ranking 2
            // uses rankIcons[1]. Ranking 0 and rankings above 3 go to the else branch and print
            // the number, so ranking 7 shows "7".
            if (rankBean.getRanking() < 4 && rankBean.getRanking() != 0) {
                viewHolder.rankingView.setText("");
                viewHolder.rankingView.setBackgroundResource(rankIcons[rankBean.getRanking() - 1]);
            } else {
                // Background 0 removes any badge left over from a recycled row before the number
                // is shown.
                viewHolder.rankingView.setBackgroundResource(0);
                viewHolder.rankingView.setText(String.valueOf(rankBean.getRanking()));
            }
        }

        if (rankBean.getAwardScoreSwitch() == 0) {
            viewHolder.score.setVisibility(View.GONE);
        } else {
            viewHolder.score.setVisibility(View.VISIBLE);
            // Shows the score followed by a unit. Type 0 appends "分" (points) and any other type
            // appends "赞" (likes), so score 85 with type 0 reads "85分".
            viewHolder.score.setText(String.format("%s%s", rankBean.getScore(), rankBean.getType() == 0 ? "分" : "赞"));
        }

        // In mode 2, a status of 2 shows the action button in place of the reward text, and every
        // other status shows the text and hides the button.
        if (layoutMode == 2) {
            if (rankBean.getStatus() == 2) {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.awardedGoodsName.setVisibility(View.GONE);

            } else {
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.awardedGoodsName.setVisibility(View.VISIBLE);
            }

            // Both views get the same label: the status name when it is non-empty, otherwise the
            // reward name. A null or empty reward name becomes an empty string.
            if (!TextUtils.isEmpty(rankBean.getStatusName())) {
                viewHolder.actionButton.setText(rankBean.getStatusName());
                viewHolder.awardedGoodsName.setText(rankBean.getStatusName());
            } else {
                viewHolder.actionButton.setText(TextUtils.isEmpty(rankBean.getRewardName()) ? "" : rankBean.getRewardName());
                viewHolder.awardedGoodsName.setText(TextUtils.isEmpty(rankBean.getRewardName()) ? "" : rankBean.getRewardName());
            }

        } else {
            // Outside mode 2 only the button's visibility is set here. The reward text keeps the
            // visibility its layout gives it.
            viewHolder.actionButton.setVisibility(View.GONE);
            viewHolder.awardedGoodsName.setText(TextUtils.isEmpty(rankBean.getRewardName()) ? "" : rankBean.getRewardName());
        }

        // On the last row the divider is INVISIBLE rather than GONE, so that row keeps the same
        // height as the others.
        if (position == getItemCount() - 1) {
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    public class AwardedViewHolder extends RecyclerView.ViewHolder {

        public final NumberTextView rankingView;
        public final SimpleDraweeView avatar;
        public final TextView name;
        public final TextView score;
        public final TextView awardedGoodsName;
        public final Button actionButton;
        public final View lineView;

        public AwardedViewHolder(@NonNull View itemView) {
            super(itemView);

            rankingView = itemView.findViewById(R.id.activity_tv_ranking);
            avatar = itemView.findViewById(R.id.activity_iv_avatar);
            name = itemView.findViewById(R.id.activity_tv_name);
            score = itemView.findViewById(R.id.activity_tv_score);
            awardedGoodsName = itemView.findViewById(R.id.activity_tv_awarded_goods_name_tv);
            actionButton = itemView.findViewById(R.id.awarded_action_bt);
            lineView = itemView.findViewById(R.id.line_view);

            // Only the action button and the avatar are clickable, not the whole row.
            actionButton.setOnClickListener(this::onActionClick);
            avatar.setOnClickListener(this::onAvatarClick);
        }

        private void onActionClick(View view) {
            onItemClick(0, AwardedViewHolder.this, actionButton);
        }

        private void onAvatarClick(View view) {
            onItemClick(1, AwardedViewHolder.this, avatar);
        }
    }
}
