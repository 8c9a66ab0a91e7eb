/*
 * Drives an app update through a chain of dialogs while talking to AppUpdateService over
 * Messenger. Each resume shows the checking dialog and binds the service. The connection registers
 * replyMessenger and starts a check, and UpdateMessageHandler then, depending on the reply, moves
 * to the confirm dialog, exits, applies the update or shows the failure dialog. Confirming either
 * starts the update at once or first starts a download under a progress dialog. Cancelling a
 * dialog, pressing the failure dialog's button, or any pause ends the activity through exit.
 */
package com.mirorix.vipre.ui.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.DialogHelper;
import com.mirorix.vipre.utils.AppUpdateService;
import com.mirorix.vipre.utils.UpdateManifest;

public class UpdateActivity extends BaseFragmentActivity {

	private UpdateManifest updateManager = null;
	/**
	 * Messenger to the bound service; UpdateServiceConnection sets it on connect, and it is null
	 * before that and after a disconnect.
	 */
	Messenger service = null;
	/**
	 * Given to the service as replyTo, so the service's replies reach UpdateMessageHandler.
	 */
	final Messenger replyMessenger = new Messenger(new UpdateMessageHandler(this));
	private ServiceConnection serviceConnection = new UpdateServiceConnection(this);

	/**
	 * Shared by all four dialogs, so cancelling any of them finishes the activity.
	 */
	final DialogInterface.OnCancelListener cancelListener = new UpdateCancelListener(this);

	@Override
	protected void onResume() {
		super.onResume();
		showDialog(4);
        bindService(new Intent(this, AppUpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (service != null)
		{
			// Sends a what=2 message with the reply messenger before unbinding, and only while
			// connected. A send failure is logged and the unbind still runs.
			Message message = Message.obtain(null, 2);
			message.replyTo = replyMessenger;
			try {
				service.send(message);
			} catch (RemoteException error) {
				logError("onPause()", error);
			}
		}
		// Unbinding and finishing happen on every pause, so leaving the screen ends the update
		// flow.
		unbindService(serviceConnection);
		exit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids map to dialogs as 1 confirm, 2 download progress, 3 failure and 4 checking; any
		// other id returns null.
		switch (id)
		{
		case 1:
			dialog = createConfirmDialog();
			break;
		case 2:
			dialog = createProgressDialog();
			break;
		case 3:
			dialog = createFailedDialog();
			break;
		case 4:
			dialog = createCheckingDialog();
			break;
		}
		return dialog;
	}

	private Dialog createConfirmDialog() {
		AlertDialog alertDialog = DialogHelper.createYesNoDialog(this, R.string.update_dlg_confirm_title, R.string.update_dlg_confirm_text, new UpdateConfirmListener(this));
		alertDialog.setCancelable(true);
		alertDialog.setOnCancelListener(cancelListener);

		return alertDialog;
	}

	private Dialog createProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setTitle(R.string.update_dlg_download_title);
		progressDialog.setMessage(getString(R.string.update_dlg_download_text));
		return progressDialog;
	}

	private Dialog createCheckingDialog() {
		ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setTitle(R.string.update_dlg_checking_for_update_title);
		progressDialog.setMessage(getString(R.string.update_dlg_checking_for_update_text));
		return progressDialog;
	}

	private Dialog createFailedDialog() {
		AlertDialog alertDialog = DialogHelper.createInfoDialog(this, R.string.update_dlg_failed_title, R.string.update_dlg_failed_text, new UpdateFailedListener(this));
		alertDialog.setCancelable(true);
		alertDialog.setOnCancelListener(cancelListener);
		return alertDialog;
	}

	final void showConfirmDialog() {
		showDialog(1);
	}

	final void downloadUpdate() {
		// Shows dialog 2, the download progress dialog that applyUpdate and showFailedDialog later
		// dismiss.
		showDialog(2);
		Intent intent = new Intent("com.caldabex.vipre.ACTION_DOWNLOAD_UPDATE");
		intent.setClass(getApplicationContext(), AppUpdateService.class);
		startService(intent);
	}

	final void applyUpdate() {
		Intent intent = new Intent("com.caldabex.vipre.ACTION_UPDATE");
		intent.setClass(getApplicationContext(), AppUpdateService.class);
		startService(intent);
		// dismissDialog throws IllegalArgumentException when dialog 2 was never shown, as on the
		// confirm path that skips the download, so the error is ignored and the activity still
		// finishes.
		try
		{
			dismissDialog(2);
		}
		catch (IllegalArgumentException e)
		{
		}
		finish();
	}

	final void showFailedDialog() {
		dismissDialog(2);
		showDialog(3);
	}

	/**
	 * Single exit point used by the dialog listeners, the message handler and onPause.
	 */
	final void exit() {
		finish();
	}

}
