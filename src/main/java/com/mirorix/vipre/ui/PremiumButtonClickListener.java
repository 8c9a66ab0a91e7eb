/*
 * Disables the premium button, then hands the controller's activity to its update callback.
 */
package com.mirorix.vipre.ui;

import android.view.View;

class PremiumButtonClickListener implements View.OnClickListener
{
	final PremiumButtonController _presenter;

	PremiumButtonClickListener(final PremiumButtonController presenter)
	{
		_presenter = presenter;
	}

	@Override
	public void onClick(final View view)
	{
		// Blocks repeat taps; updatePremiumButton turns the button back on.
		_presenter.premiumButton.setEnabled(false);
		_presenter.updateCallback.apply(_presenter.getActivity());
	}
}
