/*
 * Opens the form for the 16th of the current month, which has no record, and checks that saving
 * sends every field, that a failed save reopens the form with a toast and the entered time, and
 * that a save without a time sends nothing.
 */
package com.callera.rafael.controledesanitizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

public class FormDialogTest extends AppTestBase {
    private final Calendar day = day(16, 0);

    private Dialog openEmptyDay() {
        startApp();
        tap(position(day));
        return dialog();
    }

    @Test
    public void emptyDaySavesThroughTheTimePicker() throws Exception {
        Dialog form = openEmptyDay();
        EditText time = form.findViewById(R.id.EditTime);
        assertTrue(time.isEnabled());
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // The picker's 9 and 5 come back zero-padded as 09:05.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", time.getText().toString());
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        ((EditText) form.findViewById(R.id.editObservation)).setText("limpo & seco");

        // The ampersand in the observation would split off another parameter unless the app
        // encodes it, as the server splits the query on & before decoding.
        form.findViewById(R.id.btnSave).performClick();
        assertFalse(form.isShowing());
        waitFor(() -> stub.sanitizations.size() == 1);
        Map<String, String> saved = stub.sanitizations.get(0);
        assertEquals("S01", saved.get("line"));
        assertEquals("Enchedora", saved.get("message"));
        // The shift spinner was left at position 0, saved as turno 1.
        assertEquals("1", saved.get("turno"));
        assertEquals("1", saved.get("sanitizationType"));
        assertEquals("09:05", saved.get("time"));
        assertEquals(String.format("16-%02d-%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)), saved.get("date"));
        assertEquals(String.valueOf(day.get(Calendar.MONTH) + 1), saved.get("month"));
        assertEquals("limpo & seco", saved.get("observation"));

        // Going forward and back reloads the month, so the new mark comes from the server's reply.
        activity.findViewById(R.id.btn_forward).performClick();
        activity.findViewById(R.id.btn_previous).performClick();
        waitFor(() -> marked(position(day)));
    }

    @Test
    public void failedSaveOpensTheFormAgainAndSaysSo() throws Exception {
        Dialog form = openEmptyDay();
        EditText time = form.findViewById(R.id.EditTime);
        time.setText("09:05");
        // With its context removed the server answers that path with 404, which the app must treat
        // as a failed save.
        stub.server.removeContext("/sanitization/register_sanitization.php");
        form.findViewById(R.id.btnSave).performClick();
        assertFalse(form.isShowing());
        waitFor(form::isShowing);
        assertEquals("N\u00e3o foi possivel salvar a sanitiza\u00e7\u00e3o", ShadowToast.getTextOfLatestToast());
        assertEquals("09:05", time.getText().toString());
    }

    @Test
    public void saveWithoutTimeSendsNothing() throws Exception {
        Dialog form = openEmptyDay();
        form.findViewById(R.id.btnSave).performClick();
        // The real sleep gives any request that was sent time to arrive before the list is
        // checked.
        Thread.sleep(200);
        idle();
        assertTrue(form.isShowing());
        assertTrue(stub.sanitizations.isEmpty());
    }
}
