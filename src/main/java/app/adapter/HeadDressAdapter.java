/*
 * Lists pendants, each with a cover image, a name and an action button whose look depends on
 * getUsed. A button click goes straight to the inherited onItemClickListener with type 0, the
 * button and the bound position. A tap on the image goes through the base adapter's onItemClick
 * with type 1, so a listener can tell the two apart by type. An empty name, cover or button text
 * is skipped, not cleared.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import app.bean.PendantInfo;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

public class HeadDressAdapter extends LoadMoreAdapter<PendantInfo, HeadDressAdapter.HeadDressHolder> {
    private final Context context;

    public HeadDressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HeadDressHolder(ViewInflater.inflate(parent, R.layout.item_head_dress_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull HeadDressHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        PendantInfo pendantInfo = getItem(position);
        if (pendantInfo == null) {
            return;
        }
        // 封面
        if (pendantInfo.getCovers() != null && !TextUtils.isEmpty(pendantInfo.getCovers().getOriginUrl())) {
            // Runs only when getOriginUrl is non-empty, but the image shown comes from
            // getImageUrl.
            holder.getDressImage().setImageURI(pendantInfo.getCovers().getImageUrl());
        }
        // 名称
        if (!TextUtils.isEmpty(pendantInfo.getPendantName())) {
            // An empty or null name skips setText, so the view keeps its current text.
            holder.getNameText().setText(pendantInfo.getPendantName());
        }
        // 文字和背景
        if (pendantInfo.getUsed() == 2) {
            // A used value of 2 gets the gray background with dark text. Every other value,
            // including 0, gets the other background with white text.
            holder.getActionButton().setBackgroundResource(R.drawable.shape_gray_bg);
            holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_334054));
        } else {
            holder.getActionButton().setBackgroundResource(R.drawable.shape_ffb33c_bg_r17);
            holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }
        // 文案
        if (!TextUtils.isEmpty(pendantInfo.getButtonText())) {
            holder.getActionButton().setText(pendantInfo.getButtonText());
        }
        // Each bind sets a new listener that captures this bind's position and replaces the
        // listener from the row's earlier bind.
        holder.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(0,view,position);
            }
        });
    }

    public class HeadDressHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView dressImage;
        private final TextView nameText;
        private final Button actionButton;

        public HeadDressHolder(@NonNull View itemView) {
            super(itemView);
            dressImage = itemView.findViewById(R.id.dress_image);
            nameText = itemView.findViewById(R.id.tv_dress_name);
            actionButton = itemView.findViewById(R.id.bt_dress_action);
            // Image taps pass the image view itself, with type 1, whichever view was touched.
            dressImage.setOnClickListener(this::onDressImageClick);
        }

        public SimpleDraweeView getDressImage() {
            return dressImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public Button getActionButton() {
            return actionButton;
        }

        private void onDressImageClick(View view) {
            HeadDressAdapter.this.onItemClick(1, this, dressImage);
        }

    }
}
