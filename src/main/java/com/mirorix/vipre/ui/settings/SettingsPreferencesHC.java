/*
 * Settings activity that shows a list of setting headers loaded from the settings_headers
 * resource. It sets up the premium button on create, refreshes it on resume, and returns to the
 * home screen when the action bar's home item is chosen.
 */
package com.mirorix.vipre.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.PremiumButtonController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class SettingsPreferencesHC extends SlidingBasePreferenceActivity {

	private final PremiumButtonController helper = new PremiumButtonController(this);

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		helper.setupPremiumButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.onResume();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onBuildHeaders(List list) {
		// Fills the list supplied by the framework in place; the raw List type is why the
		// unchecked warnings are suppressed.
		loadHeadersFromResource(R.xml.settings_headers, list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (HomeFragmentActivity.class != null) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				Intent intent = new Intent(this, HomeFragmentActivity.class);
				// 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so if the home activity is already
				// in the task, the activities above it are closed.
				intent.setFlags(67108864);
				startActivity(intent);
			}
		}
		// Returns true for every item, home or not, so the selection is reported as handled here.
		return true;
	}
}
