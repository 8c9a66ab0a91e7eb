/*
 * Application subclass that, on creation, publishes itself as a static context and records whether
 * it is running in the process named by processName.
 */
package com.mirorix.vipre.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.github.droidfu.DroidFuApplication;

public class AppContext extends DroidFuApplication {
	private final String processName = "com.mirorix.vipre.business";
	private static boolean isMainProcess = false;
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// Must come after the assignment above, because the lookup reads appContext.
		isMainProcess = isRunningInMainProcess();
	}

	private boolean isRunningInMainProcess() {
		final ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

		// A match needs both the process name and this process's own pid.
		for (final ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (!process.processName.equals(processName)) {
				continue;
			}
			if (android.os.Process.myPid() == process.pid) {
				return true;
			}
		}
		return false;
	}
	
}
