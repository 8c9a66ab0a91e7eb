/*
 * Click listener that sends home-button clicks to its ActionBarCompat's navigateUp.
 */
package com.mirorix.vipre.ui.utils;

import android.view.View;

class HomeClickListener implements View.OnClickListener
{
	final ActionBarCompat owner;
	HomeClickListener(ActionBarCompat owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View view)
	{
		owner.navigateUp();
	}
}
