package com.mirorix.vipre.business.resources;

import com.mirorix.vipre.business.R;

/**
 * Holds dimension resource IDs as aliases of the generated R class.
 */
public final class DimenIds {
    /**
     * Resource ID, not a size: resolve with getDimensionPixelSize or getDimension.
     */
    public static final int actionbar_compat_height = R.dimen.actionbar_compat_height;
}
