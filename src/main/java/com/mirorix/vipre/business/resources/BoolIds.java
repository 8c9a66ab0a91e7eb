package com.mirorix.vipre.business.resources;

import com.mirorix.vipre.business.R;

/**
 * Holds bool resource IDs. They have no fixed numbers: each one aliases the generated R class.
 */
public final class BoolIds {
    /**
     * Read with getBoolean; the value lives in the resources.
     */
    public static final int debug = R.bool.debug;
    public static final int update_from_market = R.bool.update_from_market;
}
