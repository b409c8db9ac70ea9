package com.netease.nrtc.api;

import android.content.Context;

import com.netease.nrtc.capture.CaptureSource;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.List;

/**
 * RTC 音视频通信客户端
 */
public abstract class RtcClient {

    /**
     * @param context  上下文
     * @param appKey   用于区分业务方
     * @param logDirectory 日志目录
     * @param callback 响应回调
     * @return RtcClient 对象实例，用于调用 RTC 提供的接口
     */
    public static RtcClient create(Context context, String appKey, String logDirectory, RtcCallback callback) {
        // Every call builds a new RtcClientImpl; nothing is cached, so each call gives a separate
        // client with its own callback.
        return new com.netease.nrtc.RtcClientImpl(context, appKey, logDirectory, callback);
    }

    /**
     * 检查设备权限
     *
     * @param context 上下文
     * @return 需要检查的权限集合
     */
    public static List<String> checkPermissions(Context context) {
        // The list comes straight from IRtcEngine.checkPermission; this method adds no filtering
        // of its own.
        return IRtcEngine.checkPermission(context);
    }

    /**
     * 获取当前 SDK 版本信息
     */
    public static VersionInfo getVersionInfo() {
        // A fresh VersionInfo is built on each call, so a caller may keep or change the result
        // without affecting later calls.
        VersionInfo info = new VersionInfo();
        // All fields come from static IRtcEngine queries, so this works without any RtcClient
        // instance.
        info.versionCode = IRtcEngine.versionCode();
        info.versionName = IRtcEngine.versionName();
        info.buildRevision = IRtcEngine.buildRevision();
        info.buildDate = IRtcEngine.buildDate();
        info.buildType = IRtcEngine.buildType();
        info.buildHost = IRtcEngine.buildHost();
        info.serverEnv = IRtcEngine.serverEnv();
        info.buildBranch = IRtcEngine.buildBranch();
        return info;
    }

    /**
     * 获取当前通话中状态
     *
     * @return true 表示还在通话中
     */
    public abstract boolean isConnected();

    /**
     * 获取当前 SDK 工作状态
     *
     * @return 工作状态码
     */
    public abstract int getStatus();

    /**
     * 开启服务器录制
     */
    public abstract int startRecording(String uid, String token, long userIdKey);

    /**
     * 获取录制状态
     *
     * @return 是否录制中
     */
    public abstract boolean isRecording();

    /**
     * @return 是否在直播
     */
    public abstract boolean isLive();

    /**
     * 获取当前会话 id
     */
    public abstract int getSessionId();

    /**
     * 获取当前会话用户角色信息
     *
     * @return 用户角色
     */
    public abstract int getUserRole();

    /**
     * 获取音视频通话时长
     *
     * @return 音视频通话时长
     */
    public abstract int getCallDuration();

    /**
     * 开启/关闭采集视频
     *
     * @param enabled 开启/关闭
     * @return 调用错误码
     */
    public abstract int enableVideoCapture(boolean enabled);

    /**
     * 设置外部视频数据源
     *
     * @param captureSource 视频数据源
     */
    public abstract int setCaptureSource(CaptureSource captureSource);

    /**
     * 开始/停止视频发送
     *
     * @param enable true 开始发送
     * @return 调用错误码
     */
    public abstract int setVideoEnabled(boolean enable);

    /**
     * 是否启用听筒通话
     *
     * @param enable true 表示使能听筒通话
     */
    public abstract int enableSpeaker(boolean enable);

    /**
     * 设置日志级别
     *
     * @param level 日志级别
     */
    public abstract int setLogLevel(int level);

    /**
     * 设置音频发送
     *
     * @param mute true 表示停止音频推送
     */
    public abstract int setAudioMute(long uid, boolean mute);

    /**
     * 设置是否接收其他人的音频流
     *
     * @param mute true 表示不接收音频流
     */
    public abstract int setRemoteAudioMute(long uid, boolean mute);

    /**
     * 音频是否处于禁止发送音频流状态
     *
     * @return true 表示音频已经停止推送
     */
    public abstract boolean isAudioMuted(long uid);


    /**
     * 是否不接收某一用户的视频流
     *
     * @param uid 待查询的用户id
     */
    public abstract boolean isVideoMuted(long uid);

    /**
     * 设置本地预览的视图对象
     *  @param mirror true 表示预览镜像
     */
    public abstract int setLocalVideoRender(IVideoRender localVideoRender,int index,boolean mirror);


    /**
     * 设置远端播放视频帧的视图对象
     *
     * @param uid               待操作的用户id
     * @param index             指定流的编号
     * @param videoRender 视频渲染器
     */
    public abstract int setRemoteVideoRender(IVideoRender videoRender, long uid, int index, boolean mirror);

    /**
     * 设置参数值
     */
    public abstract <T> void setRtcOption(RtcSettings.Key<T> key, T val);

    /**
     * 获取参数值
     */
    public abstract <T> T getRtcOption(RtcSettings.Key<T> key);

    /**
     * 获得网络传输最大码率
     *
     * @return 最大码率
     */
    public abstract int getMaxBitrate();

    /**
     * 获得本地网络传输质量
     */
    public abstract int getNetworkQuality();

    /**
     * RtcClient 使用的设置
     */
    public abstract void applySettings(RtcSettings settings);

    /**
     * 复制相同属性的 {@link RtcSettings} 对象
     */
    public abstract RtcSettings copySettings(RtcSettings settings);

    /**
     * 释放客户端, 结束通话
     */
    public abstract int dispose();

    /**
     * 加入频道
     *
     * @param token       登录服务器发给的凭证
     * @param channelName 频道名称
     * @param uid         本地用户id
     */
    public abstract int joinChannel(String token, String channelName, long uid);

    /**
     * 离开频道
     */
    public abstract int leaveChannel();

    /**
     * 开始本地视频预览
     */
    public abstract int startVideoPreview();

    /**
     * 停止本地视频预览
     */
    public abstract int stopVideoPreview();

    /**
     * @return true 表示扬声器打开
     */
    public abstract boolean isSpeakerEnabled();

    /**
     * 设置是否接收其他人的视频流
     *
     * @param muted true 表示不接收视频流
     */
    public abstract int setRemoteVideoMute(long uid, boolean muted);
}
