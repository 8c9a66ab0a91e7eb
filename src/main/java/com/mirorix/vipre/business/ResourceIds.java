package com.mirorix.vipre.business;

/**
 * Resource IDs grouped by use, as aliases of the generated R class. StringIds also holds the
 * string array of model class names.
 */
public final class ResourceIds {

    public static final class BoolIds {
        public static final int debug = R.bool.debug;
    }

    public static final class StringIds {
        /**
         * Array resource, not a string: read it with getStringArray.
         */
        public static final int db_names = R.array.db_names;
    }
}
