/*
 * Keeps added items in one list in insertion order. Every add variant ends in the four-argument
 * CharSequence form, which builds a StubMenuItem with this menu, the item id, the order and the
 * title. Group ids are dropped, so the group operations do nothing. Sub-menus, intent options and
 * shortcuts get null, 0 or false. Lookup, removal and size all work on the list, and the first
 * item with a matching id wins.
 */
package com.mirorix.vipre.ui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Menu that only collects items, so an activity's options menu can be read before the
 * platform builds one; it also gives its items the context to resolve resources.
 */
public class ContextProvider implements Menu
{
	private final Context context;
	/**
	 * Items in the order added; the order argument goes to each item but does not change its place
	 * here.
	 */
	private final List items = new ArrayList();

	public ContextProvider(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public Resources getResources()
	{
		return context.getResources();
	}

	@Override
	public MenuItem add(CharSequence title)
	{
		// Items added by title alone get id 0, group 0 and order 0, so several of them share id 0.
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes)
	{
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title)
	{
		StubMenuItem item = new StubMenuItem(this, itemId, order, title);
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes)
	{
		// The resource title is resolved at once through the context, so the item holds a plain
		// string.
		return add(groupId, itemId, order, context.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(CharSequence title)
	{
		// Sub-menu requests return null in every form, and no item is recorded for them.
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes)
	{
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
	{
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes)
	{
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems)
	{
		return 0;
	}

	@Override
	public void removeItem(int id)
	{
		// Only the first item with the id is removed; other items with the same id stay.
		MenuItem item = findItem(id);
		if (item != null)
		{
			items.remove(item);
		}
	}

	@Override
	public void removeGroup(int groupId)
	{
	}

	@Override
	public void clear()
	{
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive)
	{
	}

	@Override
	public void setGroupVisible(int group, boolean visible)
	{
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled)
	{
	}

	@Override
	public boolean hasVisibleItems()
	{
		// Any item counts as visible, since item visibility is not consulted.
		return !items.isEmpty();
	}

	@Override
	public MenuItem findItem(int id)
	{
		// Linear search that returns the first match, or null when no item has the id.
		for (int i = 0; i < items.size(); i++)
		{
			MenuItem item = (MenuItem) items.get(i);
			if (item.getItemId() == id)
			{
				return item;
			}
		}
		return null;
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public MenuItem getItem(int index)
	{
		return (MenuItem) items.get(index);
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags)
	{
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags)
	{
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty)
	{
	}
}
