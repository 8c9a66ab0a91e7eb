/*
 * Base for anchored popups. The constructor creates the PopupWindow from the anchor's context,
 * installs dismissal on outside touches, fetches the window manager, then calls the onInit hook.
 * Subclasses must call setContentView before show. show runs onPrepare and applies background,
 * sizing and focus settings but does not place the window; subclasses call showAtLocation
 * themselves.
 */
package com.mirorix.vipre.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base class for popup quick actions.
 */
public class QuickAction {

    protected final PopupWindow popupWindow;

    protected final WindowManager windowManager;

    protected final View anchor;

    private Drawable background = null;

    private View contentView;

    public QuickAction(View a) {
        anchor = a;

        popupWindow = new PopupWindow(a.getContext());

        // Setup touch listener.
        popupWindow.setTouchInterceptor(new DismissTouchListener(this));
        windowManager = (WindowManager) a.getContext().getSystemService(Context.WINDOW_SERVICE);

        // onInit runs from this constructor, before any subclass fields are assigned, so overrides
        // must not rely on them.
        onInit();
    }

    /**
     * Called when instance created.
     */
    protected void onInit() {
    }

    protected void onPrepare() {
    }

    protected void show() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            onPrepare();

            if (background == null) {
                // Setup background
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
            } else {
                popupWindow.setBackgroundDrawable(background);
            }

            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            // Focusable plus outside-touchable lets the popup take key input and receive the
            // ACTION_OUTSIDE touches that DismissTouchListener handles.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            // Set our view
            popupWindow.setContentView(contentView);
        }

    }

    /**
     * Set the content view.
     *
     * @param view The view to display
     */
    public void setContentView(View view) {
        contentView = view;
        popupWindow.setContentView(view);
    }

    /**
     * Dismiss the popup.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

}
