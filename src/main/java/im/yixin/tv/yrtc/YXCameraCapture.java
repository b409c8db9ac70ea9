package im.yixin.tv.yrtc;

import com.netease.nrtc.capture.e;

public class YXCameraCapture {
    com.netease.nrtc.b.a.b capturer;

    private YXCameraCapture(com.netease.nrtc.b.a.b capturer) {
        this.capturer = capturer;
    }

    public static YXCameraCapture createCameraCapture() {
        com.netease.nrtc.b.a.b cameraSource = e.a();
        return new YXCameraCapture(cameraSource);
    }

    public static boolean hasMultipleCameras() {
        return com.netease.nrtc.b.a.b.hasMultipleCameras();
    }

    public void switchCamera() {
        capturer.switchCamera();

    }
}
