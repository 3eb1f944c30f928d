package com.telralio.app.Utils;

public class QueryUrlBuilder {
    /**
     * Simple concatenation with no encoding. For example, ("T", "news", "K") gives
     * "T/app/news?key=K".
     */
    public static String buildUrl(String token, String path, String key) {
        return token + RequestManager.appPath + path + PopupHelper.queryStart + PersianNumbers.keyPrefix + key;
    }


}
