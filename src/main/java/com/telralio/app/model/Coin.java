/*
 * Holds one coin row as strings; the constructor sets every field once, except favorite, which
 * setFavorite can change in place.
 */
package com.telralio.app.model;

/**
 * A coin row of the market lists; favorite is "T" when the user starred it.
 */
public class Coin {

    private String id;
    private String slug;
    private String symbol;
    private String name;
    private String fname;
    private String iconUrl;
    private String number;
    private String favorite;
    private String haveTec;
    private String idCom;

    /**
     * All ten parameters are strings, so arguments in the wrong order still compile and land in
     * the wrong fields; callers must follow this order.
     */
    public Coin(String id, String slug, String symbol, String name, String fname, String iconUrl, String number, String favorite, String haveTec, String idCom) {
        this.id = id;
        this.slug = slug;
        this.symbol = symbol;
        this.name = name;
        this.fname = fname;
        this.iconUrl = iconUrl;
        this.number = number;
        this.favorite = favorite;
        this.haveTec = haveTec;
        this.idCom = idCom;
    }

    public String getId() { return id; }

    public String getSlug() { return slug; }

    public String getSymbol() { return symbol; }

    public String getName() { return name; }

    public String getFname() { return fname; }

    public String getIconUrl() { return iconUrl; }

    public String getNumber() { return number; }

    public String getFavorite() { return favorite; }

    public String getHaveTec() { return haveTec; }

    public String getIdCom() { return idCom; }

    /**
     * This changes only this row object and sends nothing anywhere.
     */
    public void setFavorite(String favorite) { this.favorite = favorite; }
}
