/*
 * Listens for scan progress broadcasts and reports a finished or cancelled scan to the web service
 * as a security_scan_event activity. onReceive hands those cases to ScanIdRunnable on a new
 * thread. onScanFinished loads the ScanDetails for a scan id and has buildScanEvent assemble the
 * event from those details plus the threat rows recorded under that id. It then posts the event
 * with PostActivityTask. Debug logging is decided once, in the constructor, from the app's debug
 * resource.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.task.PostActivityTask;
import com.mirorix.vipre.utils.ServiceActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanWebServiceReceiver extends BroadcastReceiver {

	private final boolean debugLogging;

	protected ScanWebServiceReceiver logDebug(final String toPrint) {
		if (debugLogging) {
			Log.d("com.mirorix.vipre.receiver.ScanWebServiceReceiver", toPrint);
		}
		return this;
	}

	private ScanWebServiceReceiver logDebugWithException(final String toPrint, final Exception e) {
		if (debugLogging) {
			Log.d("com.mirorix.vipre.receiver.ScanWebServiceReceiver", toPrint, e);
		}
		return this;
	}

	public ScanWebServiceReceiver(final Context context) {
		// Read from the application context's resources, so the flag is fixed for the receiver's
		// lifetime.
		debugLogging = context.getApplicationContext().getResources().getBoolean(BoolIds.debug);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// -1 is the default when the extra is missing, so such broadcasts fall through to
				// the no-op default.
				final int progressType = bundle.getInt("com.caldabex.vipre.extra.progressType", -1);
				switch (progressType) {
				// scan finished or cancelled
				case 2:
				case 3:
					// A new thread is started for each matching broadcast, so two quick broadcasts
					// start two threads.
					new Thread(new ScanIdRunnable(this, context, bundle)).start();
					break;
				default:
					break;
				}
			}
			else {
				logDebug("ScanWebServiceReceiver onReceive() - intent NOT NULL");
			}
		}
		else {
			logDebug("ScanWebServiceReceiver onReceive() - intent is NULL");
		}
	}

	/**
	 * Maps the stored scan type to the name sent to the service; any unlisted value, e.g. 3, falls
	 * to "apps".
	 */
	private static String scanTypeName(final int scanType) {
		String name;
		switch (scanType) {
		case 1:
			name = "full";
			break;
		case 2:
			name = "external";
			break;
		case 4:
			name = "app";
			break;
		case 5:
			name = "file";
			break;
		default:
			name = "apps";
			break;
		}
		return name;
	}

	/**
	 * On a JSONException, the object is returned with whatever keys were put before the failure,
	 * so one bad package still yields an entry.
	 */
	private JSONObject malwareAppJson(final Package pkg) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app", pkg.getFriendlyName());
			jsonObject.put("file", pkg.getAbsolutePath());
			jsonObject.put("name", pkg.getThreatName());
			jsonObject.put("type", pkg.getThreatType());
			jsonObject.put("level", pkg.getThreatLevel());
			jsonObject.put("threat_id", pkg.getThreatId());
		} catch (JSONException e) {
			logDebugWithException("jsonObjectFromMalwareApp() - package primary key=" + pkg.getId(), e);
		}
		return jsonObject;
	}
	
	/**
	 * Same as malwareAppJson but without the app key; a partial object is likewise returned on
	 * failure.
	 */
	private JSONObject malwareFileJson(final Package pkg) {
    final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("file", pkg.getAbsolutePath());
			jsonObject.put("name", pkg.getThreatName());
			jsonObject.put("type", pkg.getThreatType());
			jsonObject.put("level", pkg.getThreatLevel());
			jsonObject.put("threat_id", pkg.getThreatId());
		} catch (JSONException e) {
			logDebugWithException(
					"jsonObjectFromMalwareFile() - package primary key=" + pkg.getId(), e);
		}
		return jsonObject;
	}
	
	private ServiceActivity buildScanEvent(final Context context, final ScanDetails scanDetails) {
		final ServiceActivity serviceActivity = new ServiceActivity(context, "security_scan_event");
		serviceActivity.addDetail("scan_type", scanTypeName(scanDetails.getScanType()));
		if (!scanDetails.isScanCanceled())
			serviceActivity.addDetail("status", "completed");
		else
			serviceActivity.addDetail("status", "cancelled");
		// Files and packages are summed into one count, e.g. 120 files and 30 packages report 150.
		serviceActivity.addDetail("files_scanned", scanDetails.getFilesScanned() + scanDetails.getPackagesScanned());
		// An engine version of -1 is treated as unknown, so both defs fields are sent as
		// "unknown".
		if (scanDetails.getEngineVersion() != -1) {
			serviceActivity.addDetail("defs_version", scanDetails.getEngineVersion());
			serviceActivity.addDetail("defs_date", scanDetails.getFormattedEngineDate());
		} 
		else {
			serviceActivity.addDetail("defs_version", "unknown");
			serviceActivity.addDetail("defs_date", "unknown");
		}
		final JSONArray jsonArray = new JSONArray();
		// Each package row recorded under this scan id becomes one threats entry; the cursor is
		// closed in finally even if building an entry throws.
		final Cursor cursor = DatabaseHelper.getInstance(context).queryByEventId(scanDetails.getScanId());
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					final Package pkg = Package.populateFromCursor(cursor);
					// item type 0 is an installed app, anything else a file
					if (pkg.getItemType() == 0) {
						jsonArray.put(malwareAppJson(pkg));
					}
					else {
						jsonArray.put(malwareFileJson(pkg));
					}
				}
			}
			finally {
				cursor.close();
			}
		}
		// The threats key is left out entirely when no rows were found.
		if (jsonArray.length() > 0)
			serviceActivity.addDetail("threats", jsonArray);
		return serviceActivity;
	}
	
	void onScanFinished(final Context context, final long scanId) {
		logDebug("scanCompletedOrCancelled() - scanId=" + scanId);
		final ScanDetails scanDetails = ScanDetails.findByScanId(context, scanId);
		// file scans are only reported when they found malware
		if (scanDetails != null && (scanDetails.getScanType() != 5 || scanDetails.hasMalware())) {
  		// A missing ScanDetails record means nothing is posted.
  		final ServiceActivity serviceActivity = buildScanEvent(context, scanDetails);
  		final JSONObject jsonObject = serviceActivity.getActivity();
  		logDebug("scan result: " + jsonObject.toString());
  		PostActivityTask.post(context, jsonObject);
		}
	}

}
