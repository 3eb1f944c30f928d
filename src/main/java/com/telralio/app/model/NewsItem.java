/*
 * Holds one news item as five strings that are fixed at construction and read through getters.
 */
package com.telralio.app.model;

/**
 * A news headline with its link and text.
 */
public class NewsItem {

    private String id;
    private String title;
    private String url;
    private String date;
    private String description;

    /**
     * The link comes before the date and the description comes last; all are strings, so callers
     * must keep this order.
     */
    public NewsItem(String id, String title, String url, String date, String description) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.date = date;
        this.description = description;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }

    public String getDate() { return date; }

    public String getDescription() { return description; }
}
