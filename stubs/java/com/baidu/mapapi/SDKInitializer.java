/*
 * Stand-in for Baidu's map SDK entry point (the SDK is not served). FixPoxApplication calls it
 * before any location work; the stand-in has nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
