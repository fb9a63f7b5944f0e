package app.share;

import android.view.View;

import app.dialog.AlertDialog2;

/**
 * Click listener that closes the given AlertDialog2, ignoring which view was clicked.
 */
public final class DismissOnClickListener implements View.OnClickListener {
    public final AlertDialog2 dialog;

    public DismissOnClickListener(AlertDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
