/*
 * Holds the account step's values in the page's data bundle under the keys "name", "code" and
 * "existing", with typed getters and setters over those entries.
 */
package com.mirorix.vipre.ui.registration.wizard.account;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mirorix.vipre.ui.wizard.model.ModelCallbacks;
import com.mirorix.vipre.ui.wizard.model.WizardPage;

public class AccountPage extends WizardPage {

	public AccountPage(ModelCallbacks callbacks, String title,
			Fragment fragment, String key) {
		super(callbacks, title, fragment, key);
	}

	public String getUsername() {
		return data.getString("name");
	}

	public void setUsername(String username) {
		data.putString("name", username);
	}

	public String getAccessCode() {
		return data.getString("code");
	}

	public void setAccessCode(String accessCode) {
		data.putString("code", accessCode);
	}

	/**
	 * Returns false when the flag has never been stored.
	 */
	public boolean isExisting() {
		return data.getBoolean("existing", false);
	}

	/**
	 * Stores the name and marks the account as existing only when the name is non-null and
	 * non-empty, so both null and "" give false.
	 */
	public void setUsernameWithExisting(String username) {
		setUsername(username);
		data.putBoolean("existing", !TextUtils.isEmpty(username));
	}

}
