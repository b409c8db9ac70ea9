/*
 * Bootstraps an RTC session for YXRtc. It settles on the internal or public network, either as
 * given by the caller or through a timed ping race, and picks a channel-info server. It then posts
 * a signed request to a token server and, on success, builds the RtcClient and applies default
 * settings. Credentials, serverType, rtcKey, channelInfoUrl and two cached server lists are
 * static, so every YXRtc instance shares them. init must run first, because the HTTP helpers read
 * appKey and secretKey from those statics. Network work runs on new threads, while engine creation
 * and each fetchToken result are posted to the instance's main-thread handler.
 */
package im.yixin.tv.yrtc;

import android.text.TextUtils;

import com.netease.nrtc.api.RtcClient;
import com.netease.nrtc.api.RtcSettings;
import im.yixin.tv.yrtc.config.YXRtcConstants;
import im.yixin.tv.yrtc.util.Checksum;
import im.yixin.tv.yrtc.util.JsonUtil;
import im.yixin.tv.yrtc.util.PingTester;
import im.yixin.tv.yrtc.util.VersionInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class RtcBootstrap {
    private static String appKey;
    private static String secretKey;
    /**
     * Public so YXRtc.create can build an engine at once when a key is already held; while it is
     * empty, token requests also carry rtc=true.
     */
    public static String rtcKey;    // key for creating the rtc client, returned by the token server
    /**
     * Full getChannelInfos URL chosen by selectChannelInfoServer; it is pushed to the engine under
     * key_session_private_server, either at once or when createEngine builds the engine.
     */
    private static String channelInfoUrl;
    /**
     * Cached server bases for each network; fetchServerList replaces them and
     * selectChannelInfoServer reads the first entry, both holding the class lock.
     */
    private static List<String> intServerList = new ArrayList<>();
    private static List<String> pubServerList = new ArrayList<>();
    private static int serverType;// 1-内网 2-外网
    // detect whether the internal or the public network is reachable
    static final int detectServerType() {
        // A known type, whether passed to init or detected earlier, returns at once; detection
        // only runs while serverType is still unknown.
        if (serverType != YXRtcConstants.NetworkType.UNKNOW_NETWORK) return serverType;
        final Object lock = new Object();
        // A single-slot array lets the anonymous threads write the result; the first host with
        // zero packet loss claims it, and a later one sees it already set.
        final int[] detected = {YXRtcConstants.NetworkType.UNKNOW_NETWORK};
        new Thread(new Runnable() {
            @Override public void run() {
                int packet = PingTester.getPacketLoss("link-int.example");
                if (packet == 0) {
                    synchronized (lock) {
                        if (detected[0] == YXRtcConstants.NetworkType.UNKNOW_NETWORK) detected[0] = YXRtcConstants.NetworkType.PRIVATE_NETWORK;
                        lock.notify();
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override public void run() {
                int packet = PingTester.getPacketLoss("link-pub.example");
                if (packet == 0) {
                    synchronized (lock) {
                        if (detected[0] == YXRtcConstants.NetworkType.UNKNOW_NETWORK) detected[0] = YXRtcConstants.NetworkType.PUBLIC_NETWORK;
                        lock.notify();
                    }
                }
            }
        }).start();
        synchronized (lock) {
            try {
                // Waiting only while the result is still unknown avoids sleeping the full second
                // when a ping already notified before this thread took the lock. If neither host
                // answers within 1000 ms, serverType stays unknown and the URL choices below take
                // their internal-network branches.
                if (detected[0] == YXRtcConstants.NetworkType.UNKNOW_NETWORK) lock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // a ping that answers after this point no longer changes the network
            serverType = detected[0];
        }
        return serverType;
    }

    public static String readStreamToString(InputStream in) throws IOException {
        // A null stream yields an empty string rather than an exception.
        if (null == in) return "";
        String response = "";
        BufferedInputStream bufIn = null;
        try {
            bufIn = new BufferedInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size = 0;
            // read returns -1 at end of stream; the bytes are decoded by
            // ByteArrayOutputStream.toString with the platform default charset.
            while ((size = bufIn.read(temp)) >= 0) {
                out.write(temp, 0, size);
            }
            response = out.toString();
        } finally {
            // Closing the buffered wrapper also closes the stream that was passed in.
            if (null != bufIn) bufIn.close();
        }
        return response;
    }
    private static String randomNonce(Random rand) {
        // The nonce is 64 to 127 characters long; for example, nextInt returning 10 gives 74
        // characters.
        int length = 64 + rand.nextInt(64);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            sb.append((char) ('A' + rand.nextInt(27)));
        }
        return sb.toString();
    }
    public static void fetchServerList(final YXRtc rtcInfo) {
        new Thread(new Runnable() {
            @Override public void run() {
                String url = "";
                if (serverType == YXRtcConstants.NetworkType.PUBLIC_NETWORK) {
                    url = "https://proxy-pub.example/lbs/itv-pub-new.jsp";
                }else {
                    url = "https://proxy-int.example/lbs/itv-int-new.jsp";
                }
                // A null rtcInfo sends a POST with auth headers but no body.
                String response = postRequest(null, url, rtcInfo.platformType);
                // An empty or failed response leaves the cached list untouched, so the fixed
                // fallback base keeps being used.
                if (TextUtils.isEmpty(response)) return;
                JSONArray serverArray = JsonUtil.getJsonArrayFromString(response, "nrtc");
                if (serverArray == null || serverArray.length() == 0) return;
                List<String> servers = new ArrayList<>();
                for (int i = 0; i < serverArray.length(); i++) {
                    String server = serverArray.optString(i);
                    // Blank entries are dropped; for example, ["s1", ""] stores one server.
                    if (!TextUtils.isEmpty(server)) servers.add(server);
                }
                // Uses the same monitor as the static synchronized selectChannelInfoServer, so a
                // reader never sees a half-replaced list.
                synchronized (RtcBootstrap.class) {
                    if (serverType == YXRtcConstants.NetworkType.PUBLIC_NETWORK) {
                        pubServerList.clear();
                        pubServerList.addAll(servers);
                    }else {
                        intServerList.clear();
                        intServerList.addAll(servers);
                    }
                }
            }
        }).start();
    }
    public static void init(final YXRtc rtcInfo, final YXRtcCallBack callBack, String appKey, String secretKey, int serverType) {
        // The statics are written before any request starts, since setAuthHeaders reads appKey and
        // secretKey and the URL choices read serverType.
        RtcBootstrap.appKey = appKey;
        RtcBootstrap.secretKey = secretKey;
        RtcBootstrap.serverType = serverType;
        // Runs on the calling thread and may block for about a second on network detection. It
        // must come before fetchToken so that channelInfoUrl is set by the time createEngine
        // applies it.
        selectChannelInfoServer(rtcInfo);   // 获取
        fetchToken(rtcInfo, callBack);
    }
    private static void setAuthHeaders(HttpURLConnection conn, int platformType) {
        conn.setRequestProperty("AppKey", appKey);
        Random rand = new SecureRandom();
        // CurTime is in whole seconds; each request gets a fresh nonce and a checksum over
        // secretKey, nonce and time.
        long curTime = System.currentTimeMillis() / 1000L;
        String nonce = randomNonce(rand);
        conn.setRequestProperty("Nonce", nonce);
        conn.setRequestProperty("CurTime", curTime + "");
        conn.setRequestProperty("CheckSum", Checksum.calculate(secretKey, nonce, curTime + ""));
        conn.setRequestProperty("YxVersion", VersionInfo.versionCode + "");
        // ITV platforms report client type 1, all others 2.
        conn.setRequestProperty("YxClientType", platformType == YXRtcConstants.OSCategory.ITV ? "1" : "2");
    }
    private static String postRequest(YXRtc rtcInfo, String urlString, int platformType) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            setAuthHeaders(conn, platformType);
            // Only token requests carry a body. For example, userId 42 with no rtcKey yet, joining
            // channel "room 1" as callee, sends userId=42&rtc=true&cn=room+1; a caller omits cn.
            if (null != rtcInfo) {  // is has message body
                conn.setDoOutput(true);
                StringBuilder sb = new StringBuilder();
                sb.append("userId=" + rtcInfo.userId);
                if (TextUtils.isEmpty(rtcKey)) sb.append("&rtc=true");
                if (!rtcInfo.isCaller) sb.append("&cn=" + URLEncoder.encode(rtcInfo.channelName, "UTF-8"));
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(sb.length()));
                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                writer.write(sb.toString().getBytes());
                writer.close();
            }

            BufferedInputStream bufIn = new BufferedInputStream(conn.getInputStream());

            // A non-200 status or any exception yields null, which callers treat like an empty
            // response; once opened, the connection is disconnected in finally.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                bufIn.close();
                return null;
            }
            return readStreamToString(bufIn);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != conn) conn.disconnect();
        }
        return null;
    }
    private static void fetchToken(final YXRtc rtcInfo, final YXRtcCallBack callBack) {
        new Thread(new Runnable() {
            @Override public void run() {
                String url = "";
                if (serverType == YXRtcConstants.NetworkType.PUBLIC_NETWORK) {
                    url = "https://proxy-pub.example/tv/token/get";
                }else {
                    url = "https://proxy-int.example/tv/token/get";
                }
                // Runs on its own thread; each outcome reaches the callback through
                // rtcInfo.handler on the main thread.
                String response = postRequest(rtcInfo, url, rtcInfo.platformType);
                if (TextUtils.isEmpty(response)) {
                    postError(rtcInfo, callBack, YXRtcConstants.ErrorCode.HTTP_RESPONSE_FAIL);
                    return;
                }
                JSONObject obj = JsonUtil.parseJson(response);

                // A response without a code field counts as success, since the default is 200.
                int code = JsonUtil.getInt(obj, "code", 200);
                if (code != 200) {
                    // For example, code 402 becomes ILLEGAL_USER.
                    postError(rtcInfo, callBack, mapErrorCode(code));
                    return;
                }

                final String token = JsonUtil.getString(obj, "token");
                if (TextUtils.isEmpty(token)) {
                    postError(rtcInfo, callBack, YXRtcConstants.ErrorCode.TOKEN_NULL);
                    return;
                }
                final String cn = JsonUtil.getString(obj, "cn");
                // Stored statically, so later YXRtc.create calls can build an engine at once and
                // later token requests omit rtc=true.
                rtcKey = JsonUtil.getString(obj, "rtcKey");
                // createEngine posts its work to the same handler first, so the engine exists
                // before the check below runs. If the response had no rtcKey, nothing is posted
                // and nrtc stays as it was.
                createEngine(rtcInfo, callBack);
                rtcInfo.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rtcInfo.nrtc == null)  {
                            // 创建RTC失败
                            callBack.getRtcInfoError(YXRtcConstants.ErrorCode.NRTC_INIT_ERROR);
                            return;
                        }
                        // Defaults are applied only after the engine exists and before the app
                        // receives the token.
                        configureParameters(rtcInfo);
                        callBack.getRtcInfo(token, cn);
                    }
                });
            }
        }).start();
    }
    private static void postError(final YXRtc rtcInfo, final YXRtcCallBack callBack, final int errorCode) {
        // Error callbacks reach the main thread the same way as the success path.
        rtcInfo.handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.getRtcInfoError(errorCode);
            }
        });
    }
    // maps the token server's error code to the sdk's error code
    private static int  mapErrorCode(int code) {
        // Unlisted codes, for example 500, fall back to HTTP_RESPONSE_FAIL.
        switch (code) {
            case 401:
                return YXRtcConstants.ErrorCode.UNAUTHORIZED;
            case 402:
                return YXRtcConstants.ErrorCode.ILLEGAL_USER;
            case 403:
                return YXRtcConstants.ErrorCode.INVALID_VERSION;
            case 414:
                return YXRtcConstants.ErrorCode.NRTC_INIT_WRONG_PARAMETER;
            default:
                return YXRtcConstants.ErrorCode.HTTP_RESPONSE_FAIL;
        }
    }

    private static void configureParameters(YXRtc rtcInfo) {
        // Starts from a settings object returned by the engine and clears it, so only the values
        // set below are applied.
        RtcSettings originalSettings = rtcInfo.getParameters(new RtcSettings());
        originalSettings.clear();

        // Hardware codec support is queried first. Hardware mode is requested only for the
        // directions the device reports; otherwise no codec mode key is sent and the engine keeps
        // its own mode.
        RtcSettings queryCodecFlag = new RtcSettings();
        queryCodecFlag.withKey(RtcSettings.videoSupportedHwEncoder);
        queryCodecFlag.withKey(RtcSettings.videoSupportedHwDecoder);
        queryCodecFlag = rtcInfo.getParameters(queryCodecFlag);
        if (queryCodecFlag.getBoolean(RtcSettings.videoSupportedHwEncoder)) {
            originalSettings.setValue(RtcSettings.videoEncoderMode, "media_codec_hardware");
        }
        if (queryCodecFlag.getBoolean(RtcSettings.videoSupportedHwDecoder)) {
            originalSettings.setValue(RtcSettings.videoDecoderMode, "media_codec_hardware");
        }

        // default session settings
        originalSettings.setValue(RtcSettings.audioReportSpeaker, true);
        originalSettings.setValue(RtcSettings.videoFpsReported, false);
        originalSettings.setValue(RtcSettings.videoDefaultFrontCamera, true);
        originalSettings.setValue(RtcSettings.audioCallProximity, true);
        originalSettings.setValue(RtcSettings.videoFixedCropRatio,1);
        originalSettings.setValue(RtcSettings.videoRotateInRendering,true);
        originalSettings.setValue(RtcSettings.audioHowlingSuppress, false);
        originalSettings.setValue(RtcSettings.audioHighQuality, true);
        // All values go to the engine in a single applySettings call.
        rtcInfo.setParameters(originalSettings);
    }
    private static void createEngine(final YXRtc rtcInfo, final YXRtcCallBack callBack) {
        // Without a key from the token server, no engine is created here.
        if (TextUtils.isEmpty(rtcKey)) return;
        rtcInfo.handler.post(new Runnable() {
            @Override public void run() {
                // Runs on the main thread; the new engine's events reach callBack through
                // RtcEventForwarder.
                rtcInfo.nrtc = RtcClient.create(rtcInfo.context, rtcKey, rtcInfo.logDirectory, new RtcEventForwarder(callBack));
                RtcSettings.Key privateServerKey = RtcSettings.Key.ofName("key_session_private_server");
                // Applies the channel-info URL chosen earlier by selectChannelInfoServer during
                // init.
                rtcInfo.setParameter(privateServerKey, channelInfoUrl);
                callBack.onCreateRtcSuccess();
            }
        });
    }
    private static synchronized void selectChannelInfoServer(final YXRtc rtcInfo) {
        RtcSettings.Key privateServerKey = RtcSettings.Key.ofName("key_session_private_server");

        String serverUrl = "";
        detectServerType();
        // With no cached servers, a fixed fallback base is used now and fetchServerList fills the
        // cache in the background for later calls; otherwise the first cached server is used.
        if (serverType == YXRtcConstants.NetworkType.PUBLIC_NETWORK) {
            if (pubServerList.size() == 0) {
                serverUrl = "http://proxy-pub.example";
                fetchServerList(rtcInfo);
            }else {
                serverUrl = pubServerList.get(0);
            }
        }else {
            if (intServerList.size() == 0) {
                serverUrl = "http://proxy-int.example";
                fetchServerList(rtcInfo);
            }else {
                serverUrl = intServerList.get(0);
            }
        }
        // For example, a base B gives B/nrtc/getChannelInfos.action.
        channelInfoUrl = serverUrl + "/nrtc/getChannelInfos.action";
        // If no engine exists yet, createEngine applies the URL once it builds one.
        if (null != rtcInfo.nrtc) {
            rtcInfo.setParameter(privateServerKey, channelInfoUrl);
        }
    }
}
