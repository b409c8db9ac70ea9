/*
 * Stand-in for the RTC SDK's client (the media engine is not rebuilt; the SDK version the wrapper
 * was written for is not served). It keeps what the wrapper sets and reads back: mutes per uid,
 * speaker, renderers, capture source and options. joinChannel reports the session up through
 * RtcCallback.onReady; leaving and disposing end it, and do no harm a second time. No media flows.
 */
package com.netease.nrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nrtc.api.RtcCallback;
import com.netease.nrtc.api.RtcClient;
import com.netease.nrtc.api.RtcSettings;
import com.netease.nrtc.capture.CaptureSource;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.HashMap;
import java.util.Map;

public class RtcClientImpl extends RtcClient {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_DISPOSED = 2;

    private final Context context;
    private final String appKey;
    private final String logDirectory;
    private final RtcCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RtcParameters options = new RtcParameters();
    private final Map<Long, Boolean> audioMuted = new HashMap<>();
    private final Map<Long, Boolean> videoMuted = new HashMap<>();
    private final Map<Long, IVideoRender> remoteRenders = new HashMap<>();
    private IVideoRender localRender;
    private CaptureSource captureSource;
    private boolean videoCapture;
    private boolean preview;
    // Calls start on the loudspeaker, as the call screen's first label says.
    private boolean speaker = true;
    private boolean recording;
    private int logLevel;
    private int status = STATUS_IDLE;
    private long selfUid;
    private int sessionId;
    private long joinedAt;

    public RtcClientImpl(Context context, String appKey, String logDirectory, RtcCallback callback) {
        this.context = context;
        this.appKey = appKey;
        this.logDirectory = logDirectory;
        this.callback = callback;
        // What the engine reports about the device: no hardware codecs here.
        options.setObject(RtcSettings.videoSupportedHwEncoder.getName(), false);
        options.setObject(RtcSettings.videoSupportedHwDecoder.getName(), false);
    }

    @Override
    public int joinChannel(String token, String channelName, long uid) {
        if (status != STATUS_IDLE) {
            return -1;
        }
        selfUid = uid;
        status = STATUS_CONNECTED;
        sessionId = channelName == null ? 0 : channelName.hashCode();
        joinedAt = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_CONNECTED) {
                    callback.onReady();
                }
            }
        });
        return 0;
    }

    @Override
    public int leaveChannel() {
        if (status == STATUS_CONNECTED) {
            status = STATUS_IDLE;
        }
        return 0;
    }

    @Override
    public int dispose() {
        leaveChannel();
        status = STATUS_DISPOSED;
        return 0;
    }

    @Override
    public boolean isConnected() {
        return status == STATUS_CONNECTED;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int startRecording(String uid, String token, long userIdKey) {
        if (status != STATUS_CONNECTED) {
            return -1;
        }
        recording = true;
        return 0;
    }

    @Override
    public boolean isRecording() {
        return recording && status == STATUS_CONNECTED;
    }

    @Override
    public boolean isLive() {
        return Boolean.TRUE.equals(options.getObject(RtcSettings.sessionLiveMode.getName()));
    }

    @Override
    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int getUserRole() {
        Object role = options.getObject(RtcSettings.sessionMultiModeUserRole.getName());
        return role == null ? 0 : (Integer) role;
    }

    @Override
    public int getCallDuration() {
        return status == STATUS_CONNECTED ? (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000) : 0;
    }

    @Override
    public int enableVideoCapture(boolean enabled) {
        videoCapture = enabled;
        return 0;
    }

    @Override
    public int setCaptureSource(CaptureSource captureSource) {
        this.captureSource = captureSource;
        return 0;
    }

    @Override
    public int setVideoEnabled(boolean enable) {
        videoMuted.put(selfUid, !enable);
        return 0;
    }

    @Override
    public int enableSpeaker(boolean enable) {
        speaker = enable;
        return 0;
    }

    @Override
    public boolean isSpeakerEnabled() {
        return speaker;
    }

    @Override
    public int setLogLevel(int level) {
        logLevel = level;
        return 0;
    }

    @Override
    public int setAudioMute(long uid, boolean mute) {
        audioMuted.put(uid, mute);
        return 0;
    }

    @Override
    public int setRemoteAudioMute(long uid, boolean mute) {
        audioMuted.put(uid, mute);
        return 0;
    }

    @Override
    public boolean isAudioMuted(long uid) {
        return Boolean.TRUE.equals(audioMuted.get(uid));
    }

    @Override
    public int setRemoteVideoMute(long uid, boolean muted) {
        videoMuted.put(uid, muted);
        return 0;
    }

    @Override
    public boolean isVideoMuted(long uid) {
        return Boolean.TRUE.equals(videoMuted.get(uid));
    }

    @Override
    public int setLocalVideoRender(IVideoRender localVideoRender, int index, boolean mirror) {
        localRender = localVideoRender;
        return 0;
    }

    @Override
    public int setRemoteVideoRender(IVideoRender videoRender, long uid, int index, boolean mirror) {
        remoteRenders.put(uid, videoRender);
        return 0;
    }

    @Override
    public int startVideoPreview() {
        preview = true;
        return 0;
    }

    @Override
    public int stopVideoPreview() {
        preview = false;
        return 0;
    }

    @Override
    public <T> void setRtcOption(RtcSettings.Key<T> key, T val) {
        options.setObject(key.getName(), val);
    }

    @Override
    public <T> T getRtcOption(RtcSettings.Key<T> key) {
        return (T) options.getObject(key.getName());
    }

    @Override
    public int getMaxBitrate() {
        Object bitrate = options.getObject(RtcSettings.videoMaxBitrate.getName());
        return bitrate == null ? 0 : (Integer) bitrate;
    }

    @Override
    public int getNetworkQuality() {
        return 0;
    }

    @Override
    public void applySettings(RtcSettings settings) {
        RtcParameters params = settings.getParameters();
        for (String key : params.keys()) {
            options.setObject(key, params.getObject(key));
        }
    }

    /**
     * A new settings object holding every value the engine has, the asked-for ones among them.
     */
    @Override
    public RtcSettings copySettings(RtcSettings settings) {
        RtcSettings copy = new RtcSettings();
        copy.setParameters(options);
        return copy;
    }
}
