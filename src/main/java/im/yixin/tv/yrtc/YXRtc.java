/*
 * Public entry point for a video call. create builds an instance, initRtc fetches a token and an
 * engine through RtcBootstrap, and the remaining methods drive the wrapped RtcClient. The engine
 * exists straight away only when an rtcKey from an earlier token fetch is held; otherwise nrtc
 * stays null until RtcBootstrap creates it on the main thread. Most engine calls go through
 * inited(), which reports an error and makes the call return -1, false or null while there is no
 * engine. RtcBootstrap posts engine creation and result callbacks to the main-looper handler.
 */
package im.yixin.tv.yrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nrtc.api.RtcClient;
import com.netease.nrtc.api.RtcSettings;
import com.netease.nrtc.video.render.IVideoRender;
import im.yixin.tv.yrtc.config.YXRtcConstants;
import im.yixin.tv.yrtc.util.VersionInfo;

import java.util.List;

public class YXRtc {
    private static final String tag = "YXRtc";
    /**
     * userId, channelName, isCaller and platformType are set by initRtc and read by RtcBootstrap
     * when it builds the token request; userId also identifies the local stream in the local mute
     * calls.
     */
    long userId;
    String channelName;
    boolean isCaller;
    int platformType;
    Context context;
    String appKey;
    String secretKey;
    String logDirectory;
    YXRtcCallBack rtcCallBack;
    RtcClient nrtc;
    /**
     * Settings accumulated by setMultiMode and setVideoQuality; each call reapplies the whole
     * object, so earlier values are sent again.
     */
    RtcSettings parameters;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * YXRtc的构造函数
     */
    private YXRtc(Context context, YXRtcCallBack callBack, String appKey, String secretKey, String logDirectory) {
        // No engine yet; RtcBootstrap fills nrtc later.
        this(null, context, callBack, appKey, secretKey, logDirectory);
    }

    private YXRtc(RtcClient nrtc, Context context, YXRtcCallBack callBack, String appKey, String secretKey) {
        // Used when the engine is already built, so the log directory is not kept.
        this(nrtc, context, callBack, appKey, secretKey, null);
    }

    private YXRtc(RtcClient nrtc, Context context, YXRtcCallBack callBack, String appKey, String secretKey, String logDirectory) {
        this.nrtc = nrtc;
        this.context = context;
        this.rtcCallBack = callBack;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.logDirectory = logDirectory;
        parameters = new RtcSettings();
    }

    /**
     * check permission before use RTC
     */
    public static List<String> checkPermission(Context context) {
        return RtcClient.checkPermissions(context);
    }

    /**
     *  create YXRtc instance return a instance of RTC
     * @param context what application context is
     */
    public static YXRtc create(Context context, String appKey, String secretKey, String logDirectory, YXRtcCallBack callBack) {
        YXRtc ret;
        // A key left by an earlier token fetch lets the engine be built at once; without one,
        // creation waits for initRtc.
        if (TextUtils.isEmpty(RtcBootstrap.rtcKey)) {
            ret = new YXRtc(context, callBack, appKey, secretKey, logDirectory);
        } else {
            ret = new YXRtc(RtcClient.create(context, RtcBootstrap.rtcKey, logDirectory, new RtcEventForwarder(callBack)),
                            context, callBack, appKey, secretKey);
        }
        return ret;
    }

    private boolean inited() {
        boolean ret = true;
        if (null == nrtc) {
            ret = false;
            // Reported as level 3 with NRTC_USEAGE_BEFORE_INITED; with no callback, the return
            // value is the only sign of failure.
            if (null != rtcCallBack) {
                rtcCallBack.onError(3, YXRtcConstants.ErrorCode.NRTC_USEAGE_BEFORE_INITED);
            }
        }
        return ret;
    }

    /**
     *  get sdk version
     */
    public static String version() {
        return VersionInfo.versionName;
    }

    //-----------------------------------------------------------------
    // busy method
    //-----------------------------------------------------------------

    /**
     * disable video function
     */
    public int disableVideo() {
        if (!inited()) {
            return -1;
        }
        return nrtc.enableVideoCapture(false);
    }

    /**
     * dispose the rtc instance
     */
    public int dispose() {
        // The handler is cleared even when there is no engine.
        handler = null;
        if (null == nrtc) {
            Log.w(tag, "dispose before inited");
            return -1;
        } else {
            return nrtc.dispose();
        }
    }

    /**
     * enable video function
     */
    public int enableVideo() {
        if (!inited()) {
            return -1;
        }
        nrtc.setLogLevel(0);
        return nrtc.enableVideoCapture(true);
    }

    /**
     * get parameter by key
     */
    <T> T getParameter(RtcSettings.Key<T> key) {
        if (!inited()) {
            return null;
        }
        return nrtc.getRtcOption(key);
    }

    /**
     * get parameters by rtcSettings
     */
    RtcSettings getParameters(RtcSettings parameters) {
        if (!inited()) {
            return null;
        }
        // RtcBootstrap passes in an object holding only the keys it wants read back, such as the
        // hardware codec flags.
        return nrtc.copySettings(parameters);
    }

    /**
     * init rtc info
     */
    public void initRtc(boolean isCaller, String channelName, long userId, int serverType, int platformType) {
        // A callee must name the channel to join; this error goes straight to getRtcInfoError on
        // the calling thread.
        if (!isCaller && TextUtils.isEmpty(channelName)) {
            Log.w(tag, "not channel creator must has a channelName");
            rtcCallBack.getRtcInfoError(YXRtcConstants.ErrorCode.NRTC_INIT_ERROR);
            return;
        }
        this.userId = userId;
        this.isCaller = isCaller;
        this.channelName = channelName;
        this.platformType = platformType;
        // If create already built an engine, success is reported at once.
        if (null != nrtc && null != rtcCallBack) {
            rtcCallBack.onCreateRtcSuccess();
        }
        // The fields are set first because the token request, built on a background thread, reads
        // them.
        RtcBootstrap.init(this, rtcCallBack, appKey, secretKey, serverType);
    }

    /**
     * join channel
     */
    public int joinChannel(String token, String channelName, long uid) {
        if (!inited()) {
            return -1;
        }
        return nrtc.joinChannel(token, channelName, uid);
    }

    /**
     * leave channel
     */
    public int leaveChannel() {
        if (!inited()) {
            return -1;
        }
        return nrtc.leaveChannel();
    }

    /**
     * whether local audio stream is muted
     */
    public boolean localAudioStreamMuted() {
        if (!inited()) {
            return false;
        }
        // Local state is looked up by the userId given to initRtc.
        return nrtc.isAudioMuted(userId);
    }

    /**
     * whether local video stream is muted
     */
    public boolean localVideoStreamMuted() {
        if (!inited()) {
            return false;
        }
        return nrtc.isVideoMuted(userId);
    }

    /**
     * use to stop audio upStream
     */
    public int muteLocalAudioStream(boolean disable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.setAudioMute(userId, disable);
    }

    /**
     * video upstream control
     */
    public int muteLocalVideoStream(boolean disable) {
        if (!inited()) {
            return -1;
        }
        // The flag is inverted: disable true turns video off.
        return nrtc.setVideoEnabled(!disable);
    }

    /**
     * remote audio stream control
     */
    public int muteRemoteAudioStream(long userID, boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.setRemoteAudioMute(userID, enable);
    }

    /**
     * video stream control for remote
     */
    public int muteRemoteVideoStream(long userID, boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.setRemoteVideoMute(userID, enable);
    }

    /**
     * audio control for remote
     */
    public boolean remoteAudioStreamMuted(long userId) {
        if (!inited()) {
            return false;
        }
        return nrtc.isAudioMuted(userId);
    }

    /**
     * video control for remote
     */
    public boolean remoteVideoStreamMuted(long userId) {
        if (!inited()) {
            return false;
        }
        return nrtc.isVideoMuted(userId);
    }

    /**
     * multi session
     */
    public void setMultiMode(boolean enable) {
        // Only enabling is handled; false leaves both the stored settings and the engine
        // unchanged. User role 0 is set alongside.
        if (enable) {
            parameters.setValue(RtcSettings.sessionMultiMode, enable);
            parameters.setValue(RtcSettings.sessionMultiModeUserRole, 0);
            setParameters(parameters);
        }
    }

    <T> void setParameter(RtcSettings.Key<T> key, T parameter) {
        if (!inited()) {
            return;
        }
        nrtc.setRtcOption(key, parameter);
    }

    void setParameters(RtcSettings parameters) {
        if (!inited()) {
            return;
        }
        nrtc.applySettings(parameters);
    }

    /**
     * on/off audio play
     */
    public int setSpeaker(boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.enableSpeaker(enable);
    }

    /**
     * video quality control
     */
    public void setVideoQuality(int quality) {
        // Values outside 0 to 5 fall back to the default; for example, 7 logs a warning and
        // applies QUALITY_DEFAULT.
        if (quality < 0 || quality > 5) {
            Log.w(tag, "quality value error " + quality);
            quality = YXRtcConstants.VideoQuality.QUALITY_DEFAULT;
        }
        // Stored even without an engine; setParameters then returns early, and the value is sent
        // again with the next settings call.
        parameters.setValue(RtcSettings.videoQuality, quality);
        setParameters(parameters);
    }

    /**
     * set params for video
     */
    public int setupLocalVideoRenderer(IVideoRender captureSurface, int zoomLevel, boolean rotate) {
        if (!inited()) {
            return -1;
        }
        return nrtc.setLocalVideoRender(captureSurface, zoomLevel, rotate);
    }

    /**
     * set params for remote video view
     */
    public int setupRemoteVideoRenderer(IVideoRender remoteSurface, long remoteUserID, int zoomLevel, boolean rotate) {
        if (!inited()) {
            return -1;
        }
        return nrtc.setRemoteVideoRender(remoteSurface, remoteUserID, zoomLevel, rotate);
    }

    /**
     * 设置本地视频捕获实例
     */
    public int setupVideoCapturer(YXCameraCapture capture) {
        if (!inited()) {
            return -1;
        }
        // Hands the wrapped CameraSource to the engine.
        return nrtc.setCaptureSource(capture.capturer);
    }

    /**
     * is playAudio
     */
    public boolean speakerEnabled() {
        if (!inited()) {
            return false;
        }
        return nrtc.isSpeakerEnabled();
    }

    public int startVideoPreview() {
        if (!inited()) {
            return -1;
        }
        return nrtc.startVideoPreview();
    }

    public int stopVideoPreview() {
        if (!inited()) {
            return -1;
        }
        return nrtc.stopVideoPreview();
    }

}
