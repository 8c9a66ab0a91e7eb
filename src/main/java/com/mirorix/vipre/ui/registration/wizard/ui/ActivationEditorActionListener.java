/*
 * Moves the wizard forward when the user presses the keyboard's send action in the access code
 * field, but only if the account page is already complete.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ActivationEditorActionListener implements TextView.OnEditorActionListener {
	final ActivationInfoFragment fragment;

	ActivationEditorActionListener(ActivationInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		if(i == EditorInfo.IME_ACTION_SEND) {
			// The field is disabled while the check and the move run, then enabled again;
			// returning true tells the framework the send action was handled.
			textView.setEnabled(false);
			if(fragment.accountPage.isCompleted())
				fragment.callbacks.onNextRequested();
			textView.setEnabled(true);
			return true;
		}
		return false;
	}
}
