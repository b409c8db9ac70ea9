/*
 * Holds one snapshot of session statistics as public fields filled by the engine; toString formats
 * every field for logs.
 */
package com.netease.nrtc.api.capture.data;

/**
 * Session statistics: traffic, packet rates, CPU and memory.
 */
public class StatsInfo {
    public long rxBytes;
    public long txBytes;
    public int rxVideoPacketsPerSecond;
    public long rxAudioPacketsPerSecond;
    public int sysCpuRate;
    public int appCpuRate;
    public long appCpuFreq;
    public long appMemoryUse;
    public long sysMemoryAvailable;

    @Override
    public String toString() {
        // Each of the nine fields appears as name=value in declaration order.
        return "StatsInfo{rxBytes=" + rxBytes + ", txBytes=" + txBytes
                + ", rxVideoPacketsPerSecond=" + rxVideoPacketsPerSecond
                + ", rxAudioPacketsPerSecond=" + rxAudioPacketsPerSecond
                + ", sysCpuRate=" + sysCpuRate + ", appCpuRate=" + appCpuRate + ", appCpuFreq=" + appCpuFreq
                + ", appMemoryUse=" + appMemoryUse + ", sysMemoryAvailable=" + sysMemoryAvailable + "}";
    }
}
