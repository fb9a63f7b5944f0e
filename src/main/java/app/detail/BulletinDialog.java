/*
 * Shows a dialog with a title, a scrollable message and one button. A tap on the button can open a
 * deep link, and it always closes the dialog. Builder stores the texts and the link through its
 * setters. build() then inflates the layout, fills its views from those values and wires the
 * button. A value set after build() has no effect on a dialog that was already built.
 */
package app.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import deeplink.DeepLinkRouter;

/**
 * 公告对话框
 */
public class BulletinDialog extends AppCompatDialog {

    /**
     * The setters return void, so calls cannot be chained. The fields are also public and can be
     * assigned directly.
     */
    public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String buttonText;
        public String link;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * A null or empty link skips routing, so the button then only dismisses. When a link is
         * set, routing runs first and the dismissal follows.
         */
        private void onButtonClick(BulletinDialog dialog, View view) {
            if (!TextUtils.isEmpty(link)) {
                new DeepLinkRouter(context).routeUri(Uri.parse(link));
            }
            dialog.dismiss();
        }

        public BulletinDialog build() {
            View layout = View.inflate(context, R.layout.dialog_display_bulletin, null);
            BulletinDialog dialog = new BulletinDialog(context, R.style.Dialog);

            TextView titleView = layout.findViewById(R.id.tv_name_0);
            TextView messageView = layout.findViewById(R.id.tv_msg);
            Button button = layout.findViewById(R.id.btn_cancel);

            // Lets a message taller than its TextView scroll inside the view.
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The message is always set, even when null. An empty title or button text instead
            // keeps the layout's own text.
            messageView.setText(message);

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            if (!TextUtils.isEmpty(buttonText)) {
                button.setText(buttonText);
            }

            button.setOnClickListener(v -> onButtonClick(dialog, v));

            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);

            return dialog;
        }
    }

    public BulletinDialog(Context context, int theme) {
        super(context, theme);
    }

    public BulletinDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Theme 0 lets AppCompatDialog fall back to the context's default dialog theme.
     */
    public BulletinDialog(Context context) {
        super(context, 0);
    }

}
