/*
 * Handles taps in a fragment activity's sliding menu. A tapped entry whose class is the same as
 * this listener's targetClass only closes the menu. Any other entry starts its activity, using the
 * item's own intent or one built from its class. The menu is closed in both cases.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirorix.vipre.business.R;

class SlidingMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final SlidingBaseFragmentActivity activity;
	final SlidingMenuAdapter adapter;
	final Class targetClass;

	SlidingMenuItemClickListener(final SlidingBaseFragmentActivity activity,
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
		// Classes are compared by identity; when they match, no activity is started.
		if (targetClass != item.targetClass)
		{
			final Intent intent;
			if (item.intent != null)
			{
				// The item's Intent object itself is reused, so the flags and extra below are
				// written into it on every tap.
				intent = item.intent;
			}
			else
			{
				intent = new Intent(adapter.getContext(), item.targetClass);
			}
			// setFlags replaces any flags already on the intent with NEW_TASK and CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The tapped position travels as an extra under "SELECTED_MENU_POSITION".
			intent.putExtra("SELECTED_MENU_POSITION",
					position);

			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);

			// A root activity stays alive under the new one; any other activity sets result code
			// 42 and finishes.
			if (!activity.isRootActivity())
			{
				activity.logDebug(SlidingBaseFragmentActivity.TAG,
						"finishing " + targetClass.getCanonicalName());

				activity.setResult(42,
						new Intent());
				activity.finish();
			}
		}
		activity.closeSlidingMenu();
	}
}
