/*
 * Touch interceptor for a QuickAction's popup window: a touch outside the window dismisses it and
 * is consumed, and other touches go on to normal handling.
 */
package com.mirorix.vipre.ui.popup;

import android.view.MotionEvent;
import android.view.View;

/**
 * On touch listener for dismissing menu.
 */
class DismissTouchListener implements View.OnTouchListener {
    final QuickAction quickAction;

    DismissTouchListener(QuickAction qa) {
        quickAction = qa;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            quickAction.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
