/*
 * Lists the reflective entry points a loaded core may expose, each pairing a public method name
 * with its exact parameter types. CoreEngine builds its method cache by calling findMethod on the
 * core's class for every constant, and it leaves out any constant that throws
 * NoSuchMethodException, so a core may lack some of them. callCore later invokes the cached Method
 * with arguments that must fit these types.
 */
package com.caldabex.vipre.engine;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Method access class used when getting a reference to an engine. Methods
 * that a core does not implement are skipped when the core is loaded.
 *
 * Each entry in the enum refers to an implementation of a method used by the
 * engine in the core.
 */
enum EngineMethod {
    DUMP_LIST("dumpList"),
    /**
     * Boolean.TYPE stands for the primitive boolean, so only a setDebug(boolean) matches, not
     * setDebug(Boolean); the Boolean that CoreEngine passes is unboxed by reflection when invoked.
     */
    DEBUG("setDebug", Boolean.TYPE),
    /**
     * CoreEngine passes its data directory here when it starts a core.
     */
    START("start", File.class),
    STOP("stop"),
    VERSION("getVersion"),
    SCAN_PACKAGE("scanPackage", File.class, Boolean.TYPE),
    SET_PHONENUMBER_BLOCKLIST("setPhonenumberBlocklist", java.util.List.class),
    SET_KEYWORD_BLOCKLIST("setKeywordBlocklist", java.util.List.class),
    SET_ONPHONE_PHONENUMBER_BLOCKLIST("setOnPhonePhonenumberBlocklist", java.util.List.class),
    SET_ONPHONE_KEYWORD_BLOCKLIST("setOnPhoneKeywordBlocklist", java.util.List.class),
    SET_BULLYING_BLOCKLIST("setBullyingBlockList", java.util.List.class),
    SET_SEXTING_BLOCKLIST("setSextingBlockList", java.util.List.class),
    BLOCK_TEXT("blockText", String.class, String.class),
    BLOCK_CALL("blockCall", String.class),
    SCAN_MESSAGE("scanMessage", String.class),
    SET_BULLYING_STATE("setBullyingState", Boolean.TYPE),
    SET_SEXTING_STATE("setSextingState", Boolean.TYPE),
    SET_PHONENUMBER_WHITELIST("setPhonenumberWhitelist", java.util.List.class),
    SET_TEXT_TIME_RESTRICTIONS("setTextTimeRestrictions", java.util.List.class),
    SET_PHONE_TIME_RESTRICTIONS("setPhoneTimeRestrictions", java.util.List.class),
    SET_WEB_TIME_RESTRICTIONS("setWebTimeRestrictions", java.util.List.class),
    SET_EMAIL_TIME_RESTRICTIONS("setEmailTimeRestrictions", java.util.List.class),
    SET_WEB_BROWSER_BLOCK_LIST("setBrowserBlockList", java.util.List.class),
    SET_TEXT_APP_BLOCK_LIST("setTextAppBlockList", java.util.List.class),
    SET_EMAIL_APP_BLOCK_LIST("setEmailAppBlockList", java.util.List.class),
    SET_PHONE_STATE("setPhoneState", Boolean.TYPE),
    SET_TEXT_STATE("setTextingState", Boolean.TYPE),
    SET_WEB_BROWSING_STATE("setWebBrowsingState", Boolean.TYPE),
    SET_ANTI_SPAM_STATE("setAntispamState", Boolean.TYPE),
    SET_BLOCK_RESTRICTED_UNKNOWN_PHONE_STATE("setBlockRestrictedandUnknownCallsState", Boolean.TYPE),
    SET_EMAIL_STATE("setEmailState", Boolean.TYPE),
    SET_PARENTAL_CONTROL("setParentalControl", Boolean.TYPE),
    API_VERSION("apiVersion"),
    SET_PASSWORD_PROTECT_APPLIST("setPasswordProtectAppList", java.util.List.class),
    SET_APP_WHITE_LIST("setAppWhiteList", java.util.List.class),
    GET_PASSWORD_PROTECT_APP_LIST("getPasswordProtectAppList"),
    GET_APP_WHITE_LIST("getAppWhiteList"),
    BLOCK_APP("blockApp", String.class, String.class),
    CANCEL_SCAN("cancelScan", Boolean.TYPE),
    BLOCK_URL("blockURL", String.class),
    SET_WEB_FILTERING_STATE("setWebFilteringState", Boolean.TYPE);

    private static final Object[] NO_ARGS = new Object[0];
    /* The identifying name of the method. */
    private final String methodName;
    /* The method's parameter types. */
    private Class[] methodArgs;

    /**
     * Instantiates a new Method Call.
     * @param name the name of the method
     * @param args the parameter types of the method
     */
    EngineMethod(String name, Class... args) {
        // Copies the declared types into an array owned by this constant.
        if (args != null) {
            this.methodArgs = new Class[args.length];
            System.arraycopy(args, 0, this.methodArgs, 0, args.length);
        }

        this.methodName = name;
    }

    /**
     * The compiler picks this constructor for name-only constants such as STOP, because a
     * fixed-arity match wins over varargs, so methodArgs stays null.
     */
    EngineMethod(String name) {
        this.methodName = name;
    }


    /**
     * Class.getMethod searches public methods, inherited ones included, and needs an exact name
     * and parameter match, so SCAN_PACKAGE resolves only against scanPackage(File, boolean); a
     * null methodArgs is treated as no parameters.
     */
    Method findMethod(Class cls) throws NoSuchMethodException {
        return cls.getMethod(this.methodName, this.methodArgs);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VipreEngineMethods");
        sb.append("{_methodName='").append(this.methodName).append('\'');
        // Name-only constants print null here, so STOP gives
        // VipreEngineMethods{_methodName='stop', _methodArgs=null}.
        sb.append(", _methodArgs=").append(this.methodArgs == null ? "null" : Arrays.asList(this.methodArgs).toString());
        sb.append('}');
        return sb.toString();
    }
}
