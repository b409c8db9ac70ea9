package im.yixin.tv.yrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nrtc.api.a_2;
import com.netease.nrtc.api.d;
import com.netease.nrtc.video.render.IVideoRender;
import im.yixin.tv.yrtc.util.VersionInfo;

import java.util.List;

public class YXRtc {
    private static final String tag = "YXRtc";
    long userId;
    String channelName;
    boolean isCaller;
    int platformType;
    Context context;
    String appKey;
    String secretKey;
    String logDirectory;
    YXRtcCallBack rtcCallBack;
    a_2 nrtc;
    d parameters;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * YXRtc的构造函数
     */
    private YXRtc(Context context, YXRtcCallBack callBack, String appKey, String secretKey, String logDirectory) {
        this(null, context, callBack, appKey, secretKey, logDirectory);
    }

    private YXRtc(a_2 nrtc, Context context, YXRtcCallBack callBack, String appKey, String secretKey) {
        this(nrtc, context, callBack, appKey, secretKey, null);
    }

    private YXRtc(a_2 nrtc, Context context, YXRtcCallBack callBack, String appKey, String secretKey, String logDirectory) {
        this.nrtc = nrtc;
        this.context = context;
        this.rtcCallBack = callBack;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.logDirectory = logDirectory;
        parameters = new d();
    }

    /**
     * check permission before use RTC
     */
    public static List<String> checkPermission(Context context) {
        return a_2.a(context);
    }

    /**
     *  create YXRtc instance return a instance of RTC
     * @param context what application context is
     */
    public static YXRtc create(Context context, String appKey, String secretKey, String logDirectory, YXRtcCallBack callBack) {
        YXRtc ret;
        if (TextUtils.isEmpty(RtcBootstrap.rtcKey)) {
            ret = new YXRtc(context, callBack, appKey, secretKey, logDirectory);
        } else {
            ret = new YXRtc(a_2.a(context, RtcBootstrap.rtcKey, logDirectory, new RtcEventForwarder(callBack)),
                            context, callBack, appKey, secretKey);
        }
        return ret;
    }

    private boolean inited() {
        boolean ret = true;
        if (null == nrtc) {
            ret = false;
            if (null != rtcCallBack) {
                rtcCallBack.onError(3, 13053);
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
        return nrtc.c();
    }

    /**
     * dispose the rtc instance
     */
    public int dispose() {
        handler = null;
        if (null == nrtc) {
            Log.w(tag, "dispose before inited");
            return -1;
        } else {
            return nrtc.a();
        }
    }

    /**
     * enable video function
     */
    public int enableVideo() {
        if (!inited()) {
            return -1;
        }
        nrtc.a(0);
        return nrtc.b();
    }

    /**
     * get parameter by key
     */
    <T> T getParameter(d.a<T> key) {
        if (!inited()) {
            return null;
        }
        return nrtc.a(key);
    }

    /**
     * get parameters by rtcSettings
     */
    d getParameters(d parameters) {
        if (!inited()) {
            return null;
        }
        return nrtc.b(parameters);
    }

    /**
     * init rtc info
     */
    public void initRtc(boolean isCaller, String channelName, long userId, int serverType, int platformType) {
        if (!isCaller && TextUtils.isEmpty(channelName)) {
            Log.w(tag, "not channel creator must has a channelName");
            rtcCallBack.getRtcInfoError(13052);
            return;
        }
        this.userId = userId;
        this.isCaller = isCaller;
        this.channelName = channelName;
        this.platformType = platformType;
        if (null != nrtc && null != rtcCallBack) {
            rtcCallBack.onCreateRtcSuccess();
        }
        RtcBootstrap.init(this, rtcCallBack, appKey, secretKey, serverType);
    }

    /**
     * join channel
     */
    public int joinChannel(String sessionInfo, String sessionModuleName, long uid) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(sessionInfo, sessionModuleName, uid);
    }

    /**
     * leave channel
     */
    public int leaveChannel() {
        if (!inited()) {
            return -1;
        }
        return nrtc.f();
    }

    /**
     * whether local audio stream is muted
     */
    public boolean localAudioStreamMuted() {
        if (!inited()) {
            return false;
        }
        return nrtc.g();
    }

    /**
     * whether local video stream is muted
     */
    public boolean localVideoStreamMuted() {
        if (!inited()) {
            return false;
        }
        return nrtc.i();
    }

    /**
     * use to stop audio upStream
     */
    public int muteLocalAudioStream(boolean disable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(disable);
    }

    /**
     * video upstream control
     */
    public int muteLocalVideoStream(boolean disable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.c(disable);
    }

    /**
     * remote audio stream control
     */
    public int muteRemoteAudioStream(long userID, boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(userID, enable);
    }

    /**
     * video stream control for remote
     */
    public int muteRemoteVideoStream(long userID, boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.b(userID, enable);
    }

    /**
     * audio control for remote
     */
    public boolean remoteAudioStreamMuted(long userId) {
        if (!inited()) {
            return false;
        }
        return nrtc.a(userId);
    }

    /**
     * video control for remote
     */
    public boolean remoteVideoStreamMuted(long userId) {
        if (!inited()) {
            return false;
        }
        return nrtc.b(userId);
    }

    /**
     * multi session
     */
    public void setMultiMode(boolean enable) {
        if (enable) {
            parameters.a(d.r, enable);
            parameters.a(d.q, 0);
            setParameters(parameters);
        }
    }

    <T> void setParameter(d.a<T> key, T parameter) {
        if (!inited()) {
            return;
        }
        nrtc.a(key, parameter);
    }

    void setParameters(d parameters) {
        if (!inited()) {
            return;
        }
        nrtc.a(parameters);
    }

    /**
     * on/off audio play
     */
    public int setSpeaker(boolean enable) {
        if (!inited()) {
            return -1;
        }
        return nrtc.b(enable);
    }

    /**
     * video quality control
     */
    public void setVideoQuality(int quality) {
        if (quality < 0 || quality > 5) {
            quality = 0;
            Log.w(tag, "quality value error " + quality);
        }
        parameters.a(d.n, quality);
        setParameters(parameters);
    }

    /**
     * set params for video
     */
    public int setupLocalVideoRenderer(IVideoRender captureSurface, int zoomLevel, boolean rotate) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(captureSurface, zoomLevel, rotate);
    }

    /**
     * set params for remote video view
     */
    public int setupRemoteVideoRenderer(IVideoRender remoteSurface, long remoteUserID, int zoomLevel, boolean rotate) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(remoteSurface, remoteUserID, zoomLevel, rotate);
    }

    /**
     * 设置本地视频捕获实例
     */
    public int setupVideoCapturer(YXCameraCapture capture) {
        if (!inited()) {
            return -1;
        }
        return nrtc.a(capture.capturer);
    }

    /**
     * is playAudio
     */
    public boolean speakerEnabled() {
        if (!inited()) {
            return false;
        }
        return nrtc.h();
    }

    public int startVideoPreview() {
        if (!inited()) {
            return -1;
        }
        return nrtc.d();
    }

    public int stopVideoPreview() {
        if (!inited()) {
            return -1;
        }
        return nrtc.e();
    }

}
