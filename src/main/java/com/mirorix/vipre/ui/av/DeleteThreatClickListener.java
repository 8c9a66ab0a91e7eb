/*
 * Forwards each tap on the delete button to the fragment's deleteThreat. It keeps no state of its
 * own.
 */
package com.mirorix.vipre.ui.av;

import android.view.View;

/**
 * Delete button of the threat details.
 */
class DeleteThreatClickListener implements View.OnClickListener
{
	final ScanMalwarePackageFragment fragment;

	DeleteThreatClickListener(ScanMalwarePackageFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.deleteThreat();
	}
}
