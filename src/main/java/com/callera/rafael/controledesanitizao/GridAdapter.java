/*
 * Draws one calendar cell per entry of monthlyDates, showing its day of the month, grey outside
 * the month held by currentDate, with MARKED_DAY_COLOR as background when an entry of allEvents
 * falls on that day. The lists and Calendar are read again on every getView call.
 */
package com.callera.rafael.controledesanitizao;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter da grade do calendario: uma celula por data, com os dias que tem sanitizacao marcados.
 */
public class GridAdapter extends BaseAdapter {
    private static final int MARKED_DAY_COLOR = 0xFF81C784;
    private final LayoutInflater mInflater;
    private final List<Date> monthlyDates;
    private final Calendar currentDate;
    private final List<EventObjects> allEvents;

    /**
     * Keeps references to the caller's lists and Calendar, not copies, so later changes to them
     * show in cells drawn afterwards.
     */
    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        mInflater = LayoutInflater.from(context);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(monthlyDates.get(position));
        // A recycled convertView still carries the text, colour and background of its last date,
        // which is why text, colour and background are all set again below on every path.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.calendar_cell, parent, false);
        }
        TextView cellNumber = view.findViewById(R.id.text_view_item_name);
        cellNumber.setText(String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH)));
        // Days of the neighbouring months are greyed out.
        cellNumber.setTextColor(sameMonth(dateCal, currentDate) ? Color.BLACK : Color.LTGRAY);

        boolean marked = false;
        Calendar eventCal = Calendar.getInstance();
        // The time of day is ignored, so an event at 18:00 on the 15th marks the cell of the 15th.
        // One Calendar is reused for all events, the loop stops at the first match, and with no
        // events every cell is transparent.
        for (EventObjects event : allEvents) {
            eventCal.setTime(event.getDate());
            if (sameMonth(eventCal, dateCal) && eventCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH)) {
                marked = true;
                break;
            }
        }
        view.setBackgroundColor(marked ? MARKED_DAY_COLOR : Color.TRANSPARENT);
        return view;
    }

    /**
     * Both fields are compared because MONTH alone would match the same month of another year.
     */
    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
