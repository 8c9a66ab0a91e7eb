package com.mirorix.vipre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that inverts the return value of dispatchTouchEvent(), so a handled event reports
 * unhandled and the reverse to the parent.
 */
public class TouchEventToggleDispatchLinearLayout extends LinearLayout {

    /**
     * A {@code LinearLayout} that inverts the return value of {@code dispatchTouchEvent()}.
     *
     * @param context
     */
    public TouchEventToggleDispatchLinearLayout(Context context) {
        super(context);
    }

    /**
     * A {@code LinearLayout} that inverts the return value of {@code dispatchTouchEvent()}.
     *
     * @param context
     * @param attrs
     */
    public TouchEventToggleDispatchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return !(super.dispatchTouchEvent(motionEvent));
    }

}
