/*
 * Same shape as AnotherJazzyPagerAdapter: a fixed five pages, positions 0 to 4, each a fresh
 * TestFragment of its position, here for TestJazzyContainerFragment.
 */
package com.mirorix.vipre.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Test pager: numbered TestFragment pages.
 */
class JazzyPagerAdapter extends FragmentStatePagerAdapter {
	final TestJazzyContainerFragment fragment;

	JazzyPagerAdapter(TestJazzyContainerFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return new TestFragment(position);
	}

	@Override
	public int getCount() {
		return 5;
	}
}
