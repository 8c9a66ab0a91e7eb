package com.mirorix.vipre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that inverts the return value of dispatchTouchEvent(), so a handled event reports
 * unhandled and the reverse.
 */
public class TouchEventToggleDispatchFrameLayout extends FrameLayout {

    /**
     * A {@code FrameLayout} that inverts the return value of {@code dispatchTouchEvent()}.
     *
     * @param context
     */
    public TouchEventToggleDispatchFrameLayout(Context context) {
        super(context);
    }

    /**
     * A {@code FrameLayout} that inverts the return value of {@code dispatchTouchEvent()}.
     *
     * @param context
     * @param attrs
     */
    public TouchEventToggleDispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return !(super.dispatchTouchEvent(motionEvent));
    }
}
