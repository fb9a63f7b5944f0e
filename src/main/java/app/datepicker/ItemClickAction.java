/*
 * Turns onViewClick from the ClickListener base into a DialogInterface.OnClickListener call with
 * the stored dialog and index, without dismissing the dialog.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.listener.ClickListener;

public class ItemClickAction extends ClickListener {

    public AppCompatDialog dialog;
    public int index;
    public DialogInterface.OnClickListener listener;

    public ItemClickAction(AppCompatDialog dialog, int index, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onViewClick(View view) {
        listener.onClick(dialog, index);

    }
}
