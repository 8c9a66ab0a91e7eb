/*
 * Hosts a test pager with a cube-out transition whose pages come from JazzyPagerAdapter.
 * onCreateView inflates the layout and wires up a fresh pager for each new view, so rebuilding the
 * view replaces the pager and its adapter.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragment;

public class TestJazzyContainerFragment extends BaseFragment {
	
	/**
	 * Set in setupPager on every onCreateView; null until the first view is built.
	 */
	JazzyViewPager pager;
	private static int instanceCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getName(), "onCreateView() - enter");
		View rootView = inflater.inflate(R.layout.test_jazzy_container_fragment,container, false);
		setupPager(rootView, JazzyViewPager.TransitionEffect.CubeOut);
		
		Log.d(getClass().getName(), "onCreateView() - exit");
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		Log.d(getClass().getName(), "onDestroy() - enter");
		super.onDestroy();
		Log.d(getClass().getName(), "onDestroy() - exit");
	}	
	
	
	private void setupPager(View rootView, JazzyViewPager.TransitionEffect transitionEffect) {
		// The layout must contain jazzy_pager; without it the following calls would throw a
		// NullPointerException.
		pager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);
		pager.setTransitionEffect(transitionEffect);
		// Uses the child fragment manager, so the pager fragments are owned by this fragment.
		pager.setAdapter(new JazzyPagerAdapter(this, this.getChildFragmentManager()));
		// The gap between pages is 30 pixels, not density-independent units, so it looks narrower
		// on denser screens.
		pager.setPageMargin(30);		
	}
}
