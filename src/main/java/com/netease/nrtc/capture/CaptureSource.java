/*
 * Lets a capture source report its kind; CAMERA is the only SourceType.
 */
package com.netease.nrtc.capture;

/**
 * 标识视频数据源
 */
public interface CaptureSource {
    public enum SourceType {
        CAMERA
    }

    public SourceType getType();
}
