/*
 * Turns each server endpoint into a full request URL. Every getter passes the base URL, one path
 * from Endpoints and the stored key to QueryUrlBuilder.buildUrl, which joins them as base +
 * "/app/" + path + "?key=" + key. The key is read from AppSession only once, in the constructor.
 * An instance must therefore be built after those parts are set, and it does not follow later
 * changes to them.
 */
package com.telralio.app.Utils;

/**
 * Builds one request URL per endpoint, using the server's base URL as the prefix and signKey as
 * the key parameter.
 */
public class ApiUrls {

    String baseUrl, signKey;
    /**
     * Not used for URLs; SignatureHelper.signUrl hashes it together with the token, session code
     * and URL.
     */
    public static String secretKey = "YOUR_SECRET_KEY";

    public ApiUrls(String baseUrl) {
        this.baseUrl = baseUrl;
        // Plain concatenation, part 1 then part 2; a null part becomes the text "null" in every
        // URL.
        signKey = AppSession.apiKeyPart1 + AppSession.apiKeyPart2;
    }

    public String getUsersUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.usersPath, signKey); }
    public String getArzUrl() {
        return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.arzPath, signKey);
    }
    public String getTahlilUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.tahlilPath, signKey);  }
    public String getCommentUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.commentPath, signKey); }
    public String getMarketUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.marketPath, signKey); }
    public String getNewsUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.newsPath, signKey); }
    public String getMsgsUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.msgsPath, signKey);  }
    public String getChartUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.chartPath, signKey); }
    public String getTiketUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.tiketPath, signKey); }

    public String getInfoUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.infoPath, signKey); }
    public String getHistoryUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.historyPath, signKey); }
    public String getIndicatorUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.indicatorPath, signKey); }
    public String getAmarUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.amarPath, signKey); }

    public String getSignalUrl() { return QueryUrlBuilder.buildUrl(baseUrl, Endpoints.signalPath, signKey); }

}
