/*
 * A text view that shrinks its text size in 1px steps until the text fits the width inside the
 * padding. It never goes below MIN_TEXT_SIZE_PX and never above the size the view was created
 * with. Fitting reruns on every text change and every size change.
 */
package com.elmelio.yrtc.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView that shrinks its text, from the size it was given down to MIN_TEXT_SIZE_PX, until the
 * text fits its width.
 */
public class ResizingTextTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;
    /**
     * The starting size for each fit, taken from attributes when the view is constructed.
     */
    private final float maxTextSize;

    public ResizingTextTextView(Context context) {
        this(context, null);
    }

    public ResizingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TextView constructor can call onTextChanged before this line runs; maxTextSize is
        // then still 0, and fitText returns early.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0, so nothing happens until onSizeChanged supplies
        // a real width.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // Each pass lowers the size by 1px and measures again. Going from 40px to 27px, for
        // example, takes 13 passes. A size at or below 8px stops the loop even if the text still
        // overflows.
        while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(text) > available) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        // The size is applied in pixels, so the density is not applied a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
