/*
 * Lets the user choose a production line from a spinner or by scanning a code, and stores the
 * choice in the shared Sessao singleton's Line field. Choosing from the spinner sets up the custom
 * calendar view again. A recognized scan instead records the current time, month and shift in
 * Sessao, builds a new event from them and hands it to a FormDialog. The scan path relies on
 * ScanActivity returning a Barcode extra under the key "Barcode".
 */
package com.callera.rafael.controledesanitizao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the scan reply
     * apart from other results, which go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Spinner spinner = findViewById(R.id.spinner_calendar_line);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.line_array, R.layout.spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        setSpinnerChange(spinner);
    }
    private void setSpinnerChange(Spinner spinner){
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            Spinner mSpinner = findViewById(R.id.spinner_calendar_line);
            Sessao sessao = Sessao.getInstance();
            // The text of the selected line_array entry becomes the session line.
            sessao.Line = mSpinner.getItemAtPosition(position).toString();
            CalendarCustomView calend = findViewById(R.id.custom_calendar);
            // Runs after Line is updated, so the calendar adapter is set up while the new line is
            // already in the session.
            calend.setUpCalendarAdapter(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView){

            }
        });
    }
    public void floatBtnScanClick(View view) {

        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to the scan request are handled here. A cancelled or failed scan, or a null
        // Intent, leaves Sessao unchanged and opens nothing.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if(data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Sessao _sessao = Sessao.getInstance();
                    // The scanned display value is compared by String equality against a fixed set
                    // of codes. Each code maps to exactly one line name.
                    switch (barcode.displayValue){
                        case "5b55e91c6aa4c-156771":
                            _sessao.Line = "S01";
                            break;
                        case "5b68860820361-156810":
                            _sessao.Line = "A01";
                            break;
                        case "5ba3dbc141a06-159359":
                            _sessao.Line = "A02";
                            break;
                        case "5ba3dc1a3c354-159360":
                            _sessao.Line = "A03";
                            break;
                        case "5ba3dc572d3d2-159361":
                            _sessao.Line = "A04";
                            break;
                        case "5ba3dc7e61a54-159362":
                            _sessao.Line = "A06";
                            break;
                        case "5ba3f2238d8f1-159363":
                            _sessao.Line = "A07";
                            break;
                        case "5ba3f06619b65-156774":
                            _sessao.Line = "S03";
                            break;
                        case "5ba3f0cff3c5e-156782":
                            _sessao.Line = "S05";
                            break;
                        case "5ba3f10c51bef-156784":
                            _sessao.Line = "S08";
                            break;
                        case "5ba3f13dabdb4-156787":
                            _sessao.Line = "S10";
                            break;
                        case "5ba3f17d88aca-156790":
                            _sessao.Line = "S11";
                            break;
                        case "5ba3f1ad83c5c-156797":
                            _sessao.Line = "S12";
                            break;
                        case "5b9ffe5494024-156798":
                            _sessao.Line = "S14";
                            break;
                        case "5ba3eeeda4914-159364":
                            _sessao.Line = "O07";
                            break;
                        case "5ba3dcb68f883-156800":
                            _sessao.Line = "D10";
                            break;
                        case "5ba3dcee93e81-156802":
                            _sessao.Line = "D11";
                            break;
                        case "5ba3dd195aea3-156803":
                            _sessao.Line = "D12";
                            break;
                        // An unknown code shows a message and returns early, so Sessao.Line keeps
                        // its previous value and no form opens.
                        default:
                            Toast.makeText(this,"N\u00e3o foi possivel reconhecer a linha", Toast.LENGTH_LONG).show();
                            return;
                    }
                    // Reached only when one of the cases matched and set Line.
                    setupFormAndShow();
                }
            }
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }
    private void setupFormAndShow(){
        Sessao sessao = Sessao.getInstance();
        // A single Calendar snapshot supplies the date, month, shift and time string, so they all
        // describe the same instant.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int shift = 0;

            // Shift 1 covers 06:00–13:59, shift 2 covers 14:00–21:59, and shift 3 wraps midnight
            // from 22:00 to 05:59. For example, hours 23 and 5 both give 3, and hour 14 gives 2.
            // Because HOUR_OF_DAY is 0–23, one of the four checks always overwrites the initial 0.
            if(hourOfDay >= 0 && hourOfDay < 6) shift = 3;
            if(hourOfDay >= 6 && hourOfDay < 14) shift = 1;
            if(hourOfDay >= 14 && hourOfDay < 22) shift = 2;
            if(hourOfDay >= 22) shift = 3;

        sessao.registerDate = calendar.getTime();
        // Calendar.MONTH is zero-based, so the +1 stores January as 1.
        sessao.month = calendar.get(Calendar.MONTH)+1;

        // The time goes in both as a Date and as an HH:mm string in the device locale, for example
        // 14:05. The current Line and the computed shift are included alongside it.
        EventObjects newEvent = new EventObjects(
                "Enchedora",
                calendar.getTime(),
                sessao.Line,
                shift,
                dateFormat.format(calendar.getTime()),
                0,
                "");
        // The dialog is built for the scanned line, and scannedNew receives the prefilled event.
        FormDialog formDialog = new FormDialog(this,sessao.Line);
        formDialog.scannedNew(newEvent);
    }
}
