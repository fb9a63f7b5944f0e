/*
 * Builds a DatePickerDialog through its Builder with a year range, a preset date and day-wheel
 * visibility, shows it, and drains the main looper. The listener writes each report into picked.
 * Tests tap OK or Cancel through Screens.tap and compare the reported year, month and day. picked
 * keeps its value between taps, so a test clears it first when it needs to see that Cancel reports
 * nothing.
 */
package app.datepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixrorel.promise.Screens;
import com.ixrorel.promise.R;
import com.zyyoona7.picker.ex.MonthWheelView;
import com.zyyoona7.picker.ex.YearWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The date picker: a year range, a preset date, and days that follow the year and month shown. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    Activity activity;
    int[] picked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    DatePickerDialog open(int from, int to, int year, int month, int day, boolean showDay) {
        DatePickerDialog.Builder<Integer> builder = new DatePickerDialog.Builder<>(activity);
        builder.setTitle("生日");
        builder.setYearRange(from, to);
        builder.setSelectedDate(year, month, day);
        builder.setShowDay(showDay);
        builder.setListener((dialog, y, m, d) -> picked = new int[]{y, m, d});
        DatePickerDialog dialog = builder.create();
        dialog.show();
        // Running the posted main-looper work lets the wheels take the preset before any view is
        // read or tapped.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void presetDateInsideTheRangeIsWhatOkReports() {
        // 2016 is a leap year, so 29 February is a valid preset and comes back unchanged.
        DatePickerDialog dialog = open(2010, 2020, 2016, 2, 29, true);
        assertTrue(dialog.isShowing());

        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertArrayEquals(new int[]{2016, 2, 29}, picked);
        // OK leaves closing to the listener
        assertTrue(dialog.isShowing());
    }

    @Test
    public void daysFollowTheYearAndMonthTurnedTo() {
        DatePickerDialog dialog = open(2010, 2020, 2016, 2, 29, true);
        YearWheelView years = dialog.findViewById(R.id.wv_year);
        MonthWheelView months = dialog.findViewById(R.id.wv_month);

        // Turning to 2015, not a leap year, leaves February with 28 days, so day 29 becomes 28;
        // moving on to March then keeps 28 and does not go back to 29.
        years.setSelectedYear(2015);
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertArrayEquals(new int[]{2015, 2, 28}, picked);

        months.setSelectedMonth(3);
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertArrayEquals(new int[]{2015, 3, 28}, picked);
    }

    @Test
    public void yearOutsideTheRangeIsNotReported() {
        DatePickerDialog dialog = open(2010, 2020, 2030, 5, 10, true);
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        // The preset year 2030 lies above the 2020 bound; only the bounds are checked, not which
        // year inside them is chosen.
        assertTrue(picked[0] >= 2010 && picked[0] <= 2020);
    }

    @Test
    public void hiddenDayStillReportsThePresetDayAndCancelCloses() {
        DatePickerDialog dialog = open(2000, 2020, 2012, 6, 15, false);
        // With showDay false the day wheel is GONE, yet OK still reports the preset day 15.
        assertEquals(View.GONE, dialog.findViewById(R.id.wv_day).getVisibility());
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertArrayEquals(new int[]{2012, 6, 15}, picked);

        picked = null;
        Screens.tap(dialog.findViewById(R.id.btn_cancel));
        assertFalse(dialog.isShowing());
        assertNull(picked);
    }
}
