/*
 * Holds one day's history row as six strings fixed at construction.
 */
package com.telralio.app.model;

/**
 * One day of a coin's price history.
 */
public class DailyRecord {

    private String date;
    private String dateJalali;
    private String last;
    private String lastPercent;
    private String high;
    private String low;

    /**
     * HistoryFragment passes the JSON keys date, date_jalali, last, last_percent, high and low in
     * this order; because all are strings, a swapped pair would still compile.
     */
    public DailyRecord(String date, String dateJalali, String last, String lastPercent, String high, String low) {
        this.date = date;
        this.dateJalali = dateJalali;
        this.last = last;
        this.lastPercent = lastPercent;
        this.high = high;
        this.low = low;
    }

    public String getDate() { return date; }

    public String getDateJalali() { return dateJalali; }

    public String getLast() { return last; }

    public String getLastPercent() { return lastPercent; }

    public String getHigh() { return high; }

    public String getLow() { return low; }
}
