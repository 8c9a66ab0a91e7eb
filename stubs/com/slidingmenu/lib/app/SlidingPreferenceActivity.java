package com.slidingmenu.lib.app;

import com.slidingmenu.lib.a.c;

/**
 * Stand-in for the SlidingMenu library's preference activity (the library is not served): a
 * preference screen whose sliding-menu behaviour comes from com.slidingmenu.lib.a.c.
 */
public class SlidingPreferenceActivity extends c {
}
