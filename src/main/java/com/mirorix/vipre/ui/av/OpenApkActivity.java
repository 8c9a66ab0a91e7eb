/*
 * Sits between opening an APK file and the system package installer: the scan service scans the
 * file first, and the launch intent reaches the installer only when no malware was reported. Each
 * resume queries the scan state, shows an engine-starting dialog and registers for scan and engine
 * progress broadcasts. dispatchProgress routes each progress type to a handler that swaps or
 * dismisses the single tracked dialog, records malware and, on completion, either launches the
 * installer or posts OpenApkRunnable. Pausing dismisses the dialog and drops the receiver, so the
 * sequence starts again on the next resume.
 */
package com.mirorix.vipre.ui.av;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.DialogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class OpenApkActivity extends BaseFragmentActivity
{
	/**
	 * Holds whichever dialog is showing. Every show method writes it and dismissDialog clears it,
	 * so only one dialog is tracked at a time.
	 */
	private volatile AlertDialog dialog;
	/**
	 * Set by a type 5 progress event and read at scan completion to choose between the installer
	 * and the malware path.
	 */
	private AtomicBoolean malwareDetected = new AtomicBoolean(false);
	private String scanFilename = "";
	BroadcastReceiver progressReceiver;
	/**
	 * The launching intent, kept so that its data path can be scanned and the same intent later
	 * forwarded to the installer.
	 */
	Intent intent;

    @Override
    public void onCreate(Bundle bundle) 
    {
    	super.onCreate(bundle);
    	
    	intent = getIntent();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	queryScanState();
    	registerProgressReceiver();
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	dismissDialog();
    	unregisterProgressReceiver();
    }
    
	private void queryScanState()
	{
		// The reply comes back through ApkScanStateReceiver, whose onReceiveResult runs on the
		// Handler created here on the calling thread.
		Intent intent = new Intent(this, ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS").
			putExtra("com.caldabex.vipre.extra.resultReceiver", new ApkScanStateReceiver(this, new Handler()));

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) 
        	startService(intent);
        else
        	startForegroundService(intent);
        
		// The engine-starting dialog then holds the dialog field until onEngineStarted or another
		// dismissal clears it.
		showEngineStartingDialog();
	}

	private void registerProgressReceiver()
    {
    	// The null check stops a repeated resume from registering twice;
    	// unregisterProgressReceiver resets the field so the next resume registers again.
    	if (progressReceiver == null)
    	{
        	progressReceiver = new OpenApkProgressReceiver(this);
        	
        	IntentFilter filter = new IntentFilter();
        	filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        	filter.addAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");
            
        	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "registerScanAndEngineProgressReceiver() - registerReceiver");
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            	registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
            	registerReceiver(progressReceiver, filter);
    	}
    }

    private void unregisterProgressReceiver()
    {
    	if (progressReceiver != null)
    	{
	        logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "unregisterScanAndEngineProgressReceiver() - unregisterReceiver");
	        unregisterReceiver(progressReceiver);
	        progressReceiver = null;
    	}
    }
	
    void dispatchProgress(Bundle extras)
    {
    	// A missing type defaults to -1, which matches no case and is ignored, as is any type not
    	// listed below.
    	int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
    	
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "scanAndEngineProgressReceiverProcessing() - progress type=" + ScanStatusStrings.getProgressTypeName(progressType));
    	
    	switch (progressType)
    	{
    		case 1:
    			onScanStarted();
    			break;
    		
    		case 2:
    			onScanCompleted(extras.getLong("com.caldabex.vipre.extra.scanId", -1));
    			break;
    		
    		case 3:
    			onScanCancelled(extras.getLong("com.caldabex.vipre.extra.scanId", -1));
    			break;
    			
    		case 4:
    			onScanProgress(extras);
    			break;
    			
    		case 5:
    			onMalwareDetected(extras);
    			break;
    			
    		case 11:
    			onEngineStarted();
    			break;
    			
    		case 12:
    			onEngineInitFailed();
    			break;
    	}
    }
    
    private void onEngineStarted()
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onEngineStarted()");
    	
    	// Clearing the starting dialog also frees the field, so a later scan start can show the
    	// scanning dialog.
    	dismissDialog();
    }
    
    private void onEngineInitFailed()
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onEngineInitFailed()");

    	// try updating definitions
    	
		Intent intent = new Intent("com.caldabex.vipre.action.UPDATE_DEFS").setClass(this, ScanService.class);
		startService(intent);

		// show message box that engine initialization failed
    	
    	showEngineFailedDialog();
    }
    
    private void showEngineFailedDialog()
    {
    	// Unlike the progress dialogs, this one replaces whatever dialog is already showing.
    	if (dialog != null)
    		dialog.dismiss();
    	
    	dialog = DialogHelper.createOkDialog(this, R.drawable.ic_dialog_vipre, 
    					R.string.vipre_engine_failed_title, R.string.vipre_engine_failed_msg, new OpenApkActionListener(this));
    	dialog.setOnCancelListener(new OpenApkDismissListener(this));
    	dialog.show();
    }
    
    private void showEngineStartingDialog()
    {
    	if (dialog == null)
    	{
	    	ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, R.style.ProgressDialog);
			dialog = new ProgressDialog(themeWrapper);
			dialog.setIcon(R.drawable.ic_dialog_vipre);
			dialog.setTitle(R.string.vipre_engine_starting_title);
			dialog.setMessage(getString(R.string.vipre_engine_starting_msg));
			dialog.setOwnerActivity(this);
			dialog.setOnCancelListener(new OpenApkBackListener(this));
			dialog.show();
    	}
    }
    
    private void showScanningDialog()
    {
    	// Skipped while the engine-starting dialog is still tracked; the scanning dialog appears
    	// only after that one is dismissed.
    	if (dialog == null)
    	{
	    	ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, R.style.ProgressDialog);
			dialog = new ProgressDialog(themeWrapper);
			dialog.setIcon(R.drawable.ic_dialog_vipre);
			dialog.setTitle("VIPRE is scanning");
			dialog.setMessage(getString(R.string.vipre_engine_starting_msg));
			dialog.setOwnerActivity(this);
			dialog.setOnCancelListener(new OpenApkCloseListener(this));
			dialog.show();
    	}
    }
    
    private void onScanStarted()
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onScanStarted()");
    	
		showScanningDialog();
    }
    
    private void onScanCancelled(long scanId)
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onScanCancelled() - scanId=" + scanId);

    	dismissDialog();
    }
    
    private void onScanCompleted(long scanId)
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onScanCompleted() - scanId=" + scanId);
    	
    	dismissDialog();
    	
    	// If no malware was flagged, the APK goes to the installer and this activity closes;
    	// otherwise the malware path runs through OpenApkRunnable with the scan id.
    	if (malwareDetected.get() == false)
    	{
        	launchPackageInstaller();
        	finish();
    	}
    	else
    	{
    		runOnUiThread(new OpenApkRunnable(this, scanId));
    	}
    }
    
    /*default*/final void launchPackageInstaller()
    {
    	// Open APK with appropriate Android package installer.
		
		final ComponentName packageInstallerAosp = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller" + ".PackageInstallerActivity");
		final ComponentName packageInstallerGoogle = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller" + ".PackageInstallerActivity");		
		ComponentName packageInstaller;
		
		// From API 23 the installer activity is addressed in the
		// com.google.android.packageinstaller package, keeping the com.android.packageinstaller
		// class name.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			packageInstaller = packageInstallerGoogle;
		else
			packageInstaller = packageInstallerAosp;
		
		// setFlags replaces any flags the launching intent carried with NEW_TASK alone, and
		// setComponent sends the same data URI straight to the chosen installer activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(packageInstaller);
		
		startActivity(intent);
    }
    
    void showMalwareDialog(long scanId)
    {
    	android.content.Context context = getApplicationContext();
    	
    	// The first row found for the scan id is read into a Package, which supplies the threat
    	// name and is handed to the delete listener.
    	Cursor c = DatabaseHelper.getInstance(context).queryByEventId(scanId);
		c.moveToFirst();
		
		final com.mirorix.vipre.db.Package thePackage = com.mirorix.vipre.db.Package.populateFromCursor(c);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_dialog_vipre);
		builder.setMessage(getString(R.string.malware_found_app_text, thePackage.getThreatName()));
		
		builder.setPositiveButton(R.string.alert_dialog_delete, new DeleteMalwareDialogListener(this, thePackage, context));
		builder.setNeutralButton(R.string.alert_dialog_details, new ShowResultDialogListener(this, context, scanId));
		builder.setNegativeButton(R.string.alert_dialog_ignore, new OpenApkConfirmListener(this));
		builder.setCancelable(true);
		builder.setOnCancelListener(new OpenApkCancelListener(this));

		dialog = builder.create();
		// The dialog is shown as an application window type, attached to this activity.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
    }
    
    private void onScanProgress(Bundle bundle)
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onScanProgress()" + " - scanFilename=" + bundle.getString("com.caldabex.vipre.extra.scanFilename"));
    }
    
    private void onMalwareDetected(Bundle bundle)
    {
    	logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "onMalwareDetected() - " + bundle.toString());

    	// Only the flag is set; the decision waits for the completion event.
    	malwareDetected.set(true);
    }
    
    /**
     * The check and clear run under the activity's lock, so two concurrent calls cannot both
     * dismiss the same dialog.
     */
    final synchronized void dismissDialog()
    {
    	if (dialog != null)
    	{
	    	dialog.dismiss();
	    	dialog = null;
    	}
    }
}
