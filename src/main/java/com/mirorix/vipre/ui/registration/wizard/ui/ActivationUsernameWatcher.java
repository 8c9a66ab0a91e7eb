/*
 * Mirror of the access-code watcher for the username field: only afterTextChanged acts, storing
 * the text and then applying the same completion rule.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Stores the typed username in the account page and recomputes the page's completion.
 */
class ActivationUsernameWatcher implements TextWatcher {
	final ActivationInfoFragment fragment;

	ActivationUsernameWatcher(ActivationInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.accountPage.setUsername(s.toString());
		// An existing account counts as completed whatever the text; otherwise username and access
		// code must both be non-empty, so typing a username while the code is still empty leaves
		// the page incomplete.
		fragment.accountPage.setCompleted(fragment.accountPage.isExisting()
				|| (!TextUtils.isEmpty(fragment.accountPage.getUsername())
				&& !TextUtils.isEmpty(fragment.accountPage.getAccessCode())));
		fragment.accountPage.notifyDataChanged();
	}
}
