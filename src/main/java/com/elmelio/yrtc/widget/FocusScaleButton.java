/*
 * Scales a button up when it gains focus and back down when it loses it, using start and end scale
 * factors and a duration read once from XML attributes. Every focus change goes through
 * getScaleAnimation, which builds one grow and one shrink animation on first use and then reuses
 * them. reStartAnimation replays whichever animation matches the current focus.
 */
package com.elmelio.yrtc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.elmelio.app.R;

public class FocusScaleButton extends AppCompatButton {

    private float fromScaleX;
    private float fromScaleY;
    private float toScaleX;
    private float toScaleY;
    private int duration;
    public static final float DEFAULT_FROM = 1.0f;          //默认最小尺寸
    public static final float DEFAULT_TO = 1.12f;         //默认最大尺寸
    public static final int DEFAULT_DURATION = 300;         //动动时长

    /**
     * These are created lazily and cached, so each one's pivot is the view centre measured when it
     * was first requested; later size changes do not move it.
     */
    ScaleAnimation zoomIn;
    ScaleAnimation zoomOut;

    public FocusScaleButton(Context context) {
        super(context);
        init(context, null);
    }


    public FocusScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FocusScaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * All constructors call this method. Attributes missing from the layout fall back to the
     * DEFAULT_ constants, so a plain button grows from 1.0 to 1.12 over 300 ms. The TypedArray is
     * recycled once the five values have been copied into fields.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScaleButtonView);
        fromScaleX = attributes.getFloat(R.styleable.ScaleButtonView_from_scale_x, DEFAULT_FROM);
        fromScaleY = attributes.getFloat(R.styleable.ScaleButtonView_from_scale_y, DEFAULT_FROM);
        toScaleX = attributes.getFloat(R.styleable.ScaleButtonView_to_scale_x, DEFAULT_TO);
        toScaleY = attributes.getFloat(R.styleable.ScaleButtonView_to_scale_y, DEFAULT_TO);
        duration = attributes.getInt(R.styleable.ScaleButtonView_duration, DEFAULT_DURATION);
        attributes.recycle();
    }

    /**
     * 焦点改变的时候
     *
     * @param gainFocus
     * @param direction
     * @param previouslyFocusedRect
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        startAnimation(getScaleAnimation(gainFocus));
    }

    /**
     *  重新开始动画
     */
    public void reStartAnimation(){
        startAnimation(getScaleAnimation(isFocused()));
    }

    /**
     * 得到动画对象
     *
     * @param gainFocus
     * @return
     */
    private Animation getScaleAnimation(boolean gainFocus) {
        if (gainFocus) {
            if (zoomIn == null) {
                // The pivot is given in pixels, and integer division means a 101-pixel-wide button
                // pivots at x 50.
                zoomIn = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY, getWidth() / 2, getHeight() / 2);
                zoomIn.setDuration(duration);
                // Fill-after keeps the enlarged scale once the animation ends instead of snapping
                // back to normal size.
                zoomIn.setFillAfter(true);
            }
            return zoomIn;
        } else {
            if (zoomOut == null) {
                // This is the mirror of zoomIn, running from the enlarged factors back to the
                // starting ones.
                zoomOut = new ScaleAnimation(toScaleX, fromScaleX, toScaleY, fromScaleY, getWidth() / 2, getHeight() / 2);
                zoomOut.setDuration(duration);
                zoomOut.setFillAfter(true);
            }
            return zoomOut;
        }
    }
}
