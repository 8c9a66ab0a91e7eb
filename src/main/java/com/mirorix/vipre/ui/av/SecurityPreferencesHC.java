/*
 * Shows the security settings as headers loaded from XML and sets up the premium button. As a
 * PackageActionListener2 it opens ScanMalwareActivity for the scan id it receives, and the home
 * button restarts the home activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.PremiumButtonController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class SecurityPreferencesHC extends SlidingBasePreferenceActivity
		implements PackageActionListener2 {

	private final PremiumButtonController menuHelper = new PremiumButtonController(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		menuHelper.setupPremiumButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		menuHelper.onResume();
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.security_headers, target);
	}

	/**
	 * A ScanResultFragment hosted here takes this activity as its listener in onAttach, so its
	 * threats button leads here.
	 */
	@Override
	public void onPackageAction(long scanId) {
		Intent intent = new Intent(this, ScanMalwareActivity.class);
		ScanMalwareActivity.putScanId(intent, scanId);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (HomeFragmentActivity.class != null) {
			final int itemId = item.getItemId();
			// Any item other than home falls through to the superclass.
			if (itemId == android.R.id.home) {
				Intent intent = new Intent(this, HomeFragmentActivity.class);
				// return to the home activity, closing any activities above it
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
