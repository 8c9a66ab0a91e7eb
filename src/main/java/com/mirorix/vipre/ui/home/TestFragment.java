/*
 * Test page that shows "Page N" in large white text on a random background colour, with a button
 * handled by TestFragmentClickListener. The page number survives recreation through the
 * saved-state bundle, because the framework rebuilds the fragment with the no-argument
 * constructor.
 */
package com.mirorix.vipre.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragment;

public class TestFragment extends BaseFragment {

	/**
	 * Stays 0 when the fragment is built by the no-argument constructor and there is no saved
	 * state.
	 */
	private int page;
	
	/**
	 * The framework recreates fragments through the no-argument constructor; page then comes
	 * from the saved state.
	 */
	public TestFragment() {}
	
	public TestFragment(int page) {
		this.page = page;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getName(), "onCreateView() - enter");
		// A saved value overrides whatever the constructor set, so a recreated fragment shows its
		// original page.
		if (savedInstanceState != null) {
			page = savedInstanceState.getInt("page");
		}
		View rootView = inflater.inflate(R.layout.test_fragment,
				container, false);

		TextView textView = (TextView) rootView
				.findViewById(R.id.sample_text_view);

		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(30);
		textView.setTextColor(Color.WHITE);

		// Example: page 3 shows "Page 3".
		textView.setText("Page " + page);
		textView.setPadding(30, 30, 30, 30);

		// Each channel is floor(random * 128) + 64, so it lies in 64..191. Example: random 0.5
		// gives 64 + 64 = 128 for that channel. A new colour is picked on every view creation.
		textView.setBackgroundColor(Color.rgb((int) Math.floor(Math.random() * 128) + 64, (int) Math.floor(Math.random() * 128) + 64, (int) Math.floor(Math.random() * 128) + 64));

		Button btn = (Button) rootView.findViewById(R.id.stupid_button);
		btn.setOnClickListener(new TestFragmentClickListener(this));
		Log.d(getClass().getName(), "onCreateView() - exit");
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView when the fragment is recreated.
		outState.putInt("page", page);
	}
}
