/*
 * Shows ranking rows: an avatar plus either a place icon for rankings 1 to 3 or a text label
 * otherwise. bindItem chooses image or text from the record's ranking. Each branch sets the
 * visibility of both views, so recycled rows never show stale state. Rows have no click handling.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RankBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

public class RankAdapter extends LoadMoreAdapter<RankBean, RankAdapter.RankHolder> {

    /**
     * Indexed by ranking minus one, so ranking 1 uses the first icon and ranking 3 the third.
     */
    public final int[] rankIcons = {R.drawable.iv_hobby_ranking_list_1, R.drawable.iv_hobby_ranking_list_2, R.drawable.iv_hobby_ranking_list_3};

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = ViewInflater.inflate(parent, R.layout.item_hobby_rank_layout, parent, false);
        return new RankHolder(item);
    }

    @Override
    public void bindItem(@NonNull RankHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        RankBean bean = getItem(position);
        // Assumes every record has a group rank child. When the avatars are missing, the String
        // overload clears the image.
        if (bean.getGroupRankChild().getAvatars() != null) {
            holder.getAvatar().setImageURI(bean.getGroupRankChild().getAvatars().getUrl());
        } else {
            holder.getAvatar().setImageURI((String) null);
        }

        // Rankings 1 to 3 show an icon; for example, 2 picks the second drawable. Zero or a
        // negative ranking shows the not-ranked text. A ranking of 4 or more shows the place as
        // text, so 7 is formatted into the "第%d名" pattern with 7.
        if (bean.getRanking() < 4) {
            if (bean.getRanking() > 0) {
                holder.getRankImage().setVisibility(View.VISIBLE);
                holder.getRankText().setVisibility(View.GONE);
                holder.getRankImage().setImageResource(rankIcons[bean.getRanking() - 1]);
            } else {
                holder.getRankImage().setVisibility(View.GONE);
                holder.getRankText().setVisibility(View.VISIBLE);
                holder.getRankText().setText("未上榜");
            }
        } else {
            holder.getRankImage().setVisibility(View.GONE);
            holder.getRankText().setVisibility(View.VISIBLE);
            if (bean.getRanking() > 0) {
                holder.getRankText().setText(String.format(Locale.CHINA, "第%d名", bean.getRanking()));
            } else {
                holder.getRankText().setText("未上榜");
            }
        }

    }

    /**
     * A static holder with no reference to the adapter, since it registers no clicks.
     */
    public static class RankHolder extends RecyclerView.ViewHolder {

        public final ImageView rankImage;

        public final TextView rankText;

        public final SimpleDraweeView avatar;

        public RankHolder(@NonNull View itemView) {
            super(itemView);
            rankImage = itemView.findViewById(R.id.ranking_image);
            rankText = itemView.findViewById(R.id.ranking_tv);
            avatar = itemView.findViewById(R.id.hobby_head_icon);
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public ImageView getRankImage() {
            return rankImage;
        }

        public TextView getRankText() {
            return rankText;
        }
    }
}
