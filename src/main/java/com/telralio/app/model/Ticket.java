/*
 * Holds one ticket or one thread message as eight strings that are fixed at construction and read
 * through getters.
 */
package com.telralio.app.model;

/**
 * One support ticket or one message of its thread.
 */
public class Ticket {

    private String id;
    private String sender;
    private String title;
    private String description;
    private String time;
    private String state;
    private String childId;
    private String stateOpen;

    /**
     * Every parameter is a string, so the order id, sender, title, description, time, state,
     * childId, stateOpen must be kept; swapping two still compiles and misplaces both values.
     */
    public Ticket(String id, String sender, String title, String description, String time, String state, String childId, String stateOpen) {
        this.id = id;
        this.sender = sender;
        this.title = title;
        this.description = description;
        this.time = time;
        this.state = state;
        this.childId = childId;
        this.stateOpen = stateOpen;
    }

    public String getId() { return id; }

    public String getSender() { return sender; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getTime() { return time; }

    public String getStateOpen() { return stateOpen; }
}
