package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.business.resources.Layouts;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.DialogHelper;

/**
 * Scan screen. Started with a scan type (1 full, 3 quick) it asks the scan service to scan and
 * shows the scan progress and live result; from the in-progress notification it follows the
 * running scan; with a scan id it shows that scan's stored result.
 */
public class ScanActivity extends BaseFragmentActivity implements PackageActionListener2
{
	private static final String EXTRA_IN_PROGRESS = "com.mirorix.vipre.ui.av.ScanActivity.InProgressNotification";
	static final String EXTRA_SCAN_TYPE = "com.mirorix.vipre.ui.av.ScanActivity.ScanType";
	static final String EXTRA_SCAN_ID = "com.mirorix.vipre.ui.av.ScanActivity.ScanId";

	/**
	 * Marks the intent so onCreate follows the running scan instead of requesting one.
	 */
	public static void putInProgressNotification(Intent intent)
	{
		intent.putExtra(EXTRA_IN_PROGRESS, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both layouts must provide the container ids that the fragments below are added to.
		setContentView(DialogHelper.isLargeScreen(this) ? Layouts.activity_scan_tablet : Layouts.activity_scan);
		if (savedInstanceState != null)
		{
			// The fragment manager restores the fragments.
			return;
		}
		Intent intent = getIntent();
		// 0, the value when the extra is absent, means no stored scan. A positive id shows that
		// scan's result and requests no scan.
		long scanId = intent.getLongExtra(EXTRA_SCAN_ID, 0L);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (scanId > 0)
		{
			ft.add(R.id.scan_result_container, ScanResultFragment.newInstanceForScan(scanId, false));
		}
		else
		{
			int scanType = intent.getIntExtra(EXTRA_SCAN_TYPE, 0);
			// From the in-progress notification the scan already runs, so only the views are added
			// and no second scan is requested.
			if (scanType != 0 && !intent.getBooleanExtra(EXTRA_IN_PROGRESS, false))
			{
				startService(new Intent(this, ScanService.class).setAction("com.caldabex.vipre.action.SCAN")
						.putExtra("com.caldabex.vipre.extra.scanType", scanType)
						.putExtra("com.caldabex.vipre.extra.userInitiatedScan", true));
			}
			ft.add(R.id.scan_in_progress_container, new ScanInProgressFragment());
			// Passes false only for type 3. The 0 of the notification path passes true, the same
			// as type 1.
			ft.add(R.id.scan_result_container, ScanResultFragment.newFullOrQuickInstance(scanType != 3));
		}
		ft.commit();
	}

	@Override
	public void onPackageAction(long scanId)
	{
		Intent intent = new Intent(this, ScanMalwareActivity.class);
		ScanMalwareActivity.putScanId(intent, scanId);
		startActivity(intent);
	}
}
