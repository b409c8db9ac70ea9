/*
 * Base for camera capture sources. It fixes the reported source type to CAMERA and leaves camera
 * switching, flash, zoom and focus control to subclasses.
 */
package com.netease.nrtc.capture;

import android.hardware.Camera;

/**
 * 摄像头数据源
 */
public abstract class CameraSource implements CaptureSource {
    @Override
    public SourceType getType() {
        return SourceType.CAMERA;
    }

    /**
     * @return true when there is more than one camera on the device.
     */
    public static boolean hasMultipleCameras() {
        // Uses the Android Camera count, so a device with one camera or none gives false.
        return Camera.getNumberOfCameras() > 1;
    }

    public abstract int switchCamera();

    public abstract int setFlash(boolean enable);

    public abstract int getMaxZoom();

    public abstract int getCurrentZoom();

    public abstract void setFocus();

    public abstract void setAutoFocus(boolean enable);

    public abstract void setZoom(int zoom);
}
