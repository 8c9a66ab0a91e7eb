package com.mirorix.vipre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that inverts the return value of dispatchTouchEvent(), so the parent sees
 * handled events as unhandled and the reverse.
 */
public class TouchEventToggleDispatchRelativeLayout extends RelativeLayout {

    /**
     * A {@code RelativeLayout} that inverts the return value of {@code dispatchTouchEvent()}.
     *
     * @param context
     * @param attrs
     */
    public TouchEventToggleDispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return !(super.dispatchTouchEvent(motionEvent));
    }

}
