/*
 * Wraps a CameraSource from CameraFactory so apps can create, check for and switch cameras;
 * YXRtc.setupVideoCapturer hands the wrapped source to the engine.
 */
package im.yixin.tv.yrtc;

import com.netease.nrtc.capture.CameraFactory;
import com.netease.nrtc.capture.CameraSource;

public class YXCameraCapture {
    CameraSource capturer;

    private YXCameraCapture(CameraSource capturer) {
        this.capturer = capturer;
    }

    public static YXCameraCapture createCameraCapture() {
        return new YXCameraCapture(CameraFactory.create());
    }

    public static boolean hasMultipleCameras() {
        return CameraSource.hasMultipleCameras();
    }

    public void switchCamera() {
        capturer.switchCamera();

    }
}
