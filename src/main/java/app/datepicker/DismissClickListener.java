/*
 * Click listener that dismisses the CityPickerDialog it holds. CityPickerDialog.Builder attaches
 * it to the cancel button.
 */
package app.datepicker;

import android.view.View;

/**
 * dismiss dialog click
 */
public final class DismissClickListener implements View.OnClickListener {
    public final CityPickerDialog dialog;

    public DismissClickListener(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
