/*
 * Holds one item as five strings that are fixed at construction and read through getters.
 */
package com.telralio.app.model;

/**
 * An info (announcement) item of the info grid.
 */
public class InfoItem {

    private String id;
    private String title;
    private String picUrl;
    private String description;
    private String sal;

    /**
     * The picture link comes third and the description fourth, an order callers must keep because
     * every parameter is a string.
     */
    public InfoItem(String id, String title, String picUrl, String description, String sal) {
        this.id = id;
        this.title = title;
        this.picUrl = picUrl;
        this.description = description;
        this.sal = sal;
    }

    public String getTitle() { return title; }

    public String getPicUrl() { return picUrl; }

    public String getDescription() { return description; }

    public String getSal() { return sal; }
}
