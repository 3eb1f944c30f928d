/*
 * Initializes the Tapsell SDK once when the app process starts, before any activity runs.
 */
package com.telralio.app.Utils;

import android.app.Application;

import ir.tapsell.sdk.Tapsell;

public class TapsellApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");
    }
}
