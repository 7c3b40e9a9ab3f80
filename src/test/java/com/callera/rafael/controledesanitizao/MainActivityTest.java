/*
 * Checks the line spinner and the scan path: the scan button must ask for ScanActivity, a known
 * code must select its line and open a prefilled form that saves for today, and an unknown or
 * empty scan must open no form.
 */
package com.callera.rafael.controledesanitizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MainActivityTest extends AppTestBase {
    private Spinner lines() {
        return activity.findViewById(R.id.spinner_calendar_line);
    }

    @Test
    public void startsAndPicksALine() throws Exception {
        Calendar day = day(15, 0);
        seed("A03", day, 1, 0, "06:00", "");
        startApp();
        assertEquals(18, lines().getCount());
        assertEquals("S01", Sessao.getInstance().Line);

        // Selecting a line updates Sessao and loads that line's month, which marks the day seeded
        // for A03.
        lines().setSelection(3);
        idle();
        assertEquals("A03", Sessao.getInstance().Line);
        waitFor(() -> marked(position(day)));
    }

    /** Presses the scan button, starts the scan screen it asks for, and returns its result. */
    private void scan(int resultCode, String code) {
        activity.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        // ScanActivity is only created and destroyed to check its lifecycle runs here; the result
        // below is fed to MainActivity directly.
        Robolectric.buildActivity(ScanActivity.class, request.intent).setup().destroy();
        Intent data = null;
        // A null code sends SUCCESS with no data Intent at all.
        if (code != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = code;
            data = new Intent().putExtra("Barcode", barcode);
        }
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    @Test
    public void knownCodeOpensPrefilledFormThatSaves() throws Exception {
        startApp();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The minute is read before and after the scan, so a minute boundary during it still
        // leaves the form's time equal to one of them.
        String before = hhmm.format(new Date());
        scan(CommonStatusCodes.SUCCESS, "5ba3dc1a3c354-159360");
        String after = hhmm.format(new Date());
        Dialog form = dialog();
        assertEquals("A03", ((TextView) form.findViewById(R.id.txtProductionLineValue)).getText().toString());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At 13h the form should preselect shift 1, spinner position 0; at 23h shift 3, position
        // 2.
        int shift = hour < 6 ? 3 : hour < 14 ? 1 : hour < 22 ? 2 : 3;
        assertEquals(shift - 1, ((Spinner) form.findViewById(R.id.spinnerShift)).getSelectedItemPosition());
        String time = ((TextView) form.findViewById(R.id.EditTime)).getText().toString();
        assertTrue(time.equals(before) || time.equals(after));

        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> stub.sanitizations.size() == 1);
        Map<String, String> saved = stub.sanitizations.get(0);
        assertEquals("A03", saved.get("line"));
        assertEquals("Enchedora", saved.get("message"));
        assertEquals(String.valueOf(shift), saved.get("turno"));
        // The saved date is the day of the scan, not a day tapped on the calendar.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()), saved.get("date"));
        // After saving, the main spinner is expected to follow the scanned line.
        waitFor(() -> "A03".equals(lines().getSelectedItem()));
    }

    @Test
    public void unknownOrCancelledScanOpensNoForm() {
        startApp();
        scan(CommonStatusCodes.SUCCESS, "desconhecido");
        assertEquals("N\u00e3o foi possivel reconhecer a linha", ShadowToast.getTextOfLatestToast());
        // An unrecognised code leaves the selected line unchanged.
        assertEquals("S01", Sessao.getInstance().Line);
        scan(CommonStatusCodes.SUCCESS, null);
        assertNull(dialog());
    }
}
