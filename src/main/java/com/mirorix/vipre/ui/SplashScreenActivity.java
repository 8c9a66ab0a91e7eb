/*
 * Launcher screen that shows the logo, built in code and centred. It then posts SplashRedirect to
 * run once SPLASH_MILLIS have passed.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirorix.vipre.business.resources.Drawables;

/**
 * Launcher screen: shows the logo briefly, then SplashRedirect opens the startup activity.
 */
public class SplashScreenActivity extends Activity
{
	/**
	 * Delay before SplashRedirect runs: 1500 ms, or 1.5 s.
	 */
	private static final long SPLASH_MILLIS = 1500L;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(Drawables.ic_action_logo);
		setContentView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The Handler is created on the UI thread, so SplashRedirect runs there too.
		new Handler().postDelayed(new SplashRedirect(this), SPLASH_MILLIS);
	}
}
