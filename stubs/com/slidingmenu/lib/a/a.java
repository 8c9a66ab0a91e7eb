package com.slidingmenu.lib.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's activity helper (the library is not served).
 * The menu ("behind" view) lies over the content and is hidden; toggle() shows or hides it,
 * Back hides it while it shows.
 */
public class a {
    private final Activity activity;
    private View above;
    private View behind;
    private ViewGroup.LayoutParams behindParams;

    public a(Activity activity) {
        this.activity = activity;
    }

    public void a(Bundle savedInstanceState) {
    }

    /** After the activity's own onCreate: lays the menu over the content, hidden. */
    public void b(Bundle savedInstanceState) {
        if (behind != null && behind.getParent() == null) {
            FrameLayout content = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            behind.setVisibility(View.GONE);
            content.addView(behind, behindParams);
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean("SlidingMenu.open") && behind != null) {
            behind.setVisibility(View.VISIBLE);
        }
    }

    public View a(int id) {
        return behind != null ? behind.findViewById(id) : null;
    }

    public void c(Bundle outState) {
        outState.putBoolean("SlidingMenu.open", isMenuShowing());
    }

    public void a(View view, ViewGroup.LayoutParams params) {
        this.above = view;
    }

    public void b(View view, ViewGroup.LayoutParams params) {
        this.behind = view;
        this.behindParams = params;
    }

    public boolean isMenuShowing() {
        return behind != null && behind.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (behind != null) {
            behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
        }
    }

    public boolean a(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShowing()) {
            toggle();
            return true;
        }
        return false;
    }
}
