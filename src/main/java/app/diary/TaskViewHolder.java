/*
 * Shows a week entry from a DiaryWeekBean and reports taps as action 1. bind switches between two
 * text modes and sets every view it toggles in both branches, so a recycled holder never keeps the
 * other mode's visibility.
 */
package app.diary;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.DiaryWeekBean;
import app.bean.FeedItemBean;

import androidx.annotation.NonNull;

public class TaskViewHolder extends BaseViewHolder {
    public SimpleDraweeView ivBg;
    public SimpleDraweeView ivIcon;
    public TextView tvName;
    public TextView tvDesc;
    public TextView tvSingle;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);

        ivBg = itemView.findViewById(R.id.iv_bg);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvSingle = itemView.findViewById(R.id.tv_single);

        itemView.setOnClickListener(v -> dispatchClick(1, this, itemView));
    }

    @Override
    public void bind(@NonNull FeedItemBean dataBean, int position) {
        // The cast fails for content that is not a DiaryWeekBean; DiaryAdapter.bindItem catches
        // that.
        DiaryWeekBean diaryDayBean = (DiaryWeekBean) dataBean.getContent();
        // 背景图
        if (diaryDayBean.getBackground() != null) {
            ivBg.setImageURI(diaryDayBean.getBackground().getBig());
            ivBg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the background's space in the layout.
            ivBg.setVisibility(View.INVISIBLE);
        }

        if (diaryDayBean.getCovers() != null) {
            ivIcon.setImageURI(diaryDayBean.getCovers().getOrigin());
        }

        // lastWeek equal to 1 shows only the name in the single-line view; any other value shows
        // the name and the week's time string on two lines.
        if (diaryDayBean.getLastWeek() == 1) {
            tvName.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            tvSingle.setVisibility(View.VISIBLE);
            tvSingle.setText(diaryDayBean.getName());
        } else {
            tvName.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            tvSingle.setVisibility(View.GONE);

            tvName.setText(diaryDayBean.getName());
            tvDesc.setText(diaryDayBean.getTimeString());
        }
    }
}
