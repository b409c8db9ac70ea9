/*
 * Declares the events an RTC client reports to the application: session readiness and
 * disconnection, errors and warnings, peers joining, leaving and changing state, peer audio and
 * video state, recording and speaker changes, raw audio and video frames, and statistics.
 * Implementations receive every event through this single interface.
 */
package com.netease.nrtc.api;

import com.netease.nrtc.capture.FrameBuffer;
import com.netease.nrtc.capture.VideoFrame;
import com.netease.nrtc.api.capture.data.MessageType;
import com.netease.nrtc.api.capture.data.ReportData;
import com.netease.nrtc.api.capture.data.StatsInfo;

/**
 * 音视频通话事件回调函数
 */
public interface RtcCallback {
    /**
     * 会话已成功建立
     */
    void onReady();

    /**
     * 遇到错误时回调
     */
    void onError(int code);


    void onErrorMessage(int code, String eInfo);
    /**
     * 其他用户加入
     *
     * @param userId 其他用户id
     */
    void onPeerJoined(long userId);

    /**
     * 其他用户离开
     *
     * @param userId 其他用户id
     */
    void onPeerLeft(long userId);

    void onPeerConnected(long userId);

    void onPeerDisconnected(long userId);

    /**
     * 会话断开
     */
    void onDisconnected();

    /**
     * Both the previous and the new state code are passed, so a listener can react to a specific
     * transition instead of only the current state.
     */
    void onStateChanged(int oldState, int newState);

    void onPeerMessage(long peerId, String message);

    void onPeerUpdate(long peerId,String mode, String value);

    void onPeerReport(long peerId, ReportData data, int audioState);

    void onPeerAudioMute(long peerId, boolean muted);

    void onPeerAudioEnabled(long peerId, boolean enabled);

    void onPeerVideoEnabled(long peerId, boolean enabled);

    void onPeerVideoMute(long peerId, boolean muted, String reason);

    void onPeerStateChanged(long peerId, int state);

    void onPeerEvent(long peerId, int event, MessageType extra);

    void onPeerVideoSize(long peerId, int width, int height, int rotate);
    void onRecordState(int code);
    void onWarning(int code);
    void onSpeakerChanged(boolean speakerEnabled);

    void onMessage(String message);

    /**
     * The frame's bytes are the region of frame.buffer that starts at offset and runs for length
     * bytes.
     */
    boolean onAudioFrame(FrameBuffer frame);

    /**
     * The mirror flag comes with a frame that holds both data and dataMirror arrays.
     */
    boolean onVideoFrame(VideoFrame frame, boolean mirror);

    void onStatsUpdate(StatsInfo info);

    void onLocalStatsUpdate(StatsInfo info);

    void onStatsReport(int count, long[] peerIds, int[] values, int total);

}
