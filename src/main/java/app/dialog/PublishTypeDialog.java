/*
 * Builds a bottom action sheet offering text, voice recording and album publishing plus a cancel
 * item, by filling an ActionSheetDialog.ActionSheetBuilder with labels from string resources and
 * the caller's click listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;

/**
 * 发布动态的方式：底部菜单，0 文字，1 录制语音，2 相册；取消为 -1。
 * The indexes are the publish screen's "p" modes (0 = none).
 */
public class PublishTypeDialog {

    public static class Builder {
        public final Context context;
        public DialogInterface.OnClickListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Dialog create() {
            ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(context);
            // Array order fixes the index the listener receives: 0 text, 1 voice, 2 album.
            builder.items = new StyledText[]{
                    new StyledText(context.getString(R.string.p15_publish_text)),
                    new StyledText(context.getString(R.string.p15_publish_voice)),
                    new StyledText(context.getString(R.string.p15_publish_album))
            };
            builder.cancelItem = new StyledText(context.getString(R.string.p15_cancel));
            // The listener is read at create() time, so it must be assigned before create is
            // called.
            builder.itemListener = listener;
            return builder.create();
        }
    }
}
