/*
 * Creates and starts the scan engine and mirrors its state into the local device provider records.
 * createEngine builds an engine only for a logged-in user with a device id, using a service URL
 * built from the app version. startEngine reduces any start failure to false. After the engine
 * reports start, markEngineStarted must run before applyConfiguration, which pushes feature
 * switches and blocked numbers and phrases into the engine. saveDefsVersion and recordEngineStatus
 * write the definitions version, its dates and the engine state back to the device record.
 */
package com.mirorix.vipre.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.engine.CoreEngine;
import com.caldabex.vipre.engine.EngineApi;
import com.mirorix.vipre.provider.BlockedPhrasesSyncProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.PhoneNumberSyncProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.VersionNumber;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class VipreEngineHelper {
	private Context context;
	private boolean debugEnabled;
	/**
	 * Set only by markEngineStarted and never cleared; applyConfiguration does nothing until it is
	 * true.
	 */
	private boolean engineStarted;
	/**
	 * Cached by saveDefsVersion even when the stored value is unchanged; stays null until that
	 * method runs with non-null engine details.
	 */
	private String defsVersion; // saved for UI notifications

	public VipreEngineHelper(Context context, boolean debugEnabled) {
		this.context = context;
		this.debugEnabled = debugEnabled;
	}
	
	public void markEngineStarted() {
		this.engineStarted = true;
	}
	
	public String getDefsVersion() {
		return this.defsVersion;
	}
	
	public EngineApi createEngine() {
		EngineApi engine = null;
		ContentResolver cr = null;
		
		logDebug("createVipreEngine() - enter");
		
		cr = context.getContentResolver();
		
		UserProvider up = UserProvider.getLocal(cr);
		DeviceProvider dp = DeviceProvider.getFirst(cr);

		// Returns null before any provider state is written when there is no logged-in user or no
		// device id, so callers must handle a missing engine.
		if (up == null || !up.isLoggedIn() || dp == null || !dp.hasDeviceIdValue()) {
			return engine;
		}
		
		// record initial engine state
		dp.setEngineState("stopped").pushLocalUpdate(cr);

		String spursUrl = null;
		String versionString = "0";
		try {
			// Reads the installed versionName and normalises it through VersionNumber; a missing
			// package or an unparsable name returns null, after the device was already marked
			// stopped.
			versionString = VersionNumber.parse(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName).getVersionNumber();
		} catch (PackageManager.NameNotFoundException e) {
			logDebug("createVipreEngine()", e);
			return engine;
		} catch (ParseException e) {
			logDebug("createVipreEngine()", e);
			return engine;
		}

		spursUrl = WebServiceUtils.buildSpursUrl(context, up, dp, versionString, "0");

		logDebug("createVipreEngine() - spurs URL: " + spursUrl);

		engine = CoreEngine.create(context, spursUrl, debugEnabled);

		return engine;
	}
	
	public boolean startEngine(EngineApi coreEngine) {
		try {
			// Any Throwable from start, errors included, is caught and logged, so callers only
			// ever see true or false.
			boolean engineStarted = coreEngine.start();

			if (engineStarted) {
				logDebug("startVipreEngine() - engine started successfully");

                return true;
			}
			else {
				logDebug("startVipreEngine() - panic! no core!");
			}
		} catch (Throwable t) {
			logDebug("startVipreEngine() - failed to start scan engine!", t);
		}
		
		return false;
	}
	

	/**
	 * Writes the version, the update time and the definitions date only when the engine's version
	 * differs from the stored one, pushing them together as one detail update.
	 */
	public void saveDefsVersion(EngineApi coreEngine) {
		if (coreEngine == null) {
			return;
		}
		
		EngineDetails details = coreEngine.getDetails();
		if (details == null) {
			return;
		}
		
		ContentResolver cr = context.getContentResolver();
		
		DeviceProvider dp = DeviceProvider.getFirst(cr);

		// Compared as text, so a stored "1234" and an engine version 1234 match and nothing is
		// written.
		String version = String.valueOf(details.getVersion());
		defsVersion = version;
		
		// An empty or null stored version always counts as a change.
		if (TextUtils.isEmpty(dp.getDefsVersion()) || !dp.getDefsVersion().equals(version)) {
			// defs changed, save them
			Date now = new Date();
			logDebug("saving defs version: " + version + ", updated at: " + now);
			
			dp.setDefsVersion(version);
			// The pattern adds a literal Z and the format uses UTC, so the text is UTC time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			dp.setDefsUpdatedAt(format.format(now));
			// The definitions date comes from the engine details, not from the current time.
			dp.setDefsDate(format.format(details.getVersionDate()));
			dp.pushDetailUpdate(cr);
		}
		else {
			// we already have these defs
			logDebug("NOT saving defs version (no change): " + version);
		}
	}

	/**
	 * Writes the state only when the engine returns details; a null engine or null details leaves
	 * the stored state unchanged.
	 */
	public void recordEngineStatus(EngineApi coreEngine, String engineState) {
		if (coreEngine == null) {
			return;
		}
		
		EngineDetails details = coreEngine.getDetails();
		if (details == null) {
			return;
		}
		
		ContentResolver cr = context.getContentResolver();
		DeviceProvider dp = DeviceProvider.getFirst(cr);

		dp.setEngineState(engineState);
		dp.pushLocalUpdate(cr);
	}
	
	public void applyConfiguration(EngineApi coreEngine) {
		ContentResolver cr = context.getContentResolver();
		DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst(cr);
		
		// Nothing is pushed, not even the blocklists, until markEngineStarted has run.
		if (coreEngine == null || !engineStarted) {
			return;
		}
		
		// Feature switches are set only for a registered configuration; the blocklists below are
		// pushed either way.
		if (dcp.isRegistered()) {
			// Either messaging feature turns anti-spam on; e.g. safe messaging off with spam
			// blocking on still enables it.
			coreEngine.setAntiSpamState(dcp.isSafeMessagingEnabled() || dcp.isSpamBlockingEnabled());
			// Bullying, sexting and email switches get fixed values whatever the configuration
			// holds.
			coreEngine.setBullyingState(false);
			coreEngine.setSextingState(false);
			
			coreEngine.setWebBrowsingState(dcp.isParentalWebBrowsingEnabled());
			coreEngine.setTextState(dcp.isParentalTextingEnabled());
			coreEngine.setEmailState(true);
			coreEngine.setParentalControl(dcp.isParentalEnabled());
		}
		
		// push latest blocked info
		List<String> numbers = null;
		final List<String> actions = Arrays.asList("block");
		// Selects only local numbers whose action column equals "block"; the single-element list
		// becomes the selection argument array.
		numbers = PhoneNumberSyncProvider.queryNumbers(cr, PhoneNumberSyncProvider.localContentUri, "action=?", actions.toArray(new String[] {}));
		
		// Null selection and arguments fetch every stored phrase.
		List<String> blockedPhrases = BlockedPhrasesSyncProvider.queryPhrases(cr, BlockedPhrasesSyncProvider.LOCAL_CONTENT_URI, null, null);
		
		coreEngine.setOnPhonePhonenumberBlocklist(numbers);
		coreEngine.setOnPhoneKeywordBlocklist(blockedPhrases);
	}
	

	/**
	 * All three overloads log under the class's full name and only when debug was enabled at
	 * construction.
	 */
	protected void logDebug(String msg) {
		if (debugEnabled) {
			Log.d("com.mirorix.vipre.scan.VipreEngineHelper", msg);
		}
	}
	
	protected void logDebug(String msg, Exception e) {
		if (debugEnabled) {
			Log.d("com.mirorix.vipre.scan.VipreEngineHelper", msg, e);
		}
	}
	
	protected void logDebug(String msg, Throwable t) {
		if (debugEnabled) {
			Log.d("com.mirorix.vipre.scan.VipreEngineHelper", msg, t);
		}
	}
}
