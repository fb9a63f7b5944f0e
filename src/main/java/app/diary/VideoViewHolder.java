/*
 * Shows a task record from a TaskRecordBean, using the first video's cover as icon, with name,
 * description, formatted time and an optional coloured tag; taps report action 3.
 */
package app.diary;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.FeedItemBean;
import app.bean.TaskRecordBean;

import androidx.annotation.NonNull;

import app.dimen.TimeUtils;

public class VideoViewHolder extends BaseViewHolder {
    public SimpleDraweeView ivIcon;
    public TextView tvName;
    public TextView tvDesc;
    public TextView tvTime;
    public TextView tvTag;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);

        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvTag = itemView.findViewById(R.id.tv_tag);
        itemView.setOnClickListener(v -> dispatchClick(3, this, itemView));
    }

    @Override
    public void bind(@NonNull FeedItemBean dataBean, int position) {
        TaskRecordBean diaryVideoBean = (TaskRecordBean) dataBean.getContent();
        // 图标
        if (diaryVideoBean.getMedia() != null && diaryVideoBean.getMedia().getVideos() != null
                && !diaryVideoBean.getMedia().getVideos().isEmpty()) {
            // The null and empty checks above mean get(0) always has an element; otherwise the
            // icon is left as it was.
            ivIcon.setImageURI(diaryVideoBean.getMedia().getVideos().get(0).getVideoCover());
        }
        tvName.setText(diaryVideoBean.getName());
        tvDesc.setText(diaryVideoBean.getDesc());
        tvTime.setText(TimeUtils.formatDate(diaryVideoBean.getTime()));
        if (diaryVideoBean.getTag() != null) {
            tvTag.setText(diaryVideoBean.getTag().getTag());
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for other text; the catch in DiaryAdapter.bindItem keeps
            // that from crashing the list.
            tvTag.setBackgroundColor(Color.parseColor(diaryVideoBean.getTag().getBackgroundColor()));
        }
    }
}
