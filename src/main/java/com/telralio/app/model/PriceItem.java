/*
 * Holds one price row as six strings fixed at construction.
 */
package com.telralio.app.model;

/**
 * A currency, gold or metal price; trend is "high" or "low".
 */
public class PriceItem {

    private String name;
    private String price;
    private String dif;
    private String trend;
    private String isTop;
    private String iconUrl;

    /**
     * Every parameter is a string, so callers must pass name, price, dif, trend, isTop and the
     * icon link in exactly this order; a swap still compiles.
     */
    public PriceItem(String name, String price, String dif, String trend, String isTop, String iconUrl) {
        this.name = name;
        this.price = price;
        this.dif = dif;
        this.trend = trend;
        this.isTop = isTop;
        this.iconUrl = iconUrl;
    }

    public String getName() { return name; }

    public String getPrice() { return price; }

    public String getDif() { return dif; }

    public String getTrend() { return trend; }

    public String getIconUrl() { return iconUrl; }
}
