package com.mirorix.vipre.business.resources;

import com.mirorix.vipre.business.R;

/**
 * Holds the theme attribute IDs of the compat action bar styles; the theme maps each one to an
 * ActionBarCompat style. Aliases of the generated R class.
 */
public final class AttrIds {
    /**
     * These are attribute IDs, not style IDs: resolve each through the current theme to reach the
     * style it maps to.
     */
    public static final int actionbarCompatTextStyle = R.attr.actionbarCompatTextStyle;
    public static final int actionbarCompatLogoStyle = R.attr.actionbarCompatLogoStyle;
    public static final int actionbarCompatButtonStyle = R.attr.actionbarCompatButtonStyle;
    public static final int actionbarCompatSeparatorStyle = R.attr.actionbarCompatSeparatorStyle;
    public static final int actionbarCompatProgressIndicatorStyle = R.attr.actionbarCompatProgressIndicatorStyle;
}
