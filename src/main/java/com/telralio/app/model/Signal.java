/*
 * Holds one signal as seven strings fixed at construction; title, picture, description, state and
 * date have getters.
 */
package com.telralio.app.model;

/**
 * A signal bought for a coin; state "T" is ready, "E" not yet.
 */
public class Signal {

    private String id;
    private String sahmId;
    private String title;
    private String picUrl;
    private String description;
    private String state;
    private String date;

    /**
     * All seven parameters are strings, so the order id, sahmId, title, picture, description,
     * state, date must be kept; a swap still compiles.
     */
    public Signal(String id, String sahmId, String title, String picUrl, String description, String state, String date) {
        this.id = id;
        this.sahmId = sahmId;
        this.title = title;
        this.picUrl = picUrl;
        this.description = description;
        this.state = state;
        this.date = date;
    }

    public String getTitle() { return title; }

    public String getPicUrl() { return picUrl; }

    public String getDescription() { return description; }

    public String getState() { return state; }

    public String getDate() { return date; }
}
