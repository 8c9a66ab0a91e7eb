/*
 * Between dialog open and close, the checked array holds one flag per entry value.
 * onPrepareDialogBuilder fills it from the stored string and hands it to the dialog.
 * onDialogClosed joins the flagged values back into the stored value.
 */
package com.mirorix.vipre.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose dialog offers check boxes; the checked entry values are stored as one
 * string, joined by SEPARATOR.
 */
public class ListPreferenceMultiSelect extends ListPreference
{
	private static final String SEPARATOR = "|";

	boolean[] checked;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		CharSequence[] values = getEntryValues();
		checked = new boolean[values.length];
		// Wrapping the stored value in separators lets each value match only as a whole: with a
		// stored value of a|bc, the string |a|bc| contains |bc| but not |b|.
		String stored = SEPARATOR + getValue() + SEPARATOR;
		for (int i = 0; i < values.length; i++)
		{
			checked[i] = stored.contains(SEPARATOR + values[i] + SEPARATOR);
		}
		builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult && checked != null)
		{
			CharSequence[] values = getEntryValues();
			StringBuilder value = new StringBuilder();
			for (int i = 0; i < values.length; i++)
			{
				if (checked[i])
				{
					// The separator goes only between values, so checking a and c out of a, b, c
					// stores a|c, and checking none stores an empty string.
					if (value.length() > 0)
					{
						value.append(SEPARATOR);
					}
					value.append(values[i]);
				}
			}
			// The joined value is saved only if the change listener accepts it.
			if (callChangeListener(value.toString()))
			{
				setValue(value.toString());
			}
		}
	}
}
