/*
 * Click handler that shows a short toast on the fragment's activity on each tap, whatever view was
 * tapped.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;
import android.widget.Toast;

/**
 * Test page button: shows a short toast.
 */
class TestFragmentClickListener implements View.OnClickListener {
	final TestFragment fragment;

	TestFragmentClickListener(TestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Toast.makeText(fragment.getActivity(), "Button clicked", Toast.LENGTH_SHORT).show();
	}
}
