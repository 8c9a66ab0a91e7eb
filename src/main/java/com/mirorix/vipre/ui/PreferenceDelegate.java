/*
 * Base for preference controllers that works the same whether the screen is a PreferenceActivity
 * or a PreferenceFragment. Each constructor picks the matching host, and preference loading,
 * lookups and activity access all go through that host. The lifecycle methods are called by the
 * owning screen. onCreate, onDestroy, onPause and onResume record an event with ErrorReportHelper,
 * while onStart and onStop do nothing.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.utils.ErrorReportHelper;

public class PreferenceDelegate {

    /**
     * Assigned in the constructors; every host-facing call below goes through it.
     */
    PreferenceHost host;

    public PreferenceDelegate(final PreferenceActivity preferenceActivity) {
        host = new PreferenceActivityHost(preferenceActivity);
    }

    public PreferenceDelegate(final PreferenceFragment preferenceFragment) {


        host = new PreferenceFragmentHost(preferenceFragment);
    }

    public boolean isActivityHost() {
        return host.isActivityHost();
    }

    public void addPreferences(final int preferenceXmlResource) {
        host.addPreferences(preferenceXmlResource);
    }

    public final Activity getActivity() {
        return host.getActivity();
    }

    public Preference findPreference(final CharSequence key) {
        return host.findPreference(key);
    }

    public void onCreate(final Bundle savedInstanceState) {
        ErrorReportHelper.addLifeCycleEvent("onCreate()", this);
    }

    public void onDestroy() {
        ErrorReportHelper.addLifeCycleEvent("onDestroy()", this);
    }

    /**
     * Empty here; subclasses may override it.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
        ErrorReportHelper.addLifeCycleEvent("onPause()", this);
    }

    public void onResume() {
        ErrorReportHelper.addLifeCycleEvent("onResume()", this);
    }
}
