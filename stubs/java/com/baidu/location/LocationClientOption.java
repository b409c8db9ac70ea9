/*
 * Stand-in for Baidu's location options (the SDK is not served): how often to locate, and whether
 * GPS may be used.
 */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean openGps;

    /**
     * Milliseconds between two fixes; below 1000 the client locates once per start.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
