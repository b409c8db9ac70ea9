package com.netease.nrtc.api.capture.data;

/**
 * A user's network quality report: round trip time and loss rates.
 */
public class MessageType {
    public int rtt;
    public int audioLossRate;
    public int videoLossRate;

    @Override
    public String toString() {
        return "MessageType{rtt=" + rtt + ", audioLossRate=" + audioLossRate + ", videoLossRate=" + videoLossRate + "}";
    }
}
