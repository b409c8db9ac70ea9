package im.yixin.tv.yrtc;

import com.netease.nrtc.b.a.a.a;
import com.netease.nrtc.b.a.a.c;
import com.netease.nrtc.capture.f;

import im.yixin.tv.yrtc.stats.YXNetStats;
import im.yixin.tv.yrtc.stats.YXSessionStats;

class RtcEventForwarder implements com.netease.nrtc.b.b {

    public YXRtcCallBack callBack;

    public RtcEventForwarder(YXRtcCallBack callBack) {
        this.callBack = callBack;
    }

    @Override public void a(long sessionId, com.netease.nrtc.b.a.a.b reportData, int resultCode) {
        callBack.onUserLeft(sessionId, resultCode);
    }

        @Override
        public void a(long sessionId, String data) {}

        @Override public void a(boolean success) {
        callBack.onVideoCapturerStarted(success);
    }

        @Override public boolean a(com.netease.nrtc.b.a.a_2 frameBuffer) { return false; }

    @Override public boolean a(f frame, boolean hasTextureData) { return false; }

    @Override public void b() {
        callBack.onCallEstablished();
    }

    @Override public void a() {
        callBack.onVideoCapturerStopped();
    }

    @Override public void b(long interval) {}

    @Override public void a(long sessionId, String mediaServer, String connectId) {
        callBack.onJoinedChannel(sessionId);    // 入会成功
    }

    @Override public void a(c grbStats) {
            callBack.onLeftChannel();
    }

        @Override public void b(c grbStats) {
        callBack.onSessionStats(new YXSessionStats(grbStats));
    }

        @Override public void a(long mediaId, int eventCode, a messageType) {
        this.callBack.onNetworkQuality(mediaId, eventCode, new YXNetStats(messageType));
     }

    @Override public void a(int msg, long[] sessionIds, int[] volumes, int others) {
        callBack.onReportSpeaker(msg, sessionIds, volumes, others);

    }

    @Override public void a(long sessionId) {
        callBack.onUserJoined(sessionId);
    }

    @Override public void a(long sessionId, boolean mute, String data) {
    }

    @Override public void b(long peerId, boolean mute) {
        callBack.onUserMuteVideo(peerId, mute);
    }

    @Override public void a(long peerId, boolean mute) {
        callBack.onUserMuteAudio(peerId, mute);
    }

    @Override public void c(long sessionId, boolean enable) {
        callBack.onUserEnableVideo(sessionId, enable);
    }

    @Override public void d(long sessionId) {
        callBack.onFirstVideoFrameRendered(sessionId);
    }

    @Override public void c(long sessionId) {
        callBack.onFirstVideoFrameAvailable(sessionId);
    }

    @Override public void a(long sessionId, int width, int height, int rotate) {
        callBack.onVideoFrameResolutionChanged(sessionId, width, height, rotate);
    }

    @Override public void a(long sessionId, int fps) {
        callBack.onVideoFpsReported(sessionId, fps);
    }

    @Override public void a(int code, String desc) {
        callBack.onDeviceEvent(code, desc);
    }

    @Override public void a(int level, int errorCode) {
        callBack.onError(level, errorCode);
    }

    @Override
    public void a(String s) {

    }

    @Override public void b(int type) {
        callBack.onAudioDeviceChanged(type);
    }

    @Override public void a(int newNetStatus) {
        callBack.onConnectionTypeChanged(newNetStatus);
    }

    @Override public void c(int type) {}


}
