/*
 * Stand-in for the RTC SDK's SurfaceView renderer (the renderer is not rebuilt): a plain
 * SurfaceView that the engine stand-in can be handed as a renderer.
 */
package com.netease.nrtc.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRender extends SurfaceView implements IVideoRender {

    public SurfaceViewRender(Context context) {
        super(context);
    }

    public SurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceViewRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
