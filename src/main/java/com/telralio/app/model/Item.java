package com.telralio.app.model;

/**
 * A tab of the coin page: its number and its label.
 */
public class Item {

    private int count;
    private String label;
    private String extra;

    public Item(int count, String label, String extra) {
        this.count = count;
        this.label = label;
        this.extra = extra;
    }

    public int getCount() { return count; }

    public String getLabel() { return label; }
}
