/*
 * Card item holder that adds title, content and cover views. A tap on the whole item or on the
 * cover goes to the listener with that view, and a long press on the avatar goes as a child click.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

public class CardViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TextView contentView;
    public SimpleDraweeView coverView;
    public CardViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        coverView = itemView.findViewById(R.id.iv_card_cover);

        itemView.setOnClickListener(view -> onItemClick(itemView, view));
        // coverView is used without a null check, so every layout used with this holder needs
        // iv_card_cover.
        coverView.setOnClickListener(this::onCoverClick);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
    }

    private void onCoverClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, coverView);
        }
    }

    private void onItemClick(View itemView, View view) {
        if (listener != null) {
            listener.onItemClick(0, this, itemView);
        }
    }

    private boolean onAvatarLongClick(View view) {
        // Expects a listener to be set before any long press. Returning true consumes the press,
        // so no plain click follows.
        listener.onItemChildClick(0, this, view);
        return true;
    }


}
