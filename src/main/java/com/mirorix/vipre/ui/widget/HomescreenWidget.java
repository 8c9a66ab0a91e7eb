/*
 * Builds one RemoteViews from the update broadcast and applies it to every widget id the broadcast
 * carries. buildViews picks the status text in priority order: scan progress from the SCAN_DETAILS
 * extras, then threats found when Package.countActive is above zero, else secured. It then
 * attaches a tap that opens StartupStubFragmentActivity. Any other broadcast goes to
 * AppWidgetProvider unchanged.
 */
package com.mirorix.vipre.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;

/**
 * Home screen widget showing the protection state: the scan progress while a scan runs (from the
 * SCAN_DETAILS bundle of the update broadcast), else secured or threats found. A tap opens the app.
 */
public class HomescreenWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			// A broadcast with no ids, or an empty array, updates nothing.
			if (ids != null && ids.length > 0) {
				AppWidgetManager.getInstance(context).updateAppWidget(ids, buildViews(context, intent.getBundleExtra("SCAN_DETAILS")));
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	static RemoteViews buildViews(Context context, Bundle scanDetails) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_homescreen);
		// A missing bundle or key gives -1, which falls through to the threat count.
		int progressType = scanDetails == null ? -1 : scanDetails.getInt("com.caldabex.vipre.extra.progressType", -1);
		// Only types 1 and 4 show a counter; for example, currentCount 30 and maxCount 120 become
		// the two format arguments of widget_scanning, each 0 when absent.
		if (progressType == 1 || progressType == 4) {
			views.setTextViewText(R.id.widget_status, context.getString(R.string.widget_scanning,
					scanDetails.getLong("com.caldabex.vipre.extra.currentCount", 0), scanDetails.getLong("com.caldabex.vipre.extra.maxCount", 0)));
		} else if (com.mirorix.vipre.db.Package.countActive(context) > 0) {
			views.setTextViewText(R.id.widget_status, context.getString(R.string.threats_found));
		} else {
			views.setTextViewText(R.id.widget_status, context.getString(R.string.secured));
		}
		Intent open = new Intent(context, StartupStubFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with the same intent means every widget shares one pending intent.
		views.setOnClickPendingIntent(R.id.widget_status, PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
		return views;
	}
}
