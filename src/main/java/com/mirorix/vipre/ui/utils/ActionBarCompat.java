/*
 * Builds an action bar out of plain views inside the activity's layout, and serves as the base for
 * the platform-backed subclass that create returns on Honeycomb or later. initialize has the
 * activity fill an options menu, then turns each item into an image button whose clicks go back
 * through the activity's onMenuItemSelected. inflateMenu can move the items after a split index
 * into a hidden list and append an overflow item; selecting that item opens a popup of the hidden
 * items, anchored at the last clicked button. After destroy, activity and hiddenItems are null, so
 * the instance must not be used again.
 */
package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.business.resources.AttrIds;
import com.mirorix.vipre.business.resources.DimenIds;
import com.mirorix.vipre.business.resources.Drawables;
import com.mirorix.vipre.business.resources.Ids;
import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.ui.popup.ActionItem;
import com.mirorix.vipre.ui.popup.ActionMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionBarCompat {
	private Intent launchIntent;
	private UpAction upAction;
	private int menuResId = 0;
	/**
	 * Last menu index that stays in the menu; items after it are moved to hiddenItems, and -1
	 * means no split.
	 */
	private int splitIndex = -1;
	/**
	 * Id of the first item inflated from menuResId after the split, or -1 when no split is active.
	 */
	private int overflowItemId = -1;
	/**
	 * MenuItems taken out of the menu, in menu order, and shown in the overflow popup.
	 */
	private List hiddenItems = new ArrayList();
	protected Activity activity;
	/**
	 * Set by MenuItemClickListener before it dispatches a click, and used here as the anchor for
	 * the overflow popup.
	 */
	View clickedView;

	public static ActionBarCompat create(Activity activity)
	{
		return DialogHelper.isHoneycombOrLater() ? new NativeActionBarCompat(activity) : new ActionBarCompat(activity);
	}

	protected ActionBarCompat(Activity activity)
	{
		this.activity = activity;
	}

	public void setUpAction(UpAction action)
	{
		this.upAction = action;
	}

	public void setLaunchIntent(Intent intent) {
		launchIntent = intent;
	}

	// when the activity is created, we have to force the menu to be created before we add the icons otherwise they will not be added.
	public void initialize(Bundle savedInstanceState)
	{
		ContextProvider contextProvider = new ContextProvider(activity.getApplicationContext());
		// The activity fills the ContextProvider as if it were the options panel menu, so the
		// buttons exist before any real menu is shown.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, contextProvider);
		// Walks backwards, so the last menu item gets its button appended first.
		for(int i = contextProvider.size() - 1; i >= 0; i--)
		{
			MenuItem item = contextProvider.getItem(i);
			addMenuItem(item);
		}
	}

	public void destroy()
	{
		// clean-up views
		ViewGroup actionBar = getActionBar();
		if(actionBar != null)
		{
			for(int i = 0; i < actionBar.getChildCount(); i++)
			{
				View child = actionBar.getChildAt(i);
				// let's null out the click listeners to prevent leaks.
				child.setOnClickListener(null);
			}
			actionBar.setOnClickListener(null);
			actionBar.setBackgroundDrawable(null);
			actionBar.removeAllViews();
		}
		hiddenItems.clear();
		hiddenItems = null;
		activity = null;
		launchIntent = null;
		upAction = null;
	}

	public boolean inflateMenu(int resId, int splitIndex, Menu menu)
	{
		menuResId = resId;
		this.splitIndex = splitIndex;
		// Splits only with a resource, a non-negative index and at least one item after it.
		// Example: with 5 items and splitIndex 2, items 3 and 4 are hidden.
		if(resId != 0 && splitIndex >= 0 && menu.size() - 1 > splitIndex)
		{
			// Walks down from the last item to the one after splitIndex, so the indexes still to
			// visit stay in place.
			for(int i = menu.size() - 1; i > splitIndex; i--)
			{
				MenuItem item = menu.getItem(i);
				menu.removeItem(item.getItemId());
				// Inserting at the front while walking down keeps hiddenItems in menu order, e.g.
				// [item3, item4].
				hiddenItems.add(0, item);
			}
			activity.getMenuInflater().inflate(resId, menu);
			// After the removal, the menu holds splitIndex + 1 items, so this index is the first
			// item inflated from resId.
			MenuItem item = menu.getItem(splitIndex + 1);
			overflowItemId = item.getItemId();
		}
		else
		{
			hiddenItems.clear();
			overflowItemId = -1;
		}
		return false;
	}

	public void restoreOverflowItems(Menu menu) {
		if(hiddenItems.size() > 0)
		{
			// Each removed item goes in at this fixed position while the loop walks down, which
			// keeps them in menu order. Example: hidden [a,b], menu [x,y,ov,c,d] gives d at 2,
			// then c at 2, so [a,b,c,d]. The walk stops at the overflow item.
			int insertIndex = hiddenItems.size();
			// we've already added hidden items, we only have to add back the removed items
			for(int i = menu.size() - 1; i >= 0; i--)
			{
				MenuItem item = menu.getItem(i);
				if(item.getItemId() == overflowItemId)
				{
					break;
				}
				menu.removeItem(item.getItemId());
				hiddenItems.add(insertIndex, item);
			}
		}
		else
		{
			// With nothing hidden, the split is rerun from the stored resource and index.
			inflateMenu(menuResId, splitIndex, menu);
		}
	}

	public boolean onMenuItemSelected(MenuItem item)
	{
		// Only the overflow item opens the popup, and the method returns false in every case.
		if(item.getItemId() == overflowItemId)
		{
			ActionMenu actionMenu = ActionMenu.create(clickedView);
			actionMenu.addListener(new OverflowSelectListener(this));
			for(Iterator iter = hiddenItems.iterator(); iter.hasNext(); )
			{
				MenuItem m = (MenuItem) iter.next();
				ActionItem action = ActionItem.create(activity.getApplicationContext());
				// The tag carries the MenuItem so that OverflowSelectListener can dispatch it back
				// to the activity.
				action.setTag(m);
				action.setTitle(m.getTitle().toString());
				action.setIcon(m.getIcon());
				action.setEnabled(m.isEnabled());
				action.setVisible(m.isVisible());
				actionMenu.addItem(action);
			}
			actionMenu.showMenu();
		}
		return false;
	}

	/**
	 * Claims the menu key by returning true for it, and only for it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// handle menu button press
		return keyCode == KeyEvent.KEYCODE_MENU;
	}

	public void onStart() {
		// Clears the launch intent on start, so navigateUp only uses an intent set after this
		// point.
		setLaunchIntent(null);
	}

	public void onStop() {
	}

	/**
	 * The compat bar always offers its home button, so there is nothing to switch on here.
	 */
	public void enableUpNavigation() {
	}

	public void navigateUp()
	{
		// An up action takes priority over the launch intent; with neither set, nothing happens.
		if (this.upAction != null) this.upAction.onUp();
		else if (this.launchIntent != null) {
			activity.startActivity(this.launchIntent);
		}
	}

	public void setHomeTitle(CharSequence title, int color)
	{
		ViewGroup parent = getActionBar();
		if(parent != null)
		{
			// add the action for up navigation
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1;
			HomeClickListener listener = new HomeClickListener(this);
			ImageView menu = new ImageView(activity);
			menu.setImageResource(Drawables.ic_action_menu);
			// The menu image is added before the other home views in both branches.
			parent.addView(menu);
			// With a title, this adds a home button and the title text. Without one, it adds a
			// clickable logo, an empty text view and a weighted spacer view.
			if(title != null)
			{
				addButton(Drawables.ic_title_home, StringIds2.description_home, listener, true);
				TextView textView = new TextView(activity, null, AttrIds.actionbarCompatTextStyle);
				textView.setLayoutParams(params);
				textView.setText(title);
				parent.addView(textView);
			}
			else
			{
				ImageButton imageButton = new ImageButton(activity, null, AttrIds.actionbarCompatLogoStyle);
				imageButton.setOnClickListener(listener);
				parent.addView(imageButton);
				TextView textView = new TextView(activity, null, AttrIds.actionbarCompatTextStyle);
				textView.setLayoutParams(params);
				textView.setText("");
				parent.addView(textView);
				View separator = new View(activity);
				separator.setLayoutParams(params);
				parent.addView(separator);
			}
			// Runs only when the bar is present. A color of 0 leaves the strip unchanged.
			setColorStrip(color);
		}
	}

	public void setColorStrip(int color)
	{
		if(color != 0)
		{
			View view = activity.findViewById(Ids.colorstrip);
			if(view != null)
			{
				view.setBackgroundColor(color);
			}
		}
	}

	public void setTitle(CharSequence title)
	{
		ViewGroup actionBar = getActionBar();
		if(actionBar != null)
		{
			// Finds the text by id; if the bar holds no view with that id, the title is not shown.
			TextView textView = (TextView) actionBar.findViewById(Ids.actionbar_compat_text);
			if(textView != null)
			{
				textView.setText(title);
			}
		}
	}

	public ViewGroup getActionBar()
	{
		return (ViewGroup) activity.findViewById(Ids.actionbar_compat);
	}

	private View addButton(int iconId, int textId, View.OnClickListener listener, boolean first)
	{
		ViewGroup parent = getActionBar();
		View button = null;
		if(parent != null)
		{
			ImageButton imageButton = new ImageButton(activity.getApplicationContext(), null, AttrIds.actionbarCompatButtonStyle);
			// The width equals the bar height, so the buttons are square.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) activity.getResources().getDimension(DimenIds.actionbar_compat_height), ViewGroup.LayoutParams.FILL_PARENT);
			imageButton.setLayoutParams(params);
			imageButton.setImageResource(iconId);
			imageButton.setScaleType(ImageView.ScaleType.CENTER);
			imageButton.setContentDescription(activity.getApplicationContext().getResources().getString(textId));
			imageButton.setOnClickListener(listener);
			parent.addView(imageButton);
			button = imageButton;
		}
		return button;
	}

	public void setButtonImage(Context context, int id, int imageId)
	{
		ViewGroup actionBar = getActionBar();
		if(actionBar != null)
		{
			ImageButton imageButton = (ImageButton) actionBar.findViewById(id);
			if(imageButton != null)
			{
				imageButton.setImageResource(imageId);
			}
		}
	}

	private View addMenuItem(MenuItem item)
	{
		ViewGroup parent = getActionBar();
		View actionButton = null;
		if(parent != null)
		{
			ImageView separator = new ImageView(activity, null, AttrIds.actionbarCompatSeparatorStyle);
			// The separator is 2 px wide and as tall as the bar, and it is added before the
			// button.
			separator.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.FILL_PARENT));
			ImageButton imageButton = new ImageButton(activity.getApplicationContext(), null, AttrIds.actionbarCompatButtonStyle);
			int menuItemId = item.getItemId();
			// The button takes the menu item's id, so setButtonImage and the refresh check below
			// can find it by that id.
			imageButton.setId(menuItemId);
			ViewGroup.LayoutParams menuParams = new ViewGroup.LayoutParams((int) activity.getApplicationContext().getResources().getDimension(DimenIds.actionbar_compat_height),
					ViewGroup.LayoutParams.FILL_PARENT);
			imageButton.setLayoutParams(menuParams);
			imageButton.setImageDrawable(item.getIcon());
			imageButton.setScaleType(ImageView.ScaleType.CENTER);
			imageButton.setContentDescription(item.getTitle());
			// Hidden menu items become GONE, so they take no space in the bar.
			imageButton.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
			imageButton.setEnabled(item.isEnabled());
			imageButton.setOnClickListener(new MenuItemClickListener(this, item));
			parent.addView(separator);
			parent.addView(imageButton);
			// The progress bar is added after the refresh button, starts GONE and gets its own id
			// so other code can show it.
			if(menuItemId == Ids.menu_refresh) // ugly hack to add progress indicator.
			{
				Resources resources = activity.getApplicationContext().getResources();
				int height = resources.getDimensionPixelSize(DimenIds.actionbar_compat_height);
				// Example: a bar height of 48 px gives an indicator size of 16 and side margins of
				// 48 − 32 = 16, with a top margin of 3.
				int indicatorSize = (height / 3);
				ProgressBar progressBar = new ProgressBar(activity, null, AttrIds.actionbarCompatProgressIndicatorStyle);
				LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
				progressParams.setMargins(height - (indicatorSize * 2), 3, height - (indicatorSize * 2), 0);
				progressBar.setLayoutParams(progressParams);
				progressBar.setVisibility(View.GONE);
				progressBar.setId(Ids.menu_refresh_progress);
				parent.addView(progressBar);
			}
			actionButton = imageButton;
		}
		return actionButton;
	}
}
