package com.mirorix.vipre.events;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;
import com.mirorix.vipre.ui.av.ScanActivity;
import com.mirorix.vipre.ui.av.ScanMalwareActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

/**
 * The NotificationController class handles and manages the persistent
 * notification in the Android Notifications area. It listens for scan,
 * device admin, registration, package removed and malware deleted broadcasts
 * and for preference changes, and updates the notification accordingly.
 */
public class NotificationController 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = NotificationController.class.getName();
	
	/**
	 * Every notification is posted under this one id, so each post replaces the previous one
	 * instead of adding another.
	 */
	static final int ID = 206173613;
	//** The notification object.
	private Notification notification;
	
	final NotificationManager notificationManager;
	private final String channelId;
	//** Flag for when this object is attempting to alert the user.
	private boolean alerting = false;

	private boolean showNotifications;
	boolean scanInProgress = false;
	private final SharedPreferences prefs;
	
	private final Context context;
	private final boolean debug;
	
	/*
	 * We will need an internal broadcast receiver to handle the int
	 * actions it's registered to. 
	 */

	private final BroadcastReceiver packageRemovedReceiver = new PackageRemovedReceiver(this);
	private final BroadcastReceiver clearLockReceiver = new ClearLockReceiver(this);
	private final BroadcastReceiver scanProgressReceiver = new ScanReceiver(this);
	private final BroadcastReceiver deviceAdminReceiver = new DeviceAdminReceiver2(this);
	private final BroadcastReceiver regInProgressReceiver = new RegistrationReceiver(this);
	private final BroadcastReceiver malwareDeletedReceiver = new MalwareDeleteReceiver(this);

	
	/**
	 * Initialize a NotificationController.  This implementation uses the context
	 * object to get access to the application and services of the Android device.
	 * 
	 *  @param base Context 
	 */
	public NotificationController(Context base) {

		this.context = base.getApplicationContext();
		this.debug = this.context.getResources().getBoolean(R.bool.debug);
		
		// ** Initialize the default notification
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = "VNOT_1";

        // Android O requires a notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
			final NotificationChannel notificationChannel =
					new NotificationChannel(channelId, "Vipre Notifications",
							NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("Vipre Notifications");
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			// The importance is lowered to low after construction, before the channel is
			// registered, so that is the level it is created with.
			notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.showNotifications = this.prefs.getBoolean(
				"show_notifications", true);
		// The preference listener keeps showNotifications current and redraws the notification
		// when it or the update flag changes.
		this.prefs.registerOnSharedPreferenceChangeListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        filter.addAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");
        this.context.registerReceiver(this.scanProgressReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
        filter.addAction("com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE");
        this.context.registerReceiver(this.clearLockReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.NOTIFY_NOT_DEVICE_ADMIN");
        filter.addAction("com.caldabex.vipre.NOTIFY_DEVICE_ADMIN");
        this.context.registerReceiver(this.deviceAdminReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS");
        this.context.registerReceiver(this.regInProgressReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package URI, so the filter matches nothing without
        // the data scheme.
        filter.addDataScheme("package");
        this.context.registerReceiver(this.packageRemovedReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.MALWARE_DELETED");
        this.context.registerReceiver(this.malwareDeletedReceiver, filter);

        showDefaultNotification(R.string.vipre_service_started);
		// notify() needs a built notification; showDefaultNotification() builds one in every
		// branch and posts it.
		postNotification(true);
	}

	/**
	 * Handle scan and engine progress broadcasts according to their
	 * progress type.
	 *
	 * @param bundle	Bundle - from onReceive Intent.
	 */
	void processScanBroadcast(Bundle bundle) {

		long id = -1;
		int progressType = bundle.getInt("com.caldabex.vipre.extra.progressType", -1);

		logDebug("processScanBroadcast() - progress type="+ScanStatusStrings.getProgressTypeName(progressType));

		switch (progressType) {

		// Progress type -1 (missing extra) and unlisted types fall to the empty default and are
		// ignored.
		case 1:
			showScanInProgress(bundle.getInt("com.caldabex.vipre.extra.scanType", 1));
			break;

		case 2:
			id = bundle.getLong("com.caldabex.vipre.extra.scanId", -1);
			onScanCompleted(id, bundle.getInt("com.caldabex.vipre.extra.scanType", 1));
			break;

		case 3:
			id = bundle.getLong("com.caldabex.vipre.extra.scanId", -1);
			onScanCanceled(id, bundle.getInt("com.caldabex.vipre.extra.scanType", 1));
			break;

		case 4:
			handleScanStep(bundle);
			break;

		case 5:
			handleMalwareDetected(bundle);
			break;

		// Type 10 falls through on purpose, so setup also runs the finishing step.
		case 10:
			onScanSetup();
			// Don't 'break' here it can fall thru'
		case 11:
			onScanFinishing();
			break;

		case 12:
			onEngineUpdate();
			break;

		default:

		}
	}


	/**
	 * Handle package removed broadcast messages.
	 * <p>
	 * Invoked in a separate thread of execution {@link PackageRemovedTask}.
	 *
	 * @param intent <code>Intent</code> from the broadcast.
	 */
	void processPackageRemoved(Intent intent) {

		logDebug("processPackageRemovedAction() - enter");

		// pause for just a moment before refreshing the notification

		try {
			// The short wait lets the malware count settle after the uninstall before the
			// notification is rebuilt; it runs off the main thread.
			Thread.sleep(4500);
		} catch (InterruptedException e) {
			// don't do anything with this
		}
		showDefaultNotification(R.string.vipre_service_started);

		logDebug("processPackageRemovedAction() - exit");
	}


	/**
	 * Handles clearing the notification lock by refreshing the default
	 * notification.
	 *
	 * @param intentAction <code>String</code>
	 */
	void handleClearLock(String intentAction) {
		showDefaultNotification(R.string.vipre_service_started);
	}


	/**
	 * Refreshes the default notification when an app update is available.
	 * 
	 * @param intentAction <code>String</code>
	 */
	void handleAppUpdateAvailable(String intentAction) {
		showDefaultNotification(R.string.vipre_service_started);
	}


	/**
	 * Resets the {@link NotificationController#alerting} flag and starts
	 * a {@link NotificationCancelLooper}.
	 *
	 * @param intentAction <code>String</code>
	 */
	void processRegInProgress(String intentAction) {

		if ("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS".equals(intentAction)) {
			logDebug("processNoNotificationRegInProgressAction() - BROADCAST_ACTION_NO_NOTIFY_REG_IN_PROGRESS");
			resetAlertFlag();
			new Thread(new NotificationCancelLooper(this)).start();
		}
	}


	/**
	 * Malware detected methods
	 */
	private void handleMalwareDetected(Bundle bundle) {
		showDefaultNotification(R.string.malware_detected_msg);
	}

	final void refreshDefaultNotification() {
		showDefaultNotification(R.string.vipre_service_started);
	}

	private  void handleScanStep(Bundle bundle) {
	}

	/*
	 * When the scan is finished or canceled, we display a default
	 * notification.
	 */
	private void onScanCanceled(long scanId, int scanType) {
		scanInProgress = false;
		// Scan types 4 and 5 are never shown, and an active warning is not replaced by a scan
		// result.
		if (scanType == 4 || scanType == 5 || isAlerting()) {
			// Don't display these scan types or if there is an alert;
		}
		else {
			showDefaultNotification(R.string.event_vipre_scan_canceled);
			// Only the ticker field is changed after posting, so this value applies at the next
			// post of this object.
			notification.tickerText = context.getText(R.string.vipre_service_started);
		}
	}

	private void onScanCompleted(long scanId, int scanType) {
		scanInProgress = false;
		if (scanType == 4 || scanType == 5 || isAlerting()) {
			// Don't display these scan types or if there is an alert;
		}
		else {
			showDefaultNotification(R.string.event_vipre_scan_completed);
			notification.tickerText = context.getText(R.string.vipre_service_started);
		}
	}


	/**
	 * Shows the 'in progress' notification.
	 * 
	 * @param scanType the scan type
	 */
	private void showScanInProgress(int scanType) {
		
		scanInProgress = true;
		
		// Types 4 and 5 still set scanInProgress, which keeps postNotification() from starting a
		// cancel looper.
		if (scanType == 4 || scanType == 5) {
			// Don't display these scan types;
		}
		else {

			resetAlertFlag();
			final int malwareCount = getMalwareCount();
			// The in-progress view clears the warning flag, so a warning shown before the scan can
			// be replaced when the scan ends.
			notification = new NotificationCompat.Builder(context, null)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_dialog_vipre))
					.setOnlyAlertOnce(true)
					.setColor(0xff29549f)
					.setSmallIcon(R.drawable.notification_icon, 1)
					.setContentTitle(context.getText(R.string.vipre_service_label))
					.setContentText(context.getText(R.string.event_vipre_scan_inprogress))
					.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
					.setContentIntent(buildScanIntent())
					.setWhen(System.currentTimeMillis())
					.setOngoing(showNotifications)
					.setChannelId(channelId)
					.build();
			postNotification(true);
		}
	}

	/**
	 * Hook for progress type 10; currently does nothing.
	 */
	private void onScanSetup() {
	}

	private void onEngineUpdate() {
	}

	private void onScanFinishing() {
	}

	/**
	 * Show the default notification.
	 */
	private void showDefaultNotification(int id) {

		logDebug("defaultNotification() - enter");
		
		final int malwareCount = getMalwareCount();

		// Warnings are checked in priority order: threats, then device admin off, then a weak
		// password, then an expired password; only the first that applies is shown.
		if (malwareCount > 0) {
			logDebug("defaultNotification() - malware count > 0");
			resetAlertFlag();
			showThreatsRemain();
			// Warnings post with alerting false and set the flag afterwards, so no cancel looper
			// is started for them.
			postNotification(false);
			setAlertFlag();
		} else if (! this.isDeviceAdmin()) {
			logDebug("defaultNotification() - not device admin");
			resetAlertFlag();
			showDeviceAdminOff();
			postNotification(false);
			setAlertFlag();
		} else if (! this.isPasswordSufficient()) {
			logDebug("defaultNotification() - password not up to snuff");
			resetAlertFlag();
			showPasswordInsufficient();
			postNotification(false);
			setAlertFlag();
		} else if (this.isPasswordExpired()) {
			logDebug("defaultNotification() - password is expired");
			resetAlertFlag();
			showPasswordExpired();
			postNotification(false);
			setAlertFlag();
		} else {
			if (this.isUpdateAvailable()) {
				resetAlertFlag();
				showUpdateAvailable();
				postNotification(true);
			} else {
				logDebug("defaultNotification() - show default notification");
				logDebug("defaultNotification() - showNotifications = " + showNotifications);
				
				resetAlertFlag();
				notification = new NotificationCompat.Builder(context)
						.setOnlyAlertOnce(true)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_dialog_vipre))
						.setSmallIcon(R.drawable.notification_icon, 0)
						.setContentTitle(context.getText(R.string.vipre_service_label))
						.setContentText(context.getText(R.string.vipre_service_started))
						.setTicker(context.getText(id))
						.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
						.setContentIntent(buildHomeIntent())
						.setWhen(System.currentTimeMillis())
						.setOngoing(showNotifications)
						.setChannelId(channelId)
						.build();
				postNotification(true);
			}
			logDebug("defaultNotification() - exit");
		}
	}

	private void showPasswordInsufficient() {
		final int malwareCount = getMalwareCount();
		notification = new NotificationCompat.Builder(context)
				.setOnlyAlertOnce(true)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_dialog_vipre))
				.setSmallIcon(R.drawable.notification_icon, 2)
				.setContentTitle(context.getText(R.string.notification_password_insufficient_title))
				.setContentText(context.getText(R.string.notification_password_insufficient_details))
				.setTicker("Your password does not meet requirements")
				.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
				.setContentIntent(buildPasswordIntent())
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setChannelId(channelId)
				.build();
	}

	private void showPasswordExpired() {
		final int malwareCount = getMalwareCount();
		notification = new NotificationCompat.Builder(context)
				.setOnlyAlertOnce(true)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_dialog_vipre))
				.setSmallIcon(R.drawable.notification_icon, 2)
				.setContentTitle(context.getText(R.string.notification_password_expired_title))
				.setContentText(context.getText(R.string.notification_password_expired_details))
				.setTicker("Your password has expired")
				.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
				.setContentIntent(buildPasswordIntent())
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setChannelId(channelId)
				.build();
	}

	private void showUpdateAvailable() {
		final int malwareCount = getMalwareCount();
		notification = new NotificationCompat.Builder(context)
				.setOnlyAlertOnce(true)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_dialog_vipre))
				.setSmallIcon(R.drawable.notification_icon, 0)
				.setContentTitle(context.getText(R.string.update_notification_title))
				.setContentText(context.getText(R.string.update_notification_text))
				.setTicker(context.getText(R.string.update_notification_ticker))
				.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
				.setContentIntent(buildStartupIntent())
				.setWhen(System.currentTimeMillis())
				.setOngoing(showNotifications)
				.setChannelId(channelId)
				.build();
	}

	private boolean isUpdateAvailable() {
		return prefs.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
	}

	/**
	 * Note: the count is used by caution notification(s)
	 * 
	 * @return the malware count
	 */
	private int getMalwareCount() {
		return com.mirorix.vipre.db.Package.countActive(context);
	}

	private boolean isDeviceAdmin() {
		final ComponentName deviceAdmin = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(deviceAdmin);
	}

	private boolean isPasswordSufficient() {
		final ComponentName deviceAdmin = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(deviceAdmin) && dpm.isActivePasswordSufficient();
	}

	private boolean isPasswordExpired() {
		final ComponentName deviceAdmin = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!dpm.isAdminActive(deviceAdmin)) {
			return false;
		}
		// An expiration of 0 means no expiration is set
		final long expiration = dpm.getPasswordExpiration(deviceAdmin);
		// Both zero (no expiry set) and a future time count as not expired, e.g. an expiry 5000 ms
		// ahead gives a positive difference.
		return expiration != 0
				&& expiration - System.currentTimeMillis() < 0;
	}

	
	private void showDeviceAdminOff() {
		final int malwareCount = getMalwareCount();
		notification = new NotificationCompat.Builder(context, null)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_dialog_vipre))
				.setOnlyAlertOnce(true)
				.setColor(0xfff30000)
				.setSmallIcon(R.drawable.notification_icon, 2)
				.setContentTitle(context.getText(R.string.notification_device_admin_off_title))
				.setContentText(context.getText(R.string.notification_device_admin_off_text))
				.setTicker(context.getText(R.string.device_admin_turned_off_msg))
				.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
				.setContentIntent(buildDeviceAdminIntent())
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setChannelId(channelId)
				.build();
	}


	
	private void showThreatsRemain() {

		logDebug("buildThreatsRemainNotification() - enter");

		
		final int malwareCount = getMalwareCount();
		notification = new NotificationCompat.Builder(context, null)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_dialog_vipre))
				.setOnlyAlertOnce(true)
				.setColor(0xfff30000)
				.setSmallIcon(R.drawable.notification_icon, 2)
				.setContentTitle(String.format(context.getText(
						R.string.notification_threats_detected_title).toString(),
						(malwareCount > 1) ? "s" : ""))
				.setContentText(context.getText(R.string.notification_threats_detected_text))
				.setTicker(String.format(context.getText(
						R.string.malware_detected_msg).toString(),
						(malwareCount > 0) ? "s" : ""))
				.setContentInfo((malwareCount > 0) ? Integer.toString(malwareCount) : "")
				.setContentIntent(buildMalwareIntent())
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setChannelId(channelId)
				.build();

		logDebug("buildThreatsRemainNotification() - exit");
	}

	
	private PendingIntent buildDeviceAdminIntent() {
		final ComponentName deviceAdmin = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
				.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin)
				.putExtra(android.app.admin.DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_explanation));
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildHomeIntent() {
		final Intent intent = new Intent(context, HomeFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 that matches
		// this one, so a previously issued intent stops working.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Builds the "VIPRE" notification startup intent
	 * 
	 * @return PendingIntent
	 */
	private PendingIntent buildStartupIntent() {
		final Intent intent = new Intent(context, StartupStubFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Builds the "live scan" scan in progress intent.
	 * 
	 * @return PendingIntent
	 */
	private  PendingIntent buildScanIntent() {
		final Intent intent = new Intent(context, ScanActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ScanActivity.putInProgressNotification(intent);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	/**
	 * Builds the "last scan" intent. 
	 * 
	 * @return PendingIntent
	 */
	private PendingIntent buildMalwareIntent() {
		final Intent intent = new Intent(context, ScanMalwareActivity.class);
		intent.setAction("com.mirorix.vipre.intent.action.LAST_SCAN");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	private PendingIntent buildPasswordIntent() {
		final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
		// The intent is started from a non-Activity context through the notification, so it has to
		// be launched as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	/**
	 * This method executes the notification "post" method from the
	 * <code>NotificationManager</code>.  When notifications are disabled,
	 * no alert is active, no scan is in progress and {@code alerting} is
	 * requested, a {@link NotificationCancelLooperAlt} is started.
	 * <p>
	 * The {@link NotificationController#alerting} flag is not changed
	 * by this method.
	 */
	private void postNotification(boolean alerting) {

		notificationManager.notify(ID, notification);

		// A cancel looper starts only for a non-warning post while notifications are off and no
		// scan is running.
		if ( !isNotificationsEnabled() && !isAlerting() && !scanInProgress && alerting) {
			new Thread(new NotificationCancelLooperAlt(this)).start();
		}
	}


	

	private void resetAlertFlag() {
		this.alerting = false;
	}
	
	
	private void setAlertFlag() {
		this.alerting = true;
	}


	/**
	 * Determine if {@link Notification} alert is being triggered
	 * (triggered by the alert flag).
	 * <p>
	 * The {@link NotificationController#alerting} flag will not be
	 * unset in this method.
	 * 
	 * @return true if {@link NotificationController#alerting} flag is set.
	 */
	boolean isAlerting() {
		return this.alerting;
	}


	/**
	 * Whether the user preference to show notifications is enabled.
	 * 
	 * @return true if notifications are shown
	 */
	boolean isNotificationsEnabled() {
		return this.showNotifications;
	}

	/**
	 * Write a debug message to the log with the name of the class
	 * as the tag when the debug resource is enabled.
	 * 
	 * @param message <code>String</code>
	 */
	final void logDebug(String message) {
		if (this.debug) {
			Log.d(TAG, message); 
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("show_notifications".equals(key)) {
			// The same default as the constructor, true, keeps a missing key meaning notifications
			// are shown.
			this.showNotifications = prefs.getBoolean(key, true);
			showDefaultNotification(R.string.vipre_service_started);

			logDebug("show notifications: " + this.showNotifications);
		} else if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
			showDefaultNotification(R.string.vipre_service_started);
		}
	}

}
