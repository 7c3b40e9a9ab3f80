/*
 * Builds and shows the sanitization form dialog for one production line, in three forms:
 * registerDialog opens a blank editable form, showDialog shows an existing event read-only, and
 * scannedNew shows an event's shift and time with the type spinner, observation and Save still
 * usable. Each call replaces the shared dialog field, which mClickListener, btnSaveClick and
 * RegisterRequest then read, so the buttons act on the dialog built last. Saving collects the form
 * values plus Sessao's Line, registerDate and month and sends them as query parameters on a
 * background RegisterRequest. If the request succeeds, the activity's line spinner is set back to
 * the session line; if it fails, the form shows again.
 */
package com.callera.rafael.controledesanitizao;

import android.app.Activity;
import android.app.Dialog;
import android.icu.text.SimpleDateFormat;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;

public class FormDialog {
    private Activity mActivity;
    private Dialog dialog;
    /**
     * Used only for the line label; btnSaveClick sends sessao.Line instead.
     */
    private String mCurrentLine;
    public FormDialog(Activity activity, String current_line) {
        mActivity = activity;
        mCurrentLine = current_line;
    }
    public void registerDialog()
    {
        dialog= new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling off, the dialog closes only through Close or Save.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sanitization_layout);

        MyEditTextTimePicker myTextEdit = new
                MyEditTextTimePicker(mActivity, dialog, R.id.EditTime);

        TextView txt = dialog.findViewById(R.id.txtProductionLineValue);
        txt.setText(mCurrentLine);

        Button dialogButton = dialog.findViewById(R.id.btnClose);

        dialogButton.setOnClickListener(mClickListener);

        Button btnSave = dialog.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(mClickListener);

        // The order of the resource arrays defines the stored codes: btnSaveClick sends shift as
        // position+1 and type as position, and showDialog maps them back. Example: the second
        // shift entry (position 1) is saved as turno=2 and shown again at position 1.
        Spinner spin = dialog.findViewById(R.id.spinnerMachine);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, R.array.machine_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(adapter);

        spin = dialog.findViewById(R.id.spinnerShift);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.shift_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(adapter);

        spin = dialog.findViewById(R.id.spinnerType);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.sanization_type_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(adapter);

        dialog.show();
    }

    public void showDialog(EventObjects mEvent)
    {
        dialog= new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sanitization_layout);

        Spinner spinSelection = dialog.findViewById(R.id.spinnerMachine);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, R.array.machine_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        spinSelection.setEnabled(false);

        // The machine spinner is put on its first entry; the event's message is not applied to it.
        spinSelection.setSelection(0);

        spinSelection = dialog.findViewById(R.id.spinnerShift);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.shift_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        spinSelection.setEnabled(false);

        // Shift is stored 1-based, so shift 3 selects position 2.
        spinSelection.setSelection(mEvent.getShift()-1);

        spinSelection = dialog.findViewById(R.id.spinnerType);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.sanization_type_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        spinSelection.setEnabled(false);

        // The type is stored as the spinner position itself, so no offset is applied.
        spinSelection.setSelection(mEvent.getsanitizationType());

        EditText txt = dialog.findViewById(R.id.EditTime);
        txt.setEnabled(false);
        txt.setText(mEvent.getTime());

        TextView lab = dialog.findViewById(R.id.txtProductionLineValue);
        lab.setText(mCurrentLine);

        EditText editObs = dialog.findViewById(R.id.editObservation);
        editObs.setEnabled(false);
        editObs.setText(mEvent.getObservation());

        Button dialogButton = dialog.findViewById(R.id.btnClose);

        dialogButton.setOnClickListener(mClickListener);

        Button btnSave = dialog.findViewById(R.id.btnSave);

        // INVISIBLE keeps the button's space in the layout, and no listener is attached, so only
        // Close works here.
        btnSave.setVisibility(View.INVISIBLE);

        dialog.show();
    }
    /**
     * Unlike showDialog, the type spinner and observation stay editable and Save is wired. A save
     * therefore sends the event's shift and time with the chosen type, for Sessao's line and
     * registerDate.
     */
    public void scannedNew(EventObjects mEvent)
    {
        dialog= new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sanitization_layout);



        Spinner spinSelection = dialog.findViewById(R.id.spinnerMachine);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, R.array.machine_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        spinSelection.setEnabled(false);

        spinSelection.setSelection(0);

        spinSelection = dialog.findViewById(R.id.spinnerShift);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.shift_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        spinSelection.setEnabled(false);

        spinSelection.setSelection(mEvent.getShift()-1);

        spinSelection = dialog.findViewById(R.id.spinnerType);

        adapter = ArrayAdapter.createFromResource(mActivity, R.array.sanization_type_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinSelection.setAdapter(adapter);

        EditText txt = dialog.findViewById(R.id.EditTime);
        txt.setEnabled(false);
        txt.setText(mEvent.getTime());

        TextView lab = dialog.findViewById(R.id.txtProductionLineValue);
        lab.setText(mCurrentLine);

        Button dialogButton = dialog.findViewById(R.id.btnClose);

        dialogButton.setOnClickListener(mClickListener);

        Button btnSave = dialog.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(mClickListener);

        dialog.show();
    }
    /**
     * One listener is shared by every dialog and dispatches on the view id; any other id is
     * ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnClose:
                    btnCloseClick(v);
                    break;
                case R.id.btnSave:
                    btnSaveClick(v);
                    break;
                default:
                    break;
            }
        }
    };

    public void btnCloseClick(View v)
    {
        dialog.dismiss();
    }

    // codifica um valor para uso seguro na query string
    private static String encodeParam(Object value)
    {
        // String.valueOf turns null into the text "null". URLEncoder uses form encoding, so "Linha
        // 1" becomes "Linha+1".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return text;
        }
    }

    public void btnSaveClick(View v)
    {
        EditText time = dialog.findViewById(R.id.EditTime);

        // With no time entered, nothing is sent and the dialog stays open.
        if (time.getText().toString().isEmpty())
            return;

        Sessao sessao = Sessao.getInstance();
        String productionLine = sessao.Line;
        Spinner spinSelection = dialog.findViewById(R.id.spinnerMachine);
        String message = spinSelection.getSelectedItem().toString();
        spinSelection = dialog.findViewById(R.id.spinnerShift);
        // Shift goes out as position+1, while the type goes out as the raw position.
        int shift =   spinSelection.getSelectedItemPosition()+1;
        spinSelection = dialog.findViewById(R.id.spinnerType);
        int sanitizationType = spinSelection.getSelectedItemPosition();
        String timeText = time.getText().toString();
        final String DATE_FORMAT = "dd-MM-yyyy";
        // Uses the same "dd-MM-yyyy" pattern that CalendarCustomView's parseJson reads back, so a
        // saved date parses into the same day.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // registerDate is the day set by the calendar cell click that opened the form.
        String date = sdf.format(sessao.registerDate);
        EditText editObs = dialog.findViewById(R.id.editObservation);

        String field_observation = editObs.getText().toString();

        RegisterRequest register = new RegisterRequest();
        // The ints are appended as they are; all text values pass through encodeParam.
        // sessao.month is 1-based, as CalendarCustomView sets it from Calendar.MONTH + 1 (MONTH 2
        // is sent as 3).
        register.execute("http://data.example/sanitization/register_sanitization.php?line="+encodeParam(productionLine)+"&turno="+shift+"&message="+encodeParam(message)+"&sanitizationType="+sanitizationType+"&time="+encodeParam(timeText)+"&date="+encodeParam(date)+"&month="+sessao.month+"&observation="+encodeParam(field_observation));


        // Dismisses at once without waiting for the response. RegisterRequest shows the form again
        // if the request fails.
        dialog.dismiss();
    }
    /**
     * Runs the save on a background thread; any exception there yields null, which onPostExecute
     * treats as failure.
     */
    public  class RegisterRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... stringurl) {
            try
            {
                URL url = new URL(stringurl[0]);
                URLConnection con = url.openConnection();
                con.setDoInput(true);
                String inputLine;
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so a reply of "a\nb" is collected as "ab".
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }
                }
                // Both branches return the same text; onPostExecute only tells it from null.
                if (sb.toString().equals("0"))
                {
                    return sb.toString();
                }
                return sb.toString();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is a failed save: it is said, and the form shows again as it was typed.
            if (result == null) {
                Toast.makeText(mActivity, "N\u00e3o foi possivel salvar a sanitiza\u00e7\u00e3o", Toast.LENGTH_LONG).show();
                dialog.show();
                return;
            }
            // Looks up the line spinner in the activity and reselects the entry matching
            // sessao.Line by its index in line_array; indexOf gives -1 when the line is not in the
            // array.
            Spinner spin = mActivity.findViewById(R.id.spinner_calendar_line);

            Sessao sessao = Sessao.getInstance();
            String[] res = mActivity.getResources().getStringArray(R.array.line_array);

            spin.setSelection(Arrays.asList(res).indexOf(sessao.Line));
        }
    }
}
