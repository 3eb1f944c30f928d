/*
 * Path segments that ApiUrls places after "/app/" in request URLs; the doubled ones such as
 * "info/info" give two-level paths. The fields are public and non-final, so reassigning one
 * changes every URL built afterwards.
 */
package com.telralio.app.Utils;

public class Endpoints {
    public static String usersPath = "users";
    public static String arzPath = "arz";
    public static String tahlilPath = "tahlil";
    public static String commentPath = "comment";
    public static String marketPath = "market";
    public static String newsPath = "news";
    public static String msgsPath = "msgs";
    public static String chartPath = "chart";
    public static String tiketPath = "tiket";

    public static String infoPath = "info/info";
    public static String historyPath = "history/history";
    public static String indicatorPath = "indicator/indicator";
    public static String amarPath = "amar/amar";
    public static String signalPath = "signal";
}
