/*
 * Sets up a screen with two ViewAnimator flip views, the first with a front click listener and the
 * second with a back one, and on first creation fills four containers with TestFragment instances
 * numbered 0 to 3.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ViewAnimator;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;

public class FlipViewActivity extends SlidingBaseFragmentActivity
{
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flip_view_activity);

		// Listeners are attached on every creation, recreation included, because setContentView
		// builds new views each time.
		ViewAnimator flipView0 = (ViewAnimator) findViewById(R.id.viewFlipper0);
		flipView0.setOnClickListener(new FrontFlipClickListener(this, flipView0));

		ViewAnimator flipView1 = (ViewAnimator) findViewById(R.id.viewFlipper1);
		flipView1.setOnClickListener(new BackFlipClickListener(this, flipView1));
		
		// The listener setup above has to come before this return so a recreated activity still
		// responds to clicks.
		if (savedInstanceState != null)
		{
			return;
		}
		
		// The support fragment manager is used because the TestFragment instances are added
		// through support-library transactions.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// Add the fragments to the activity
		fragmentTransaction.add(R.id.front_fragment_0, new TestFragment(0));
		// Front and back of each flip view: 0 and 1 go to the first, 2 and 3 to the second, one
		// fragment per container.
		fragmentTransaction.add(R.id.back_fragment_0, new TestFragment(1));
		fragmentTransaction.add(R.id.front_fragment_1, new TestFragment(2));
		fragmentTransaction.add(R.id.back_fragment_1, new TestFragment(3));
		// Runs only on first creation; on re-creation the fragment manager restores the
		// fragments.
		fragmentTransaction.commit();
	}

}
