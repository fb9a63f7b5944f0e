/*
 * Shows an achievement card from a feed item whose content is a DayCoverBean: the big background
 * image, the original cover as icon, and a name with a description. Unlike the other diary holders
 * it sets no click listener on the item view.
 */
package app.diary;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.DayCoverBean;
import app.bean.FeedItemBean;

import androidx.annotation.NonNull;

public class AchievementItemViewHolder extends BaseViewHolder {
    public SimpleDraweeView ivBg;
    public SimpleDraweeView ivIcon;
    public TextView tvName;
    public TextView tvDesc;
    public TextView tvSingle;

    public AchievementItemViewHolder(@NonNull View itemView) {
        super(itemView);

        ivBg = itemView.findViewById(R.id.iv_bg);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvSingle = itemView.findViewById(R.id.tv_single);
    }

    @Override
    public void bind(@NonNull FeedItemBean dataBean, int position) {
        // The cast throws ClassCastException when the content is another bean type;
        // DiaryAdapter.bindItem catches and prints it.
        DayCoverBean diaryDayBean = (DayCoverBean) dataBean.getContent();
        // 背景图
        if (diaryDayBean.getBackground() != null) {
            ivBg.setImageURI(diaryDayBean.getBackground().getBig());
        }

        if (diaryDayBean.getCovers() != null) {
            ivIcon.setImageURI(diaryDayBean.getCovers().getOrigin());
        }

        // Name and description are shown and the single-line text hidden, whatever visibility the
        // layout starts with.
        tvName.setVisibility(View.VISIBLE);
        tvDesc.setVisibility(View.VISIBLE);
        tvSingle.setVisibility(View.GONE);

        tvName.setText(diaryDayBean.getName());
        tvDesc.setText(diaryDayBean.getDesc());
    }
}
