/*
 * Wizard page fragment where the user enters a username and access code for the account step. It
 * finds its AccountPage through the host activity's PageFragmentCallbacks using the "key"
 * argument, fills the fields from the page's stored values, and decides whether the page is
 * complete. It then attaches text watchers and a send-key listener that work on the same page. The
 * activity must implement PageFragmentCallbacks, and onAttach must run before onCreate so the
 * lookup has callbacks to use.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.registration.wizard.account.AccountPage;
import com.mirorix.vipre.ui.wizard.ui.PageFragmentCallbacks;

public class ActivationInfoFragment extends BaseFragment {

	/**
	 * Package-private so the listener and watchers in this package can reach the page and the
	 * callbacks.
	 */
	AccountPage accountPage;
	PageFragmentCallbacks callbacks;
	private String pageKey;

	private EditText usernameField;
	private EditText accessCodeField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageKey = getArguments().getString("key");
		accountPage = (AccountPage) callbacks.getStep(pageKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_wizard_page_activation, container, false);

		((TextView) rootView.findViewById(android.R.id.title))
				.setText(accountPage.getTitle());

		usernameField = (EditText) rootView
				.findViewById(R.id.enter_username_edittext);
		usernameField.setText(accountPage.getUsername());

		accessCodeField = (EditText) rootView
				.findViewById(R.id.enter_accesscode_edittext);
		// For an existing account only the locked username is shown and the page counts as
		// complete. Otherwise it is complete only when both stored values are non-empty; for
		// example, a name with an empty code gives false.
		if (accountPage.isExisting()) {
			usernameField.setEnabled(false);
			rootView.findViewById(R.id.enter_accesscode_label)
					.setVisibility(View.GONE);
			accessCodeField.setVisibility(View.GONE);
			accountPage.setCompleted(true);
		} else {
			accessCodeField.setText(accountPage.getAccessCode());
			accountPage.setCompleted(!TextUtils.isEmpty(accountPage
					.getUsername()) && !TextUtils.isEmpty(accountPage.getAccessCode()));
		}
		// Tells the page's listeners that the completion flag may have changed.
		accountPage.notifyDataChanged();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		callbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to the activity.
		callbacks = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Watchers are added here, after onCreateView has called setText, so filling the fields
		// from saved values does not trigger them.
		usernameField.addTextChangedListener(new ActivationUsernameWatcher(this));
		accessCodeField.addTextChangedListener(new ActivationAccessCodeWatcher(this));
		accessCodeField.setOnEditorActionListener(new ActivationEditorActionListener(this));
	}
}
