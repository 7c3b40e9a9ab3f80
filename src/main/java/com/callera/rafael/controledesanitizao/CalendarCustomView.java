package com.callera.rafael.controledesanitizao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Camada de view wrapper contendo uma visão completa do calendario e seus eventos
 */
public class CalendarCustomView extends LinearLayout {

    // max days in calendar
    private static final int MAX_CALENDAR_COLUMN = 42;
    private static final String TAG = CalendarCustomView.class.getSimpleName();
    private ImageView previousButton, nextButton;
    private TextView currentDate;
    private GridView calendarGridView;
    private int month,year;
    private Context context;
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    // current displayed month
    private Calendar cal = Calendar.getInstance(Locale.getDefault());
    public String productionLine;

// event handling
    private GridAdapter mAdapter;

    private List<EventObjects> mEvents;
    // the fetch of the month and line shown
    private GetRequest request;

    public CalendarCustomView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the view. initializeUILayout must run first because the adapter
     * and the click setters use the views and the mEvents list it assigns.
     */
    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeUILayout();
        setUpCalendarAdapter(true);
        setPreviousButtonClickEvent();
        setNextButtonClickEvent();
        setGridCellClickEvents();
        setGridSwipeEvents();
        Log.d(TAG, "I need to call this method");
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * carregar o layout de calendario
     */
    private void initializeUILayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this LinearLayout, so the lookups
        // below find its children.
        View view = inflater.inflate(R.layout.calendar_layout,
                this);

        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_forward);
        currentDate = view.findViewById(R.id.currentDateLabel);

        calendarGridView = view.findViewById(R.id.cal_grid_view);
        mEvents =  new ArrayList<>();
    }
//    "<" button to navigate to the previous month
    private void setPreviousButtonClickEvent() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.MONTH, -1);
                setUpCalendarAdapter(true);
            }
        });
    }
//    ">" button to navigate to the next month
    private void setNextButtonClickEvent() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.MONTH, 1);
                setUpCalendarAdapter(true);
            }
        });
    }
//     associar eventos as celulas da grade
    private void setGridCellClickEvents() {
        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
// validate para evitar que o usuario clique em numeros que nao sao do mes
                TextView number = view.findViewById(R.id.text_view_item_name);
                // The grid starts on the Sunday before the 1st, so its edge cells show
                // neighbouring months. A day above 20 in the first row belongs to the previous
                // month: leading cells are at most positions 0–5, holding days 23 or more. A day
                // of 14 or less after position 20 belongs to the next month: its days start at
                // position 28 or later and run to at most 14.
                int currentDay = Integer.parseInt(number.getText().toString());
                if (currentDay > 20 && position < 8){
                    return;
                }
                if (currentDay <= 14 && position > 20){
                    return;
                }
                Calendar mCal = Calendar.getInstance();
                boolean insert = true;
// buscar o evento cujo dia == dia clicado
                EventObjects  currentEvent = new EventObjects();
                // Only the day of month is compared, so mEvents must hold just the displayed
                // month. If several events share a day, the last one in the list wins.
                for (int i = 0; i < mEvents.size(); i++) {
                    mCal.setTime(mEvents.get(i).getDate());
                    if (currentDay == mCal.get(Calendar.DAY_OF_MONTH) ) {
                        insert = false;
                        currentEvent =  mEvents.get(i);
                    }
                }
                // The context must be an Activity, or this cast throws.
                FormDialog formDialog = new FormDialog((Activity) context, productionLine);

                Calendar mCurrentDate =  Calendar.getInstance(Locale.getDefault());
                // Builds the clicked date in the displayed month and year, keeping the current
                // time of day. FormDialog formats it as the date to save.
                mCurrentDate.set(Calendar.YEAR,cal.get(Calendar.YEAR));
                mCurrentDate.set(Calendar.MONTH,cal.get(Calendar.MONTH));
                mCurrentDate.set(Calendar.DAY_OF_MONTH,currentDay);
                Sessao sessao = Sessao.getInstance();

                sessao.registerDate = mCurrentDate.getTime();
                // This month is 1-based, as set in setUpCalendarAdapter.
                sessao.month = month;
                // A day that has an event opens it read-only; an empty day opens the blank form
                // that registers one for the session date.
                if (insert == false){
                    formDialog.showDialog(currentEvent);
                } else {
                    formDialog.registerDialog();
                }
            }
        });
    }

    //    adicionar o suporte para direita e esquerda da grade
    private void setGridSwipeEvents() {
        calendarGridView.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeTop() {
            }
            @Override
            public void onSwipeRight() {
                // Swiping right goes back one month and swiping left goes forward, matching the
                // arrow buttons.
                cal.add(Calendar.MONTH, -1);
                setUpCalendarAdapter(true);
            }
            @Override
            public void onSwipeLeft() {
                cal.add(Calendar.MONTH, 1);
                setUpCalendarAdapter(true);
            }
            @Override
            public void onSwipeBottom() {
            }
        });
    }
    /**
     * Atualizar uma nova view do Adapter do Calendario
     */
    public void setUpCalendarAdapter(boolean canLoadEvents) {
        Sessao sessao = Sessao.getInstance();
        productionLine = sessao.Line;
        // Calendar.MONTH is 0-based, so January becomes 1 here. getAllEvents sends this value, so
        // it must be set before the fetch below.
        month = cal.get(Calendar.MONTH) + 1;

        List<Date> dayValueInCells = new ArrayList<>();
    // load the event list with all events of this month
        if (canLoadEvents) {
            // The fetch is asynchronous. The grid first draws with an empty list and is redrawn
            // when the response arrives.
            mEvents.clear();
            getAllEvents();
        }
//      adicionar dias antes e depois do mes para cobrir 6 semanas completas
        Calendar mCal = (Calendar)cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4), step
        // back 3 days to Sunday.
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
// O -1 faz com que os dias anteriores comecem no domingo
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "Number of date " + dayValueInCells.size());
        String sDate = formatter.format(cal.getTime());
        currentDate.setText(sDate.toUpperCase());
// atualizar cada item do calendario na grade view
        mAdapter = new GridAdapter(context, dayValueInCells, cal, mEvents);

        calendarGridView.setAdapter(mAdapter);
    }
    /**
     * metodo para obter todos os eventos
     */
    public void getAllEvents() {
        try {
            GetRequest newRequest = new GetRequest();
            // A fetch still running for the month or line shown before is cancelled, so its events
            // never reach this one.
            if (request != null) request.cancel(false);
            request = newRequest;
            // The query uses productionLine and month as assigned in setUpCalendarAdapter, so call
            // this only after them.
            newRequest.execute("http://data.example/sanitization/get_month_control.php?line="+productionLine+"&month="+month);
        } catch (Exception ignored) {
        }
    }
    public class GetRequest extends AsyncTask<String, Void, String> {
        // filled on the background thread, handed to mEvents on the UI thread
        private final List<EventObjects> events = new ArrayList<>();
        /**
         * Expects "date" as dd-MM-yyyy and maps "turno" to the shift. Returns null if any key is
         * missing or the date does not parse.
         */
        public  EventObjects parseJson(JSONObject dados)  {
            try {
                EventObjects result;
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                result  = new EventObjects(
                        dados.getString("message"),
                        formatter.parse(dados.getString("date")),
                        dados.getString("line"),
                        dados.getInt("turno"),
                        dados.getString("time"),
                        dados.getInt("sanitizationType"),
                        dados.getString("observation")
                );
                return result;
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        protected String doInBackground(String... stringurl) {
            try
            {
                URL url = new URL(stringurl[0]);
                URLConnection con = url.openConnection();
                con.setDoInput(true);
                String inputLine;
                StringBuilder sb = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    // readLine drops line breaks, so the whole body ends up joined on one line.
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }
                }
                // A body of "0" skips parsing. The same text is returned either way.
                if (sb.toString().equals("0"))
                {
                    return sb.toString();
                }
                String str =  sb.toString();

// Try to parse JSON
                try {
                    // nextValue only detects the shape. A single object or an array of objects is
                    // accepted, and any other value adds nothing.
                    Object json = new JSONTokener(str).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject dados = new JSONObject(str);
                        EventObjects  currentEvent = parseJson(dados);

                        // A record that parseJson can't read is skipped.
                        if (currentEvent != null) events.add(currentEvent);
                    } else if (json instanceof JSONArray) {
                        JSONArray arrayDados = new JSONArray(str);

                        for (int i = 0; i < arrayDados.length(); i++) {
                            JSONObject dados = arrayDados.getJSONObject(i);
                            EventObjects  currentEvent = parseJson(dados);
                            if (currentEvent != null) events.add(currentEvent);
                        }
                    }
                } catch (JSONException ignored) {
                }

                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is a failed fetch, which is said. The grid is redrawn with this fetch's
            // events and no new fetch.
            if (result == null) {
                Toast.makeText(context, "N\u00e3o foi possivel carregar as sanitiza\u00e7\u00f5es", Toast.LENGTH_LONG).show();
            }
            mEvents.addAll(events);
            setUpCalendarAdapter(false);
        }
    }
}
