/*
 * PreferenceActivity that forwards lifecycle, saved state, view lookup, content views and key-up
 * events to a helper of type a, built in onCreate.
 */
package com.slidingmenu.lib.a;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class c extends PreferenceActivity {
	private a a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.a = new a(this);
		super.onCreate(savedInstanceState);
		this.a.a(savedInstanceState);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.a.b(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// Views missing from the activity's own hierarchy are looked up through the helper
		// instead.
		if (v != null) return v;
		return this.a.a(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.a.c(outState);
	}

	@Override
	public void setContentView(int id) {
		// Each setContentView overload funnels into the (View, params) one, so the helper sees
		// every content view; -1 is MATCH_PARENT for both dimensions.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		this.a.a(v, params);
	}

	public void setBehindContentView(View v) {
		a(v, new ViewGroup.LayoutParams(-1, -1));
	}

	public void a(View v, ViewGroup.LayoutParams params) {
		this.a.b(v, params);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = this.a.a(keyCode, event);
		// The helper gets the key first; super.onKeyUp runs only when it returns false.
		return (!handled) ? super.onKeyUp(keyCode, event) : handled;
	}
}
