/*
 * Holds one table row as five strings that are fixed at construction and read through getters.
 */
package com.telralio.app.model;

/**
 * A row of the technical table: its group title and four cells.
 */
public class IndicatorItem {

    private String total;
    private String first;
    private String second;
    private String third;
    private String fourth;

    /**
     * The group title comes first, then the four cells from first to fourth; all are strings, so a
     * swap still compiles.
     */
    public IndicatorItem(String total, String first, String second, String third, String fourth) {
        this.total = total;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getTotal() { return total; }

    public String getFirst() { return first; }

    public String getSecond() { return second; }

    public String getThird() { return third; }

    public String getFourth() { return fourth; }
}
