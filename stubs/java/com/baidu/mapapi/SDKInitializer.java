/*
 * Stand-in for Baidu's map SDK entry point (the SDK is not served). FixPoxApplication calls it
 * before any location work; the stand-in only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
