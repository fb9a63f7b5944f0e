package app.share;

import android.view.View;

import app.dialog.StyledAlertDialog;

/**
 * Click listener that closes the given StyledAlertDialog, ignoring which view was clicked.
 */
public final class DismissOnClickListener implements View.OnClickListener {
    public final StyledAlertDialog dialog;

    public DismissOnClickListener(StyledAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
