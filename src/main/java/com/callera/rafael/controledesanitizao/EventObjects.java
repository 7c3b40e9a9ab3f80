/*
 * Holds one sanitization record: a message, date, production line, shift, time, sanitization type,
 * observation and an id. Its only accessors are getters, so a record's values can't change once it
 * is built. CalendarCustomView's parseJson fills one from each fetched JSON object, and FormDialog
 * reads the shift, type, time and observation back into its form.
 */
package com.callera.rafael.controledesanitizao;

import java.util.Date;

/**
 * Representa um evento no calendario
 */
@SuppressWarnings("FieldCanBeLocal")
public class EventObjects {

    /**
     * id is set only by the four-argument constructor; the other two leave it at 0.
     */
    private int id, shift,sanitizationType;
    private String message, productionLine, time,observation;
    private Date date;
    public EventObjects(String message, Date date, String productionLine, int shift,
                                String time, int sanitizationType, String observation)
    {
        super();
        this.message = message;
        this.date = date;
        this.productionLine = productionLine;
        this.shift = shift;
        this.time = time;
        this.sanitizationType = sanitizationType;
        this.observation = observation;
    }
    /**
     * The -1 in shift and sanitizationType marks an empty record; the calendar click handler
     * starts from one and replaces it only when a day matches.
     */
    public EventObjects()
    {
        this.message = null;
        this.date = null;
        this.productionLine = null;
        this.shift = -1;
        this.time = null;
        this.sanitizationType = -1;
        this.observation = null;
    }

    /**
     * Leaves shift and sanitizationType at 0, and time and observation null.
     */
    public EventObjects(int id, String message, Date date, String productionLine) {
        super();
        this.date = date;
        this.message = message;
        this.id = id;
        this.productionLine = productionLine;
    }

    public int getId () {
        return id;
    }
    public String getMessage () {
        return message;
    }
    public Date getDate (){
        return date;
    }
    public String getproductionLine () {
        return productionLine;
    }
    public int getShift () {
        return shift;
    }
    public String getTime () {
        return time;
    }
    public int getsanitizationType () {
        return sanitizationType;
    }
    public String getObservation () {
        return observation;
    }

}
