/*
 * Shows an achievement card from a feed item whose content is a DayCoverBean, bound the same way
 * as AchievementItemViewHolder, and reports a tap on the whole item as action 2 through
 * BaseViewHolder.dispatchClick.
 */
package app.diary;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.DayCoverBean;
import app.bean.FeedItemBean;

import androidx.annotation.NonNull;

public class AchievementViewHolder extends app.diary.BaseViewHolder {
    public SimpleDraweeView ivBg;
    public SimpleDraweeView ivIcon;
    public TextView tvName;
    public TextView tvDesc;
    public TextView tvSingle;

    public AchievementViewHolder(@NonNull View itemView) {
        super(itemView);

        ivBg = itemView.findViewById(R.id.iv_bg);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvSingle = itemView.findViewById(R.id.tv_single);

        // The lambda reads the listener at click time, so setListener may run after construction,
        // as DiaryAdapter does.
        itemView.setOnClickListener(v -> dispatchClick(2, this, itemView));
    }

    @Override
    public void bind(@NonNull FeedItemBean dataBean, int position) {
        DayCoverBean diaryDayBean = (DayCoverBean) dataBean.getContent();
        // 背景图
        if (diaryDayBean.getBackground() != null) {
            // The background uses the big image variant and the icon the original one; each is set
            // only when its bean is non-null.
            ivBg.setImageURI(diaryDayBean.getBackground().getBig());
        }

        if (diaryDayBean.getCovers() != null) {
            ivIcon.setImageURI(diaryDayBean.getCovers().getOrigin());
        }

        tvName.setVisibility(View.VISIBLE);
        tvDesc.setVisibility(View.VISIBLE);
        tvSingle.setVisibility(View.GONE);

        tvName.setText(diaryDayBean.getName());
        tvDesc.setText(diaryDayBean.getDesc());
    }
}
