/*
 * Builds a course-purchase dialog from a layout. Callers chain setters on the nested Builder to
 * collect styled texts and a positive listener, then call create. create inflates the layout,
 * fills its views and wires the close and positive buttons. Texts are copied into the views when
 * create runs, while the positive listener is read from the builder only when the button is
 * clicked.
 */
package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

/**
 * Only forwards constructors to AppCompatDialog. The nested Builder builds an StyledAlertDialog with
 * the course-buy layout, not an instance of this class.
 */
public class CourseBuyDialog extends AppCompatDialog {

    public CourseBuyDialog(Context context) {
        super(context, 0);
    }

    public CourseBuyDialog(Context context, int theme) {
        super(context, theme);
    }

    public CourseBuyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        public Context context;
        public StyledText title;
        public StyledText message;
        public StyledText positiveButton;
        public DialogInterface.OnClickListener positiveListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(
                StyledText title
        ) {
            this.title = title;
            return this;
        }

        public Builder setMessage(
                StyledText message
        ) {
            this.message = message;
            return this;
        }

        /**
         * Sets only the label, so the button is shown but a click neither calls back nor dismisses
         * the dialog.
         */
        public Builder setPositiveText(
                StyledText button
        ) {
            this.positiveButton = button;
            return this;
        }

        public Builder setPositiveButton(
                StyledText button,
                DialogInterface.OnClickListener onClickListener
        ) {
            this.positiveButton = button;
            this.positiveListener = onClickListener;
            return this;
        }

        public StyledAlertDialog create() {
            StyledAlertDialog dialog = new StyledAlertDialog(context, R.style.Dialog);
            View contentView = View.inflate(context, R.layout.dialog_course_buy, null);
            TextView titleView = contentView.findViewById(R.id.title_tv);
            TextView messageView = contentView.findViewById(R.id.msg_tv);
            TextView positiveBtn = contentView.findViewById(R.id.btn_ok);
            // The close button dismisses through a DismissOnClickListener that wraps the dialog
            // being built.
            contentView.findViewById(R.id.btn_close).setOnClickListener(
                    new DismissOnClickListener(dialog)
            );
            // A null title keeps whatever text the layout itself defines.
            if (title != null) {
                titleView.setText(title.getText());
            }
            // The message has no null check, so setMessage must be called before create.
            messageView.setText(message.getText());
            if (positiveButton != null) {
                positiveBtn.setVisibility(View.VISIBLE);
                positiveBtn.setText(positiveButton.getText());
                positiveBtn.setOnClickListener(view -> onPositiveClick(dialog, view));
            } else {
                // GONE rather than INVISIBLE, so the missing button takes no space in the layout.
                positiveBtn.setVisibility(View.GONE);
            }
            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Reads positiveListener at click time, so a listener set on the builder after create
         * still takes effect. The listener gets the dialog and the constant 1 as its which
         * argument. The dialog is not dismissed here, so the listener must do that if it is
         * wanted.
         */
        private void onPositiveClick(
                StyledAlertDialog dialog,
                View view
        ) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, 1);
            }
        }

        public static void onCancelClick(
                StyledAlertDialog dialog,
                View view
        ) {
            dialog.dismiss();
        }

        public static void onCloseClick(
                StyledAlertDialog dialog,
                View view
        ) {
            dialog.dismiss();
        }
    }
}
