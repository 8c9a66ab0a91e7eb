/*
 * Base for preference screens that keeps them in step with the first device-configuration row of a
 * content provider. While resumed, it observes that row's URI and listens to the default shared
 * preferences. onResume registers both and onPause removes both, and each register or unregister
 * step checks its field for null, so repeated calls do nothing extra. A preference change re-reads
 * the first configuration row and passes it to onDeviceConfigSynced. A content change loads it
 * through findFirst and passes it to onDeviceConfigLoaded. Both hooks are empty here for
 * subclasses to fill, and updateDeviceConfig writes a configuration back to its own row.
 */
package com.mirorix.vipre.ui;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.ObserverCallback;

public class BasePreferencesImpl extends PremiumButtonController implements SharedPreferences.OnSharedPreferenceChangeListener,
    ObserverCallback
{
    private final static String TAG = "com.mirorix.vipre.ui.BasePreferencesImpl";

    /**
     * Non-null exactly while this object is registered as a preference listener; the register and
     * unregister guards depend on that.
     */
    private SharedPreferences preferences;

    /**
     * Built on first use and cached with no reset, so the row id is fixed at the first
     * registration.
     */
    private Uri deviceConfigUri;
    /**
     * Non-null only between registerDeviceConfigObserver and unregisterDeviceConfigObserver.
     */
    private ActivityContentObserver deviceConfigObserver;

    public static void logDebug(final String tag, final String text)
    {
        if (debugLogging)
        {
            Log.d(tag, text);
        }
    }
    /**
     * Stays false until onCreate reads the debug resource, so messages logged earlier are
     * dropped; it is static, so the last instance created sets it for all.
     */
    private static boolean debugLogging = false;

    protected BasePreferencesImpl(final PreferenceActivity preferenceActivity)
    {
        super(preferenceActivity);
    }

    protected BasePreferencesImpl(final PreferenceFragment preferenceFragment)
    {
        super(preferenceFragment);
    }

    /**
     * Null until onCreate runs; after that it holds the shared DatabaseHelper instance.
     */
    protected DatabaseHelper dbHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        logDebug(TAG, "onCreate() - enter");

        super.onCreate(savedInstanceState);

        debugLogging = getResources().getBoolean(R.bool.debug);

        // The helper is requested with the application context rather than the activity itself.
        dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());

        logDebug(TAG, "onCreate() - exit");
    }

    /**
     * Register listeners when activity resumes
     */
    @Override
    public void onResume()
    {
        logDebug(TAG, "onResume() - enter");

        super.onResume();

        // Observer first, then preference listener; onPause removes them in the same order after
        // super.onPause.
        registerDeviceConfigObserver();

        registerPreferenceListener();

        logDebug(TAG, "onResume() - exit");
    }

    /**
     * Remove listeners when activity pauses
     */
    @Override
    public void onPause()
    {
        logDebug(TAG, "onPause() - enter");

        super.onPause();

        unregisterDeviceConfigObserver();

        unregisterPreferenceListener();

        logDebug(TAG, "onPause() - exit");
    }

    public String getStringById(final int id)
    {
        return getActivity().getString(id);
    }

    protected ContentResolver getResolver()
    {
        return getActivity().getContentResolver();
    }

    protected Preference findPreferenceById(final int id)
    {
        return findPreference(getStringById(id));
    }

    protected SharedPreferences getSharedPrefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    public Resources getResources()
    {
        return getActivity().getResources();
    }

    /**
     * commit() writes synchronously, so the value is stored before the debug line is logged.
     */
    protected static void putStringPreference(final SharedPreferences sp, final String name, final String value)
    {
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();

        logDebug(TAG, "setSharedPreference:" + name + " = " + value);
    }

    /**
     * Same synchronous commit as putStringPreference, for a boolean value.
     */
    protected static void putBooleanPreference(final SharedPreferences sp, final String name, final boolean value)
    {
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, value);
        editor.commit();

        logDebug(TAG, "setSharedPreference:" + name + " = " + value);
    }

    /**
     * The changed key is not inspected: every preference change re-queries all configuration rows
     * and forwards only the first row, together with the key.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        final Cursor cursor = DeviceConfigurationProvider.queryAll(getResolver());
        // A null cursor or a query with no rows means the hook is not called.
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    final DeviceConfigurationProvider configuration = DeviceConfigurationProvider
                        .populateFromCursor(cursor);

                    onDeviceConfigSynced(sharedPreferences, key, configuration);
                }
            } finally
            {
                // Closed in finally, so a hook that throws still releases the cursor.
                cursor.close();
            }
        }
    }

    /**
     * Empty hook; subclasses override it to react to a preference change with the current
     * configuration.
     */
    protected synchronized void onDeviceConfigSynced(final SharedPreferences sharedPreferences, final String key,
        final DeviceConfigurationProvider configuration)
    {

    }

    /**
     * Addresses a single row by the configuration's id (id 3 gives contentUri/3) and writes all of
     * its values there; returns the resolver's count of updated rows.
     */
    protected int updateDeviceConfig(final DeviceConfigurationProvider configuration)
    {
        final Uri uri = DeviceConfigurationProvider.contentUri.buildUpon()
             .appendPath(Long.toString(configuration.getId()))
             .build();

        return getResolver().update(uri, configuration.getValues(),
                null, null);

    }

    private Uri getDeviceConfigUri()
    {
        if (deviceConfigUri == null)
        {
            // The result is used without a null check, so a configuration row must exist the first
            // time the URI is needed.
            final DeviceConfigurationProvider configuration =
                DeviceConfigurationProvider.findFirst(getResolver());
            deviceConfigUri =
                DeviceConfigurationProvider.contentUri.buildUpon()
                .appendPath(Long.toString(configuration.getId()))
                .build();
        }
        return deviceConfigUri;
    }

    protected void registerDeviceConfigObserver()
    {
        // Skips registration when an observer is already held, so two onResume calls without a
        // pause register only once.
        if (deviceConfigObserver == null)
        {
            logDebug(TAG, "registerDeviceConfigObserver() - registering device configuration local content observer");
            deviceConfigObserver =
                ActivityContentObserver.registerForActivity(getActivity(), this, getDeviceConfigUri());
        }
    }

    protected void unregisterDeviceConfigObserver()
    {
        if (deviceConfigObserver != null)
        {
            logDebug(TAG, "unregisterDeviceConfigObserver() - unregistering device configuration local content observer");
            // Removal goes straight through the resolver, while registration goes through
            // ActivityContentObserver.
            getResolver().unregisterContentObserver(deviceConfigObserver);
            deviceConfigObserver = null;
        }
    }

    protected void registerPreferenceListener()
    {
        if (preferences == null)
        {
            logDebug(TAG, "registerOnSharedPreferenceChangeListener() - registering shared preference change listener");
            // Fetched at registration time and kept, so unregistering uses the same object that
            // was registered.
            preferences = getSharedPrefs();
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    protected void unregisterPreferenceListener()
    {
        if (preferences != null)
        {
            logDebug(TAG, "unregisterOnSharedPreferenceChangeListener() - unregistering shared preference change listener");
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            preferences = null;
        }
    }

    /**
     * selfChange is ignored; each notification loads the first configuration row again.
     */
    @Override
    public void onChanged(final boolean selfChange)
    {
        logDebug(TAG, "onChange() - enter");

        onDeviceConfigLoaded(DeviceConfigurationProvider.findFirst(getResolver()));

        logDebug(TAG, "onChange() - exit");
    }

    /**
     * Empty hook; subclasses override it to react to a content change of the configuration row.
     */
    protected synchronized void onDeviceConfigLoaded(final DeviceConfigurationProvider configuration)
    {

    }
}
