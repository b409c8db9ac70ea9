/*
 * Copies traffic, packet-rate, CPU and memory figures out of an NRTC StatsInfo into public fields.
 * The fields are read once, in the constructor, so later changes to the StatsInfo object do not
 * show up here. The source object is also kept, and toString returns its text.
 */
package im.yixin.tv.yrtc.stats;

import com.netease.nrtc.api.capture.data.StatsInfo;

/**
 * 通话质量状态
 */
public class YXSessionStats {
    /**
     * 总下载字节数
     */
    public long rxBytes;
    /**
     * 总上传字节数
     */
    public long txBytes;
    /**
     * 每秒接收视频包数
     */
    public int rxVideoPacketsPerSecond;
    /**
     * 每秒接收音频包数
     */
    public long rxAudioPacketsPerSecond;
    /**
     * 系统CPU占用率
     */
    public int sysCpuRate;
    /**
     * 应用CPU占用率
     */
    public int appCpuRate;
    /**
     * Taken from StatsInfo.appCpuFreq, in the source's units.
     */
    public long appCpuFreq;
    /**
     * 应用内存占用
     */
    public long appMemoryUse;
    /**
     * 系统可用内存
     */
    public long sysMemoryAvailable;

    /**
     * Retained only for toString.
     */
    StatsInfo sessionStats;

    public YXSessionStats(StatsInfo statsInfo) {
        this.sessionStats = statsInfo;

        this.rxBytes = statsInfo.rxBytes;
        this.txBytes = statsInfo.txBytes;
        this.rxVideoPacketsPerSecond = statsInfo.rxVideoPacketsPerSecond;
        this.sysCpuRate = statsInfo.sysCpuRate;
        this.appCpuRate = statsInfo.appCpuRate;
        this.appMemoryUse = statsInfo.appMemoryUse;
        this.sysMemoryAvailable = statsInfo.sysMemoryAvailable;
        this.appCpuFreq = statsInfo.appCpuFreq;
        this.rxAudioPacketsPerSecond = statsInfo.rxAudioPacketsPerSecond;
    }

    @Override
    public String toString() {
        return sessionStats.toString();
    }
}
