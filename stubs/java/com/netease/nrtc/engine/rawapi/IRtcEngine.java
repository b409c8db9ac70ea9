/*
 * Stand-in for the RTC SDK's native engine entry points (the SDK version the wrapper was written
 * for is not served): the permission check and the version the stand-in reports.
 */
package com.netease.nrtc.engine.rawapi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class IRtcEngine {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * The call permissions the app has not been granted.
     */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static int versionCode() {
        return 1;
    }

    public static String versionName() {
        return "stand-in";
    }

    public static String buildRevision() {
        return "";
    }

    public static String buildDate() {
        return "";
    }

    public static String buildType() {
        return "stand-in";
    }

    public static String buildHost() {
        return "";
    }

    public static String serverEnv() {
        return "";
    }

    public static String buildBranch() {
        return "";
    }
}
