/*
 * Contract for running the core engine: start and stop it, schedule update checks, register
 * listeners, and read its load state and details. It also forwards feature toggles, package scans
 * and blocklists to the loaded core, with each forwarding call returning the EngineDetails the
 * core reports.
 */
package com.caldabex.vipre.engine;

import com.caldabex.vipre.common.EngineDetails;

import java.io.File;
import java.util.List;

public interface EngineApi {

    boolean start();

    boolean stop();

    boolean checkForUpdate();

    boolean addListener(EngineListener listener);

    LoadState getState();

    EngineDetails getDetails();

    boolean removeListener(EngineListener listener);

    /**
     * In CoreEngine, a setter returns null when the core call fails or gives back something other
     * than EngineDetails.
     */
    EngineDetails setTextState(boolean textingEnabled);

    EngineDetails setWebBrowsingState(boolean browsingEnabled);

    EngineDetails setEmailState(boolean emailEnabled);

    EngineDetails setAntiSpamState(boolean antispamEnabled);

    EngineDetails setParentalControl(boolean parentalControlEnabled);

    EngineDetails setBullyingState(boolean isBullyingEnabled);

    EngineDetails setSextingState(boolean isSextingEnabled);

    EngineDetails scanPackage(File packageFile, boolean installed);

    EngineDetails setOnPhoneKeywordBlocklist(List<String> keywords);

    EngineDetails setOnPhonePhonenumberBlocklist(List<String> phonenumbers);

    EngineDetails cancelScan(boolean cancel);

}
