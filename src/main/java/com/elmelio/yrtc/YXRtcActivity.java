/*
 * Base activity for call screens. It keeps the screen on and shows the window over the lock
 * screen, then inflates the layout a subclass names. It holds the engine, the camera capture and
 * the video flag that subclasses share. It also turns engine init error codes into short toasts
 * and disposes the engine on destroy.
 */
package com.elmelio.yrtc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import im.yixin.tv.yrtc.YXCameraCapture;
import im.yixin.tv.yrtc.YXRtc;
import im.yixin.tv.yrtc.config.YXRtcConstants;

public class YXRtcActivity extends AppCompatActivity {

    protected YXRtc yxRtc;
    protected YXCameraCapture cameraCapture;
    protected boolean videoEnabled;
    /**
     * Written only by notifyCapturerConfigChange, which sets it to 2 while holding the object
     * lock.
     */
    int mDropFramesWhenConfigChanged = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOnFlag();
        this.setContentView(this.getLayoutResId());
    }

    /**
     * The flags are OR-ed into the attributes and also passed to addFlags, which applies them
     * through the window.
     */
    private void setScreenOnFlag() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected synchronized void notifyCapturerConfigChange() {
        mDropFramesWhenConfigChanged = 2;
    }

    /**
     * 子类重写
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception, a null yxRtc included, is caught and printed after super.onDestroy has
        // already run.
        try {
            this.yxRtc.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Known init codes get specific messages; any other code falls to the generic failure toast.
     */
    protected void showInitRtcErrorCode(int code) {
        switch(code) {
            case YXRtcConstants.ErrorCode.UNAUTHORIZED:
                showToast("未授权");
                break;
            case YXRtcConstants.ErrorCode.ILLEGAL_USER:
                showToast("非法用户");
                break;
            case YXRtcConstants.ErrorCode.INVALID_VERSION:
                showToast("无效的SDK版本，请升级");
                break;
            case YXRtcConstants.ErrorCode.HTTP_RESPONSE_FAIL:
                showToast("网络连接失败");
                break;
            case YXRtcConstants.ErrorCode.NRTC_INIT_WRONG_PARAMETER:
                showToast("初始化参数错误");
                break;
            default:
                showToast("初始化NRTC失败");
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
