/*
 * Turns scan and engine progress broadcasts into this screen's state. onCreateView binds the
 * views. onResume registers a ScanEngineReceiver built with this fragment for both progress
 * actions. processProgressBroadcast switches on each bundle's progress type to set the header, the
 * progress views and the engine dialog. The receiver exists only between onResume and onPause, and
 * onPause also dismisses any engine dialog, so no dialog stays up on a paused screen.
 */
package com.mirorix.vipre.ui.av;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.business.resources.Layouts;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.utils.DialogHelper;

/**
 * Progress of the running scan: header, progress bar, current file and a cancel button; engine
 * start-up and failure are shown in dialogs.
 */
public class ScanInProgressFragment extends BaseFragment
{
	private static final String TAG = "com.mirorix.vipre.ui.av.ScanInProgressFragment";

	/**
	 * Null whenever no receiver is registered; onResume and onPause test it so each registration
	 * is matched by exactly one unregistration.
	 */
	BroadcastReceiver progressReceiver;
	/**
	 * The single engine dialog being shown, either starting or failed; null when none shows.
	 */
	private AlertDialog engineDialog;
	private TextView headerText;
	private ProgressBar progressBar;
	private TextView fileText;
	private View continueText;
	private View cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(Layouts.fragment_scan_in_progress, container, false);
		headerText = (TextView) view.findViewById(R.id.header_text);
		progressBar = (ProgressBar) view.findViewById(R.id.scan_progress);
		fileText = (TextView) view.findViewById(R.id.scan_file_progress_text);
		continueText = view.findViewById(R.id.continue_to_scan_text);
		cancelButton = view.findViewById(R.id.cancel_scan_button);
		cancelButton.setOnClickListener(new CancelScanClickListener(this));
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The null check keeps a second onResume without an onPause in between from registering a
		// second receiver.
		if (progressReceiver == null)
		{
			progressReceiver = new ScanEngineReceiver(this);
			// One filter carries both actions, so scan progress and engine progress reach the same
			// receiver.
			IntentFilter filter = new IntentFilter("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
			filter.addAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");
			getActivity().registerReceiver(progressReceiver, filter);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (progressReceiver != null)
		{
			getActivity().unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
		// Dropping the dialog here keeps it from staying over a paused activity; a later starting
		// broadcast (type 10) can show a new one.
		dismissEngineDialog();
	}

	final void processProgressBroadcast(Bundle bundle)
	{
		// A missing extra reads as -1, which matches no case, so such a broadcast changes nothing.
		int progressType = bundle.getInt("com.caldabex.vipre.extra.progressType", -1);
		logDebug(TAG, "processProgressBroadcast() - progressType=" + progressType);
		switch (progressType)
		{
			// Types 1 and 7 are handled alike: any engine dialog goes, the progress views show and
			// the header reads scanning.
			case 1:
			case 7:
				dismissEngineDialog();
				showScanning(true);
				headerText.setText(R.string.scanning);
				break;
			case 4:
				showScanning(true);
				// The counts arrive as longs and are cast to int, and a missing count reads as 0;
				// for example, maxCount 200 and currentCount 50 draw the bar a quarter full.
				progressBar.setMax((int) bundle.getLong("com.caldabex.vipre.extra.maxCount", 0));
				progressBar.setProgress((int) bundle.getLong("com.caldabex.vipre.extra.currentCount", 0));
				String file = bundle.getString("com.caldabex.vipre.extra.scanFilename");
				// A progress bundle without a filename keeps the last name on screen.
				if (file != null)
				{
					fileText.setText(file);
				}
				break;
			// Types 2 and 3 both hide the progress views and the cancel button, and differ only in
			// the header text.
			case 2:
				showScanning(false);
				headerText.setText(R.string.scanning_done);
				break;
			case 3:
				showScanning(false);
				headerText.setText(R.string.scanning_cancelled);
				break;
			// Types 10 to 12 touch only the engine dialog: 10 shows the starting dialog, 11
			// dismisses it, and 12 replaces it with the failure dialog.
			case 10:
				showEngineStartingDialog();
				break;
			case 11:
				dismissEngineDialog();
				break;
			case 12:
				showEngineFailedDialog();
				break;
		}
	}

	private void showScanning(boolean scanning)
	{
		// GONE rather than INVISIBLE, so hidden views take no layout space.
		int visibility = scanning ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(visibility);
		fileText.setVisibility(visibility);
		continueText.setVisibility(visibility);
		cancelButton.setVisibility(visibility);
	}

	private void showEngineStartingDialog()
	{
		// If any engine dialog is already held, including the failure dialog, no new starting
		// dialog is shown.
		if (engineDialog == null)
		{
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIcon(R.drawable.ic_dialog_vipre);
			dialog.setTitle(R.string.vipre_engine_starting_title);
			dialog.setMessage(getString(R.string.vipre_engine_starting_msg));
			dialog.setOnCancelListener(new FinishOnCancelListener(this));
			engineDialog = dialog;
			dialog.show();
		}
	}

	private void showEngineFailedDialog()
	{
		// Dismissing first drops a starting dialog, so only the failure dialog is left in the
		// field.
		dismissEngineDialog();
		engineDialog = DialogHelper.createOkDialog(getActivity(), R.drawable.ic_dialog_vipre,
				R.string.vipre_engine_failed_title, R.string.vipre_engine_failed_msg, new ScanDialogOkListener(this));
		engineDialog.setOnCancelListener(new ScanDialogCancelListener(this));
		engineDialog.show();
	}

	final void dismissEngineDialog()
	{
		if (engineDialog != null)
		{
			engineDialog.dismiss();
			// Clearing the field lets the next starting broadcast build a fresh dialog.
			engineDialog = null;
		}
	}
}
