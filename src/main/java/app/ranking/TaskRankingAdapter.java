/*
 * Shows a ranking list in a RecyclerView on top of LoadMoreAdapter. getItemType marks a row as the
 * user's own when its bean is selected, createItemHolder inflates the matching layout and holder,
 * and bindItem sends each row to bindSelfItem or bindRankItem by that type. rankType decides which
 * score, unit and rank field a row shows, ownRowFirst shifts the numbering of the other rows, and
 * showGrade gates the grade on the own row. Avatar taps in either holder go to the base adapter's
 * onItemClick.
 */
package app.ranking;

import app.util.RelationLabels;
import app.view.ViewInflater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

public class TaskRankingAdapter extends LoadMoreAdapter<TaskRankingChildBean, RecyclerView.ViewHolder> {

    /**
     * Type returned for the own row, while every other row uses 0. createItemHolder and bindItem
     * must test this same value, or the holder casts in bindItem fail.
     */
    public static final int VIEW_TYPE_OWN = 1000;

    /**
     * Selects the metric: 0 shows the task score with unit 分, 1 the attend days with 天, and 2 the
     * attendance with %. Any other value skips every switch in both bind methods, so the score,
     * unit and own-row rank texts keep whatever the layout or a recycled row left in them.
     */
    public int rankType;
    /**
     * 列表首行是否为自己的排名，为 true 时其余行的名次减一
     */
    public boolean ownRowFirst;

    /**
     * 是否显示年级
     */
    public boolean showGrade;

    /**
     * Icons for places one to three, indexed by the adjusted position 0 to 2.
     */
    public int[] medalIcons = new int[]{
            R.drawable.iv_hobby_ranking_list_1,
            R.drawable.iv_hobby_ranking_list_2,
            R.drawable.iv_hobby_ranking_list_3
    };

    /**
     * showGrade keeps its default false here, so the own row never sets its grade text.
     */
    public TaskRankingAdapter(int rankType, boolean ownRowFirst) {
        this.rankType = rankType;
        this.ownRowFirst = ownRowFirst;
    }

    public TaskRankingAdapter(int rankType, boolean ownRowFirst, boolean showGrade) {
        this.rankType = rankType;
        this.ownRowFirst = ownRowFirst;
        this.showGrade = showGrade;
    }

    @Override
    public int getItemType(int position) {
        // The type comes from the bean's selected flag, not from the index, so the own row may sit
        // anywhere in the list; ownRowFirst only changes the numbering.
        if (getItem(position).isSelected()) {
            return VIEW_TYPE_OWN;
        }
        return 0;
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int type, int position, @NonNull List<Object> payloads) {
        if (type == VIEW_TYPE_OWN) {
            // Both casts rely on createItemHolder having built the holder for the same type.
            bindSelfItem((SelfRankViewHolder) viewHolder, position);
        } else {
            bindRankItem((RankViewHolder) viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int type) {
        if (type == VIEW_TYPE_OWN) {
            return new SelfRankViewHolder(
                    ViewInflater.inflate(viewGroup, R.layout.item_task_detail_ranking_own, viewGroup, false)
            );
        }
        return new RankViewHolder(
                ViewInflater.inflate(viewGroup, R.layout.item_task_detail_ranking, viewGroup, false)
        );
    }

    /**
     * 绑定人员 item
     */
    public final void bindRankItem(RankViewHolder viewHolder, int position) {
        TaskRankingChildBean bean = getItem(position);
        // Without child data nothing is bound, and the views keep what a recycled holder last
        // showed.
        if (bean == null || bean.getChildResponse() == null) {
            return;
        }
        if (bean.getChildResponse().getAvatars() != null) {
            viewHolder.avatarView.setImageURI(bean.getChildResponse().getAvatars().getUrl());
        }
        // Hiding the medal when there is no cover stops a recycled row from showing another
        // child's medal.
        if (bean.getChildResponse().getMedalCovers() != null) {
            // 勋章
            viewHolder.medalView.setImageURI(bean.getChildResponse().getMedalCovers().getImageUrl());
            viewHolder.medalView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.medalView.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(bean.getChildResponse().getName());
        // Normal rows always set the grade, whereas the own row sets it only when showGrade is
        // true.
        viewHolder.gradeText.setText(RelationLabels.getGradeName(bean.getChildResponse().getGrade()));
        // 绑定排名前三的奖牌
        if (ownRowFirst) {
            // Discounts the own row at the top so that the first ranked child counts from 0. With
            // ownRowFirst, index 1 becomes 0 and gets the first medal icon.
            position--;
        }
        // Adjusted positions 0 to 2 show a medal image in place of the number.
        if (position < 3) {
            viewHolder.medalImage.setVisibility(View.VISIBLE);
            viewHolder.rankText.setVisibility(View.GONE);
            // Keeps the index within the three icons.
            if (position < medalIcons.length) {
                viewHolder.medalImage.setImageResource(medalIcons[position]);
            }
        } else {
            viewHolder.medalImage.setVisibility(View.GONE);
            viewHolder.rankText.setVisibility(View.VISIBLE);
            // Ranks are shown one-based, so adjusted position 3 displays 4.
            viewHolder.rankText.setText(String.valueOf(position + 1));
        }
        // 判断类型
        switch (rankType) {
            case 0:
                viewHolder.scoreText.setText(String.valueOf(bean.getTaskScore()));
                viewHolder.scoreTagText.setText("分");
                break;
            case 1:
                viewHolder.scoreText.setText(String.valueOf(bean.getAttendDay()));
                viewHolder.scoreTagText.setText("天");
                break;
            case 2:
                viewHolder.scoreText.setText(String.valueOf(bean.getAttendance()));
                viewHolder.scoreTagText.setText("%");
                break;
        }
    }


    /**
     * 绑定自己的 item
     */
    public final void bindSelfItem(SelfRankViewHolder viewHolder, int position) {
        // Unlike bindRankItem, the own row takes its rank from the bean's rank fields rather than
        // from its position, and it shows no medal.
        TaskRankingChildBean bean = getItem(position);
        if (bean == null || bean.getChildResponse() == null) {
            return;
        }
        if (bean.getChildResponse().getAvatars() != null) {
            viewHolder.avatarView.setImageURI(bean.getChildResponse().getAvatars().getUrl());
        }
        viewHolder.nameText.setText(bean.getChildResponse().getName());
        switch (rankType) {
            case 0:
                viewHolder.scoreText.setText(String.valueOf(bean.getTaskScore()));
                viewHolder.scoreTagText.setText("分");
                break;
            case 1:
                viewHolder.scoreText.setText(String.valueOf(bean.getAttendDay()));
                viewHolder.scoreTagText.setText("天");
                break;
            case 2:
                viewHolder.scoreText.setText(String.valueOf(bean.getAttendance()));
                viewHolder.scoreTagText.setText("%");
                break;
        }
        // A rank of 0 shows 未上榜. Any other rank is formatted into the pattern, so scoreRank 5
        // gives 第5名. The rank field read matches the metric chosen in the switch above.
        switch (rankType) {
            case 0:
                if (bean.getScoreRank() == 0) {
                    viewHolder.rankText.setText("未上榜");
                } else {
                    viewHolder.rankText.setText(String.format(Locale.CHINA, "第%d名", bean.getScoreRank()));
                }
                break;
            case 1:
                if (bean.getAttendDayRank() == 0) {
                    viewHolder.rankText.setText("未上榜");
                } else {
                    viewHolder.rankText.setText(String.format(Locale.CHINA, "第%d名", bean.getAttendDayRank()));
                }
                break;
            case 2:
                if (bean.getAttendanceRank() == 0) {
                    viewHolder.rankText.setText("未上榜");
                } else {
                    viewHolder.rankText.setText(String.format(Locale.CHINA, "第%d名", bean.getAttendanceRank()));
                }
                break;
        }
        // When showGrade is false, gradeText keeps its layout content.
        if (showGrade) {
            viewHolder.gradeText.setText(RelationLabels.getGradeName(bean.getChildResponse().getGrade()));
        }
    }

    // 自己的 item
    public class SelfRankViewHolder extends RecyclerView.ViewHolder {

        public TextView rankText;
        public SimpleDraweeView avatarView;
        public TextView nameText;
        public NumberTextView scoreText;
        public TextView gradeText;
        public TextView scoreTagText;

        public SelfRankViewHolder(@NonNull View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_ranking);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // The listener is attached once, when the holder is created, so it keeps working when
            // the holder is rebound to other rows.
            avatarView.setOnClickListener(this::onAvatarClick);
            nameText = itemView.findViewById(R.id.tv_name);
            scoreText = itemView.findViewById(R.id.tv_score);
            gradeText = itemView.findViewById(R.id.tv_grade);
            scoreTagText = itemView.findViewById(R.id.tv_score_tag);
        }

        private void onAvatarClick(View view) {
            // Passes 0, this holder and the avatar view to the base adapter's onItemClick.
            onItemClick(0, this, avatarView);
        }
    }

    // 本次排行 item
    public class RankViewHolder extends RecyclerView.ViewHolder {

        public ImageView medalImage;
        public NumberTextView rankText;
        public SimpleDraweeView avatarView;
        public TextView nameText;
        public TextView gradeText;
        public SimpleDraweeView medalView;
        public NumberTextView scoreText;
        public TextView scoreTagText;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in item_task_detail_ranking, the layout that createItemHolder
            // inflates for normal rows.
            medalImage = itemView.findViewById(R.id.iv_medal_number);
            rankText = itemView.findViewById(R.id.tv_ranking);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // Same avatar click handling as the own-row holder, also attached once per holder.
            avatarView.setOnClickListener(this::onAvatarClick);
            nameText = itemView.findViewById(R.id.tv_name);
            gradeText = itemView.findViewById(R.id.tv_grade);
            medalView = itemView.findViewById(R.id.iv_medal);
            scoreText = itemView.findViewById(R.id.tv_score);
            scoreTagText = itemView.findViewById(R.id.tv_score_tag);
        }

        private void onAvatarClick(View view) {
            onItemClick(0, this, avatarView);
        }
    }

}
