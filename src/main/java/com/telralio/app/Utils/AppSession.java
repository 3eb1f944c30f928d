package com.telralio.app.Utils;

/**
 * The signed-in user's session and the values that requests send, shared by every screen. Each
 * starts as "" because Volley refuses null parameter values.
 */
public class AppSession {

    public static String userName = "", token = "", name = "", tosal = "", sal = "", uptime = "";
    public static String accountState = "", stateUser = "", loginState = "";
    public static String ag = "", body = "", msgSender = "";
    public static String msgId = "", messageText = "", rulesText = "", instagram = "", enTahlilSignal = "";

    public static String agPrefix = "YOUR_AG_PREFIX";
    public static String apiKeyPart1 = "YOUR_API_KEY";
    // The key ends the query's first parameter, so the action that callers append follows it.
    public static String apiKeyPart2 = "&";
    public static String appVersion = "YOUR_APP_VERSION";
    public static String sessionCode = "YOUR_SESSION_CODE";
    // Base of the purchase page; it points at this machine's server.
    public static String url = "http://127.0.0.1:18080/";
}
