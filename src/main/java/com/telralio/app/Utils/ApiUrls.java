package com.telralio.app.Utils;

/**
 * Builds one request URL per endpoint, using the token as the URL prefix and signKey as the key
 * parameter.
 */
public class ApiUrls {

    String token, signKey;
    public static String secretKey = "YOUR_SECRET_KEY";

    public ApiUrls(String token) {
        this.token = token;
        // The key is read once here; later changes to the AppSession parts do not reach this
        // instance.
        signKey = AppSession.apiKeyPart1 + AppSession.apiKeyPart2;
    }

    public String getUsersUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.usersPath, signKey); }
    public String getArzUrl() {
        return QueryUrlBuilder.buildUrl(token, Endpoints.arzPath, signKey);
    }
    public String getTahlilUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.tahlilPath, signKey);  }
    public String getCommentUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.commentPath, signKey); }
    public String getMarketUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.marketPath, signKey); }
    public String getNewsUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.newsPath, signKey); }
    public String getMsgsUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.msgsPath, signKey);  }
    public String getChartUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.chartPath, signKey); }
    public String getTiketUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.tiketPath, signKey); }

    public String getInfoUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.infoPath, signKey); }
    public String getHistoryUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.historyPath, signKey); }
    public String getIndicatorUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.indicatorPath, signKey); }
    public String getAmarUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.amarPath, signKey); }

    public String getSignalUrl() { return QueryUrlBuilder.buildUrl(token, Endpoints.signalPath, signKey); }

}
