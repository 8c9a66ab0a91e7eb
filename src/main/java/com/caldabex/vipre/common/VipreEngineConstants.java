/*
 * Shared engine constants: two fully qualified class names kept as strings, integer reason codes
 * from -1 to 13, and a colon separator.
 */
package com.caldabex.vipre.common;

public final class VipreEngineConstants 
{
    public static final String VIPRE_CORE_CLASS_NAME = "com.caldabex.vipre.core.VCore";
    public static final String ENGINE_DETAILS_CLASSNAME = "com.caldabex.vipre.common.EngineDetails";
    /**
     * Lies outside the 0 to 13 range that the other codes fill, so it cannot collide with them.
     */
    public static final int UNDEFINED = -1;
    public static final int BLOCKED_PHONE_NUMBER  = 0;
    public static final int BLOCK_KEYWORD = 1;
    public static final int SEXTING = 2;
    public static final int BULLYING = 3;
    public static final int BLOCKED_TIME_RESTRICTION = 4;
    public static final int WHITE_LIST = 5;
    public static final int BLOCK_APP = 6;
    /**
     * Declared before the code 7, but no two codes share a value, so declaration order carries no
     * meaning.
     */
    public static final int APP_IN_WHITE_LIST = 8;
    public static final int PASSWORD_PROTECT_APP = 7;
    public static final int PARENTAL_CONTROL_BLOCK_EMAIL = 9;
    public static final int PARENTAL_CONTROL_BLOCK_TEXT = 10;
    public static final int PARENTAL_CONTROL_BLOCK_WEB = 11;
    public static final int PARENTAL_CONTROL_BLOCK_PHONE = 12 ;
    public static final int URL_LIST = 13;
    public static final String ELEMENT_SEPARATOR = ":";
}
