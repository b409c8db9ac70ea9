/*
 * Supplies camera capture sources; each create call returns a new DefaultCameraSource.
 */
package com.netease.nrtc.capture;

import com.netease.nrtc.video.capture.camera.DefaultCameraSource;

/**
 * 创建摄像头数据源
 */
public class CameraFactory {
    public static CameraSource create() {
        return new DefaultCameraSource();
    }
}
