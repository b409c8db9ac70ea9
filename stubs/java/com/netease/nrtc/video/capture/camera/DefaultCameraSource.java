/*
 * Stand-in for the RTC SDK's camera capturer (the camera is not rebuilt): it keeps which camera
 * is in use, switching over Camera.getNumberOfCameras(), and the zoom, flash and focus state.
 */
package com.netease.nrtc.video.capture.camera;

import android.hardware.Camera;

import com.netease.nrtc.capture.CameraSource;

public class DefaultCameraSource extends CameraSource {

    private static final int MAX_ZOOM = 10;

    private int cameraId;
    private boolean flash;
    private boolean autoFocus;
    private boolean focused;
    private int zoom;

    @Override
    public int switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return -1;
        }
        cameraId = (cameraId + 1) % count;
        return 0;
    }

    @Override
    public int setFlash(boolean enable) {
        flash = enable;
        return 0;
    }

    @Override
    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    @Override
    public int getCurrentZoom() {
        return zoom;
    }

    @Override
    public void setFocus() {
        focused = true;
    }

    @Override
    public void setAutoFocus(boolean enable) {
        autoFocus = enable;
    }

    @Override
    public void setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
    }
}
