package com.netease.nrtc.capture;

/**
 * 视频帧数据
 */
public class VideoFrame {

    public byte[] data; // 帧数据
    public byte[] dataMirror; // 镜像帧数据

    public boolean dualInput;
    public int rotation; // 视频旋转角度
    public int format; // 视频数据格式

    public int width;
    public int height;
    /**
     * data may be longer than the frame. Read only dataLen bytes.
     */
    public int dataLen; // 帧数据的实际长度
}
