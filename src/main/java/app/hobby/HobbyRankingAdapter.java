/*
 * Displays a score leaderboard of children, where each row shows rank, avatar, an optional medal
 * image, name, grade and score. Holders cache the seven views and forward avatar taps to the
 * adapter's onItemClick. bindItem fills the row from the child record in each ranking bean. By
 * list index it then shows either one of three medal drawables for the top three or a printed rank
 * number for the rest.
 */
package app.hobby;

import app.util.RelationLabels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyRankingChildBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

import java.util.List;

public class HobbyRankingAdapter extends LoadMoreAdapter<HobbyRankingChildBean, HobbyRankingAdapter.HobbyRankingViewHolder> {

    /**
     * Only the avatar has a click listener, so other taps on the row are not forwarded.
     */
    public class HobbyRankingViewHolder extends RecyclerView.ViewHolder {

        public ImageView medalNumberIcon;
        public NumberTextView rankingView;
        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView gradeView;
        public SimpleDraweeView medalIcon;
        public NumberTextView scoreView;

        public HobbyRankingViewHolder(@NonNull View itemView) {
            super(itemView);
            medalNumberIcon = itemView.findViewById(R.id.iv_medal_number);
            rankingView = itemView.findViewById(R.id.tv_ranking);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            gradeView = itemView.findViewById(R.id.tv_grade);
            medalIcon = itemView.findViewById(R.id.iv_medal);
            scoreView = itemView.findViewById(R.id.tv_score);

            avatar.setOnClickListener(this::onAvatarClick);
        }

        private SimpleDraweeView getAvatar() {
            return avatar;
        }

        private SimpleDraweeView getMedal() {
            return medalIcon;
        }

        private TextView getName() {
            return nameView;
        }

        private TextView getGrade() {
            return gradeView;
        }

        private NumberTextView getScore() {
            return scoreView;
        }

        private ImageView getMedalNumber() {
            return medalNumberIcon;
        }

        private NumberTextView getRanking() {
            return rankingView;
        }

        private void onAvatarClick(View view){
            // Sends 0, this holder and the avatar view to the adapter's onItemClick.
            HobbyRankingAdapter.this.onItemClick(0,this,avatar);
        }
    }

    /**
     * bindItem indexes this directly with listPosition 0, 1 and 2, so it must list first, second
     * and third place in that order and hold at least three entries.
     */
    public int[] medalResIds = new int[]{R.drawable.iv_hobby_ranking_list_1, R.drawable.iv_hobby_ranking_list_2, R.drawable.iv_hobby_ranking_list_3};

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HobbyRankingViewHolder(ViewInflater.inflate(parent, R.layout.item_hobby_score_ranking, parent, false));
    }

    @Override
    public void bindItem(@NonNull HobbyRankingViewHolder holder, int position, int listPosition, @NonNull List<Object> payloads) {
        HobbyRankingChildBean hobbyRankingBean = getItem(listPosition);
        // Rows without a child record are left unbound, since every field shown comes from that
        // record.
        if (hobbyRankingBean == null || hobbyRankingBean.getChildResponse() == null) {
            return;
        }
        // The avatar is only set when avatars exist, while the medal below is explicitly hidden
        // when missing.
        if (hobbyRankingBean.getChildResponse().getAvatars() != null) {
            holder.getAvatar().setImageURI(hobbyRankingBean.getChildResponse().getAvatars().getUrl());
        }
        // Medal visibility is set in both branches, so each bind decides whether this row shows a
        // medal regardless of what the recycled view showed before.
        if (hobbyRankingBean.getChildResponse().getMedalCovers() != null) {
            holder.getMedal().setImageURI(hobbyRankingBean.getChildResponse().getMedalCovers().getImageUrl());
            holder.getMedal().setVisibility(View.VISIBLE);
        } else {
            holder.getMedal().setVisibility(View.GONE);
        }
        holder.getName().setText(hobbyRankingBean.getChildResponse().getName());
        // The grade number is turned into display text by RelationLabels.getGradeName.
        holder.getGrade().setText(RelationLabels.getGradeName(hobbyRankingBean.getChildResponse().getGrade()));
        // The score is shown as its decimal string.
        holder.getScore().setText(String.valueOf(hobbyRankingBean.getScore()));
        // The rank comes from listPosition, not from the bean, so rows are expected in rank order.
        // Index 0 shows the first medal, and index 5 shows the number 6. The medal icon and the
        // rank text swap visibility so only one of them appears.
        if (listPosition < 3) {
            holder.getMedalNumber().setVisibility(View.VISIBLE);
            holder.getRanking().setVisibility(View.GONE);
            holder.getMedalNumber().setImageResource(medalResIds[listPosition]);
        } else {
            holder.getMedalNumber().setVisibility(View.GONE);
            holder.getRanking().setVisibility(View.VISIBLE);
            holder.getRanking().setText(String.valueOf(listPosition + 1));
        }
    }
}
