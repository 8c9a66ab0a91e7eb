/*
 * Reacts to one package broadcast for ViprePackageActionReceiver. A fresh install or a replacement
 * resolves the package's source directory, scans that single package and reports an installed or
 * updated event. A real removal updates the package's scan time and reports removed. Changed and
 * install actions are only logged.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

class PackageActionRunnable implements Runnable {
	
	final ViprePackageActionReceiver receiver;
	final Intent intent;
	final Context context;
	
	PackageActionRunnable(ViprePackageActionReceiver receiver, Intent intent, Context context) {
		this.receiver = receiver;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		receiver.logDebug("run() - enter");
		String action = intent.getAction();
		
		if (action != null) {
			receiver.logDebug("intent action: " + action);
			
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// EXTRA_REPLACING is true when the add is half of an update; skipping that case
				// leaves it to the PACKAGE_REPLACED branch, so an update is scanned and reported
				// once as updated rather than also as installed.
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (!replacing) {
					String app_source_dir = receiver.getSourceDirFromIntent(context, intent);
					
					receiver.scanSinglePackage(context, app_source_dir);
					receiver.reportPackageEvent("installed", context, intent);
				}
			}
			else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String app_source_dir = receiver.getSourceDirFromIntent(context, intent);
				
				receiver.scanSinglePackage(context, app_source_dir);
				receiver.reportPackageEvent("updated", context, intent);
			}
			else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// During an update the removal half is skipped, so updatePackageScanTime and the
				// removed report run only when the package is really gone.
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (!replacing) {
					String packageName = receiver.getPackageNameFromIntent(intent);
					receiver.updatePackageScanTime(context, packageName);
					receiver.reportPackageEvent("removed", context, intent);
				}
				
				receiver.logDebug(intent.getDataString() + " EXTRA: " + replacing);
			}
		}
		
		receiver.logDebug("run() - exit");
	}
}
