/*
 * Preference-activity form of the sliding-menu click handler. Tapping the entry whose class is
 * this listener's targetClass only closes the menu. Any other entry starts its activity with only
 * CLEAR_TOP (no NEW_TASK), and the current activity then finishes unconditionally, with no result
 * set.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirorix.vipre.business.R;

class SlidingPreferenceMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final SlidingBasePreferenceActivity activity;
	final SlidingMenuAdapter adapter;
	final Class targetClass;

	SlidingPreferenceMenuItemClickListener(
			final SlidingBasePreferenceActivity activity,
			final SlidingMenuAdapter adapter,
			final Class targetClass)
	{
		this.activity = activity;
		this.adapter = adapter;
		this.targetClass = targetClass;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id)
	{
		activity.logDebug("onListItemClick - position = " + position);

		final SlidingMenuItem item = (SlidingMenuItem) adapter
				.getItem(position);
		if (targetClass != item.targetClass)
		{
			final Intent intent;
			if (item.intent != null)
			{
				// The item's own intent is reused, so its flags and extra are overwritten on each
				// tap.
				intent = item.intent;
			}
			else
			{
				intent = new Intent(adapter.getContext(), item.targetClass);
			}
			// setFlags drops any earlier flags on the intent, leaving only CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("SELECTED_MENU_POSITION",
					position);

			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			activity.logDebug(
					"com.mirorix.vipre.ui.SlidingBasePreferenceActivity",
					"finishing " + targetClass.getCanonicalName());
			// Unlike the fragment listener, this finishes even when it is the root activity.
			activity.finish();
		}
		activity.closeSlidingMenu();
	}
}
