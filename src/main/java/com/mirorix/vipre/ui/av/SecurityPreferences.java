/*
 * Builds the security settings screen from XML and sets up the premium button. Safemessaging and
 * callblocking are disabled when the first device record is not premium, and on devices that are
 * not phones both also get a cellular-required note added to their titles.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.preference.Preference;

import com.slidingmenu.lib.app.SlidingPreferenceActivity;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.PremiumButtonController;
import com.mirorix.vipre.utils.DeviceUtil;

@SuppressWarnings("deprecation")
public class SecurityPreferences extends SlidingPreferenceActivity {

	/**
	 * Built with this activity, and onResume forwards to it.
	 */
	private final PremiumButtonController menuHelper = new PremiumButtonController(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.security_headers_no_fragments);

		menuHelper.setupPremiumButton();

		// Each lookup is null-checked, so a key missing from the loaded XML is skipped.
		if (!DeviceProvider.getFirst(getContentResolver()).isPremium()) {
			Preference pref = this.findPreference("safemessaging");
			if (pref != null) {
				pref.setEnabled(false);
			}
			pref = this.findPreference("callblocking");
			if (pref != null) {
				pref.setEnabled(false);
			}
		}

		if (!DeviceUtil.isPhone(getApplicationContext())) {
			Preference pref = this.findPreference("safemessaging");
			if (pref != null) {
				// The title becomes the old title, a space, and the cellular-required text in
				// parentheses.
				StringBuilder title = new StringBuilder(pref.getTitle());
				title.append(" (").append(
						getString(R.string.cellular_required)).append(')');
				pref.setTitle(title);
				pref.setEnabled(false);
			}
			pref = this.findPreference("callblocking");
			if (pref != null) {
				StringBuilder title = new StringBuilder(pref.getTitle());
				title.append(" (").append(
						getString(R.string.cellular_required)).append(')');
				pref.setTitle(title);
				pref.setEnabled(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		menuHelper.onResume();
	}
}
