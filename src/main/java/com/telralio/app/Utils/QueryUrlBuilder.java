package com.telralio.app.Utils;

public class QueryUrlBuilder {
    /**
     * Simple concatenation with no encoding. For example, ("B", "news", "K") gives
     * "B/app/news?key=K".
     */
    public static String buildUrl(String baseUrl, String path, String key) {
        return baseUrl + RequestManager.appPath + path + PopupHelper.queryStart + PersianNumbers.keyPrefix + key;
    }


}
