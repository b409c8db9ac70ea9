/*
 * Adapts the engine's RtcCallback events to the app's YXRtcCallBack. Most handlers pass their
 * arguments straight to one callback method. The two stats handlers wrap the engine objects in
 * YXSessionStats or YXNetStats, and the remaining handlers return false or do nothing. An instance
 * is created with each RtcClient, both by YXRtc.create and by RtcBootstrap.createEngine, and it
 * calls the callback on whichever thread invokes it.
 */
package im.yixin.tv.yrtc;

import com.netease.nrtc.api.RtcCallback;
import com.netease.nrtc.api.capture.data.MessageType;
import com.netease.nrtc.api.capture.data.ReportData;
import com.netease.nrtc.api.capture.data.StatsInfo;
import com.netease.nrtc.capture.FrameBuffer;
import com.netease.nrtc.capture.VideoFrame;

import im.yixin.tv.yrtc.stats.YXNetStats;
import im.yixin.tv.yrtc.stats.YXSessionStats;

class RtcEventForwarder implements RtcCallback {

    /**
     * The target of all forwarding; if it is null, every forwarding handler throws a
     * NullPointerException.
     */
    public YXRtcCallBack callBack;

    public RtcEventForwarder(YXRtcCallBack callBack) {
        this.callBack = callBack;
    }

    @Override public void onPeerReport(long sessionId, ReportData reportData, int resultCode) {
        // Only the session id and result code are passed on; the report data is dropped.
        callBack.onUserLeft(sessionId, resultCode);
    }

        @Override
        public void onPeerMessage(long sessionId, String data) {}

        @Override public void onSpeakerChanged(boolean success) {
        callBack.onVideoCapturerStarted(success);
    }

        /**
         * Both frame hooks return false and leave the frames untouched.
         */
        @Override public boolean onAudioFrame(FrameBuffer frameBuffer) { return false; }

    @Override public boolean onVideoFrame(VideoFrame frame, boolean hasTextureData) { return false; }

    @Override public void onReady() {
        callBack.onCallEstablished();
    }

    @Override public void onDisconnected() {
        callBack.onVideoCapturerStopped();
    }

    @Override public void onPeerLeft(long interval) {}

    @Override public void onPeerUpdate(long sessionId, String mediaServer, String connectId) {
        callBack.onJoinedChannel(sessionId);    // 入会成功
    }

    @Override public void onLocalStatsUpdate(StatsInfo stats) {
            callBack.onLeftChannel();
    }

        @Override public void onStatsUpdate(StatsInfo stats) {
        // Each stats update is wrapped in a new YXSessionStats.
        callBack.onSessionStats(new YXSessionStats(stats));
    }

        @Override public void onPeerEvent(long mediaId, int eventCode, MessageType messageType) {
        // mediaId and eventCode are passed as the user id and the quality, with the message type
        // wrapped in YXNetStats.
        this.callBack.onNetworkQuality(mediaId, eventCode, new YXNetStats(messageType));
     }

    @Override public void onStatsReport(int msg, long[] sessionIds, int[] volumes, int others) {
        // The id and volume arrays are passed on as the same references the engine supplied.
        callBack.onReportSpeaker(msg, sessionIds, volumes, others);

    }

    @Override public void onPeerJoined(long sessionId) {
        callBack.onUserJoined(sessionId);
    }

    @Override public void onPeerVideoMute(long sessionId, boolean mute, String data) {
    }

    @Override public void onPeerAudioEnabled(long peerId, boolean mute) {
        callBack.onUserMuteVideo(peerId, mute);
    }

    @Override public void onPeerAudioMute(long peerId, boolean mute) {
        callBack.onUserMuteAudio(peerId, mute);
    }

    @Override public void onPeerVideoEnabled(long sessionId, boolean enable) {
        callBack.onUserEnableVideo(sessionId, enable);
    }

    @Override public void onPeerDisconnected(long sessionId) {
        callBack.onFirstVideoFrameRendered(sessionId);
    }

    @Override public void onPeerConnected(long sessionId) {
        callBack.onFirstVideoFrameAvailable(sessionId);
    }

    @Override public void onPeerVideoSize(long sessionId, int width, int height, int rotate) {
        callBack.onVideoFrameResolutionChanged(sessionId, width, height, rotate);
    }

    @Override public void onPeerStateChanged(long sessionId, int fps) {
        callBack.onVideoFpsReported(sessionId, fps);
    }

    @Override public void onErrorMessage(int code, String desc) {
        callBack.onDeviceEvent(code, desc);
    }

    @Override public void onStateChanged(int level, int errorCode) {
        callBack.onError(level, errorCode);
    }

    /**
     * onMessage, onPeerLeft, onPeerMessage, onPeerVideoMute and onError are not forwarded.
     */
    @Override
    public void onMessage(String s) {

    }

    @Override public void onRecordState(int type) {
        callBack.onAudioDeviceChanged(type);
    }

    @Override public void onWarning(int newNetStatus) {
        callBack.onConnectionTypeChanged(newNetStatus);
    }

    @Override public void onError(int type) {}


}
