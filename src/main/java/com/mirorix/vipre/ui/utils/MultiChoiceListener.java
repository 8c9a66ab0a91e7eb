/*
 * Multi-choice dialog listener that stores each toggle in the preference's checked array at the
 * clicked position.
 */
package com.mirorix.vipre.ui.utils;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final ListPreferenceMultiSelect preference;

	MultiChoiceListener(ListPreferenceMultiSelect preference)
	{
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		preference.checked[which] = isChecked;

	}
}
