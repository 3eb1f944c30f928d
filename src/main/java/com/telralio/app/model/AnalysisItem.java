/*
 * Holds one analysis post as strings that the constructor sets once and getters read, with no
 * setters.
 */
package com.telralio.app.model;

/**
 * An analysis post with up to two pictures.
 */
public class AnalysisItem {

    private String id;
    /**
     * SahmSearchFragment puts the poster's name here and the row's sal in time, and passes "" as
     * secondImageUrl.
     */
    private String title;
    private String description;
    private String time;
    private String symbol;
    private String imageUrl;
    private String secondImageUrl;

    public AnalysisItem(String id, String title, String description, String time, String symbol, String imageUrl, String secondImageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.symbol = symbol;
        this.imageUrl = imageUrl;
        this.secondImageUrl = secondImageUrl;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getTime() { return time; }

    public String getImageUrl() { return imageUrl; }

    public String getSecondImageUrl() { return secondImageUrl; }
}
