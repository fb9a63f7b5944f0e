/*
 * Base RecyclerView holder for chat items. It looks up optional avatar, name and restart views,
 * routes their clicks to a settable OnItemClickListener, and fills the avatar and name from a
 * ChatMessageBean's author. Any of the three views may be absent from a layout, so each one is
 * null-checked before use. Clicks always report position 0 together with the tapped child view, so
 * the position argument does not identify the item; the holder passed with it does.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.player.OnItemClickListener;
import app.event2.ChatMessageBean;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView avatarView;
    public TextView nameView;

    public ImageButton restartButton;
    public OnItemClickListener listener;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        // The restart view id comes from the Lottie library's R class, not from the app's R.
        restartButton = itemView.findViewById(com.airbnb.lottie.R.id.restart);

        if (avatarView != null) {
            avatarView.setOnClickListener(this::onAvatarClick);
        }
        if (nameView != null) {
            nameView.setOnClickListener(this::onNameClick);
        }
        if (restartButton != null) {
            restartButton.setOnClickListener(this::onRestartClick);
        }
    }

    /**
     * Tolerates a null bean or a null author. A missing avatar skips only the image, and the name
     * is still set.
     */
    public void bind(ChatMessageBean messageInfoBean) {
        if (messageInfoBean != null
                && messageInfoBean.getAuthor() != null
                && messageInfoBean.getAuthor().getAvatar() != null) {
            if (this.avatarView != null) {
                this.avatarView.setImageURI(messageInfoBean.getAuthor().getAvatar().getUrl());
            }
        }

        if (messageInfoBean != null
                && messageInfoBean.getAuthor() != null
                && this.nameView != null) {
            this.nameView.setText(messageInfoBean.getAuthor().getDisplayName());
        }
    }

    /**
     * Clicks that arrive before this is called, or after it is called with null, are ignored.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void onAvatarClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, avatarView);
        }
    }

    private void onNameClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, nameView);
        }
    }

    private void onRestartClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, restartButton);
        }
    }
}
