/*
 * Listener the app implements to follow a call. RtcBootstrap and YXRtc report engine creation and
 * the token result, and RtcEventForwarder maps the engine's events onto the other methods.
 */
package im.yixin.tv.yrtc;

import im.yixin.tv.yrtc.stats.YXNetStats;
import im.yixin.tv.yrtc.stats.YXSessionStats;

public interface YXRtcCallBack {
    void onJoinedChannel(final long sessionId);

    /**
     * YXRtc also calls this with level 3 when an engine call is made before the engine exists.
     */
    void onError(int level, int errorCode);

    void onLeftChannel();

    void onCreateRtcSuccess();

    void onUserJoined(final long memberId);

    void onUserLeft(final long memberId, final int reason);

    void onUserMuteVideo(final long memberId, final boolean on);

    void onUserMuteAudio(final long memberId, final boolean on);

    void onFirstVideoFrameRendered(final long memberId);

    void onFirstVideoFrameAvailable(final long memberId);

    void onVideoFrameResolutionChanged(final long memberId, final int width, final int height, final int rotate);

    void onVideoFpsReported(final long memberId, final int fps);

    void onUserEnableVideo(final long memberId, final boolean enable);

    void onDeviceEvent(int code, String desc);  // 设备事件回调

    void onAudioDeviceChanged(final int devices);

    void onConnectionTypeChanged(final int newConnectionType);

    void onCallEstablished();   // 通话开始

    void onSessionStats(final YXSessionStats sessionStats);

    void onVideoCapturerStarted(final boolean success);

    void onVideoCapturerStopped();

    void onReportSpeaker(int mixedAudioLevel, long[] speakers, int[] levels, int oneLevel);

    void onNetworkQuality(long userID, int quality, final YXNetStats videoStats);

    /**
     * Receives the token and the server's channel name, after the engine exists and the default
     * settings are applied.
     */
    void getRtcInfo(String token, String channelName);

    /**
     * Receives codes from initRtc, from failed or rejected token requests, and from a failed
     * engine creation.
     */
    void getRtcInfoError(final int errorCode);
}
