/*
 * Subclass of the NRTC SurfaceViewRender that adds no behaviour. Its three constructors match the
 * usual Android view constructors and pass their arguments to the parent unchanged.
 */
package im.yixin.tv.yrtc.render;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.nrtc.video.render.SurfaceViewRender;

/**
 * 采用 {@link com.netease.nrtc.video.render.SurfaceViewRender}
 */
public class YXSurfaceViewRender extends SurfaceViewRender {

    public YXSurfaceViewRender(Context context) {
        super(context);
    }

    public YXSurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YXSurfaceViewRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
