/*
 * Holds one message and, in its three reply fields, the id, text and sender name of the message it
 * answers, all as strings fixed at construction.
 */
package com.telralio.app.model;

/**
 * A chat message of a coin page, with the message it answers.
 */
public class MessageEntry {

    private String id;
    private String name;
    private String description;
    private String attachUrl;
    private String time;
    private String replyId;
    private String replyDescription;
    private String replyName;

    /**
     * The order is message id, name, text, attachment link and time, then reply id, reply text and
     * reply name; every parameter is a string, so a swap still compiles.
     */
    public MessageEntry(String id, String name, String description, String attachUrl, String time, String replyId, String replyDescription, String replyName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.attachUrl = attachUrl;
        this.time = time;
        this.replyId = replyId;
        this.replyDescription = replyDescription;
        this.replyName = replyName;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getAttachUrl() { return attachUrl; }

    public String getTime() { return time; }

    public String getReplyId() { return replyId; }

    public String getReplyDescription() { return replyDescription; }

    public String getReplyName() { return replyName; }
}
