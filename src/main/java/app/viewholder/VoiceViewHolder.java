/*
 * Voice message holder. The content area takes taps as item clicks and long presses as child
 * clicks, and a long press on the avatar is also a child click. The duration text, progress bar
 * and Lottie animation are only looked up, for callers to drive.
 */
package app.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

public class VoiceViewHolder extends BaseViewHolder {

    public ConstraintLayout contentLayout;
    public TextView durationView;
    public ProgressBar progressBar;
    public LottieAnimationView voiceAnimation;

    public VoiceViewHolder(@NonNull View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.layout_content);
        durationView = itemView.findViewById(R.id.tv_during);
        progressBar = itemView.findViewById(R.id.progress);
        voiceAnimation = itemView.findViewById(R.id.voice_anim);

        // contentLayout is used without a null check, so every layout used with this holder needs
        // layout_content.
        contentLayout.setOnClickListener(this::onContentClick);
        contentLayout.setOnLongClickListener(this::onContentLongClick);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
    }

    private void onContentClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, contentLayout);
        }
    }

    /**
     * Returning true consumes the long press, so a tap on the same area does not also fire.
     */
    private boolean onContentLongClick(View view) {
        listener.onItemChildClick(0, this, contentLayout);
        return true;
    }

    private boolean onAvatarLongClick(View view) {
        listener.onItemChildClick(0, this, view);
        return true;
    }
}
