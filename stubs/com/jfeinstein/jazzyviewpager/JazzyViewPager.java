package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the JazzyViewPager library (not served): a ViewPager that animates page changes
 * with the chosen transition effect through a page transformer.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * Only three effects here; the library has more, such as Tablet and Accordion.
     */
    public enum TransitionEffect {
        Standard, CubeIn, CubeOut
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.Standard ? null : new CubeTransformer(effect == TransitionEffect.CubeIn));
    }

    /** Turns pages about their outer (CubeOut) or inner (CubeIn) edge as they scroll. */
    static class CubeTransformer implements ViewPager.PageTransformer {
        private final boolean inward;

        CubeTransformer(boolean inward) {
            this.inward = inward;
        }

        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setRotationY(0);
                return;
            }
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY((inward ? -90f : 90f) * position);
        }
    }
}
