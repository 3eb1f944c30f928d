// Stand-in for the Tapsell ad SDK, which can't be had here: initialize only records that the
// app started it. It serves no ads.
package ir.tapsell.sdk;

import android.content.Context;

public class Tapsell {

    public static String appKey;

    public static void initialize(Context context, String key) {
        appKey = key;
    }
}
