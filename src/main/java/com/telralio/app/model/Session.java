package com.telralio.app.model;

/**
 * A statistics row: its label (url), its number (body) and its total (title).
 */
public class Session {

    private String url;
    private String body;
    private String title;

    public Session(String url, String body, String title) {
        this.url = url;
        this.body = body;
        this.title = title;
    }

    public String getUrl() { return url; }

    public String getBody() { return body; }

    public String getTitle() { return title; }
}
