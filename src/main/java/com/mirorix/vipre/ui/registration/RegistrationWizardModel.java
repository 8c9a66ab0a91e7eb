package com.mirorix.vipre.ui.registration;

import android.content.Context;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.registration.wizard.account.AccountPage;
import com.mirorix.vipre.ui.registration.wizard.ui.ActivationInfoFragment;
import com.mirorix.vipre.ui.registration.wizard.ui.EulaFragment;
import com.mirorix.vipre.ui.wizard.model.MultiChoicePage;
import com.mirorix.vipre.ui.wizard.model.PageList;
import com.mirorix.vipre.ui.wizard.model.WizardModel;

/**
 * Two-page registration wizard: a EULA acceptance page followed by account entry. Both pages are
 * required, so the wizard cannot finish until each reports itself completed.
 */
public class RegistrationWizardModel extends WizardModel {

	public RegistrationWizardModel(Context context) {
		super(context);
	}

	@Override
	protected PageList createPageList() {
		// Both pages are built with the same key string; WizardPage adds the fragment class name,
		// so the key passed to each fragment's arguments still tells them apart.
		return new PageList(new MultiChoicePage(this,
				context.getString(R.string.welcome_title),
				new EulaFragment(), "key").setChoices(
				new String[] { context.getString(R.string.accept_terms) })
				.setRequired(true), new AccountPage(this,
				context.getString(R.string.welcome_title),
				new ActivationInfoFragment(), "key").setRequired(true));
	}
}
