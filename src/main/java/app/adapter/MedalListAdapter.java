/*
 * Shows medals in a grid cell each, with name, icon, an owned-count line, a used mark, a status
 * label and a progress bar. Each bind installs a click listener that forwards the position, view
 * and type to onItemClickListener, so that field must be set before a medal is tapped. Items with
 * no pendant response are skipped and keep their previous content.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.beans.MedalNewBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 勋章列表适配器
 */

public class MedalListAdapter extends LoadMoreAdapter<MedalNewBean, MedalListAdapter.MedalViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MedalViewHolder(ViewInflater.inflate(parent, R.layout.item_medal_list, parent, false));
    }

    @Override
    public void bindItem(@NonNull MedalViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        MedalNewBean medalNewBean = getItem(position);
        if (medalNewBean == null || medalNewBean.getPendantResponse() == null) {
            return;
        }

        MedalBean medalBean = medalNewBean.getPendantResponse();
        holder.name.setText(medalBean.getPendantName());
        holder.name.setSelected(true);
        // The listener is rebuilt each bind so it captures the current position.
        holder.itemView.setOnClickListener(v -> onMedalClicked(position, viewType, v));
        // The icon is set only when an origin cover URL is present, so otherwise the previous icon
        // stays.
        if (medalBean.getCovers() != null && !TextUtils.isEmpty(medalBean.getCovers().getOrigin())) {
            holder.icon.setImageURI(medalBean.getCovers().getOrigin());
        }
        holder.countText.setText(TextUtils.isEmpty(medalBean.getChildCountMessage()) ? "" : medalBean.getChildCountMessage());
        // Only a used value of 2 shows the used icon; any other value hides it.
        if (medalBean.getUsed() == 2) {
            holder.usedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.usedIcon.setVisibility(View.GONE);
        }

        // Status codes 0 to 3 map to four labels; any other code leaves the label text unchanged.
        if (medalBean.getMedalStatus() == 0) holder.status.setText("未点亮");
        else if (medalBean.getMedalStatus() == 1) holder.status.setText("下一级");
        else if (medalBean.getMedalStatus() == 2) holder.status.setText("已满级");
        else if (medalBean.getMedalStatus() == 3) holder.status.setText("已获得");

        // The bar is hidden when there is no target or the target has been reached; otherwise it
        // shows progress out of the finish count, for example 2 of 5.
        if (medalBean.getFinishCount() == 0 || medalBean.getFinishCount() == medalBean.getProcess()) {
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.progress.setMax(medalBean.getFinishCount());
            holder.progress.setProgress(medalBean.getProcess());
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onItemClickListener is called without a null check, so the owner must set it.
     */
    private void onMedalClicked(int position, int type, View view) {
        onItemClickListener.onItemClick(position, view, type);
    }

    public static class MedalViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final SimpleDraweeView icon;
        public final TextView countText;
        public final ImageView usedIcon;
        public final TextView status;
        public final ProgressBar progress;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            usedIcon = itemView.findViewById(R.id.medal_used_icon);
            icon = itemView.findViewById(R.id.iv_icon);
            countText = itemView.findViewById(R.id.tv_modal_number_get);
            status = itemView.findViewById(R.id.tv_medal_status);
            progress = itemView.findViewById(R.id.medal_progress);
        }
    }
}
