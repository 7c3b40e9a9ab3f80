/*
 * Checks that arrows and horizontal swipes move the calendar a month and load that month's
 * records, that a recorded day opens its form read-only, and that cells outside the shown month
 * open nothing.
 */
package com.callera.rafael.controledesanitizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarTest extends AppTestBase {
    private String label() {
        return ((TextView) activity.findViewById(R.id.currentDateLabel)).getText().toString();
    }

    private static String monthLabel(Calendar month) {
        // Upper-cased month name and year in the default locale, the form the label is compared
        // against.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()).toUpperCase();
    }

    @Test
    public void arrowsAndSwipesChangeTheMonthAndLoadIt() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar next = day(15, 1);
        seed("S01", next, 1, 0, "06:00", "");
        startApp();
        assertEquals(monthLabel(now), label());

        activity.findViewById(R.id.btn_forward).performClick();
        assertEquals(monthLabel(next), label());
        waitFor(() -> marked(position(next)));
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals(monthLabel(now), label());

        // Moving from x 300 to 20 is a leftward fling, which moves forward a month like
        // btn_forward.
        touch(grid, 300, 100, 20, 100);
        assertEquals(monthLabel(next), label());
        waitFor(() -> marked(position(next)));
        touch(grid, 20, 100, 300, 100);
        assertEquals(monthLabel(now), label());

        // Leaving a month before its events arrive keeps them out of the month shown.
        seed("S01", day(10, 0), 1, 0, "06:00", "");
        activity.findViewById(R.id.btn_forward).performClick();
        activity.findViewById(R.id.btn_previous).performClick();
        waitFor(() -> marked(position(day(10, 0))));
        tap(position(day(15, 0)));
        assertTrue(dialog().findViewById(R.id.EditTime).isEnabled());
    }

    @Test
    public void recordedDayOpensReadOnly() throws Exception {
        Calendar day = day(15, 0);
        seed("S01", day, 2, 1, "07:30", "ok");
        seed("S01", day(16, 0), 1, 0, "08:00", "");
        // Without turno the record is served with a null turno, and the test expects it to leave
        // the 16th unmarked.
        stub.sanitizations.get(1).remove("turno");
        startApp();
        waitFor(() -> marked(position(day)));
        assertFalse(marked(position(day) + 1));

        tap(position(day));
        Dialog form = dialog();
        assertEquals("S01", ((TextView) form.findViewById(R.id.txtProductionLineValue)).getText().toString());
        Spinner shift = form.findViewById(R.id.spinnerShift);
        // The shift spinner sits at the stored turno minus one (turno 2 at position 1), the type
        // spinner at the stored type itself.
        assertEquals(1, shift.getSelectedItemPosition());
        assertFalse(shift.isEnabled());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerType)).getSelectedItemPosition());
        EditText time = form.findViewById(R.id.EditTime);
        assertEquals("07:30", time.getText().toString());
        assertFalse(time.isEnabled());
        assertEquals("ok", ((EditText) form.findViewById(R.id.editObservation)).getText().toString());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.btnSave).getVisibility());

        form.findViewById(R.id.btnClose).performClick();
        assertFalse(form.isShowing());
    }

    @Test
    public void cellsOfNeighbouringMonthsOpenNothing() {
        startApp();
        // A month that starts on a Sunday has no cell of the previous month.
        while (cellText(0).equals("1")) {
            activity.findViewById(R.id.btn_forward).performClick();
            idle();
        }
        tap(0);
        // Cell 41 is always in the next month, since offset 6 plus 31 days fills only up to
        // position 36. Cell 0 shows at least the 23rd, as a 28-day month with offset 6 starts the
        // grid at 28 - 6 + 1.
        tap(41);
        assertNull(dialog());
        assertTrue(Integer.parseInt(cellText(0)) > 20);
    }
}
