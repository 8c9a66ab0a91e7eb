/*
 * Builds FlipViewActivity and checks its two ViewAnimators: each starts on its own page, one click
 * advances each by one page, and the button on the first animator's current page shows a toast.
 * The page helper reads the sample text of an animator's current child.
 */
package com.mirorix.vipre.ui.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mirorix.vipre.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The flip test screen: two animators of test pages; a tap turns each, the page button toasts. */
@RunWith(RobolectricTestRunner.class)
public class FlipViewActivityTest {

    @Test
    public void opensAndFlips() {
        FlipViewActivity activity = Robolectric.setupActivity(FlipViewActivity.class);
        ViewAnimator first = (ViewAnimator) activity.findViewById(R.id.viewFlipper0);
        ViewAnimator second = (ViewAnimator) activity.findViewById(R.id.viewFlipper1);
        assertEquals("Page 0", page(first));
        assertEquals("Page 2", page(second));
        // Each animator is clicked once, independently: the first moves from Page 0 to Page 1, the
        // second from Page 2 to Page 3.
        first.performClick();
        second.performClick();
        assertEquals("Page 1", page(first));
        assertEquals("Page 3", page(second));
        first.getCurrentView().findViewById(R.id.stupid_button).performClick();
        assertEquals("Button clicked", ShadowToast.getTextOfLatestToast());
    }

    private static String page(ViewAnimator animator) {
        return ((TextView) animator.getCurrentView().findViewById(R.id.sample_text_view)).getText().toString();
    }
}
