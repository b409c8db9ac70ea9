/*
 * Copies round-trip time and audio and video loss rates out of an NRTC MessageType into public
 * fields.
 */
package im.yixin.tv.yrtc.stats;

import com.netease.nrtc.api.capture.data.MessageType;

/**
 * 网络状态
 */
public class YXNetStats {
    /**
     * 往返时延
     */
    public int rtt;
    /**
     * 音频丢包率
     */
    public int audioLostRate;
    /**
     * 视频丢包率
     */
    public int videoLostRate;

    /**
     * Kept so toString can report every field of the source.
     */
    MessageType stats;

    public YXNetStats(MessageType messageType){
        this.stats = messageType;

        this.rtt = messageType.rtt;
        this.audioLostRate = messageType.audioLossRate;
        this.videoLostRate = messageType.videoLossRate;
    }

    @Override
    public String toString() {
        return stats.toString();
    }
}
