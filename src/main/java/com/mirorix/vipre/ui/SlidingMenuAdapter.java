package com.mirorix.vipre.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.vipre.business.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter
{
	// menu items
    static private List menuItems = new ArrayList();

		
    /**
     * Inserts a new item in the sliding menu or replaces it if targetClass (last param)
     * already exists at a different position on the menu.
     * @param position item order position
     * @param titleResource title string resource id
     * @param iconResource icon resource id
     * @param targetClass activity class
     */
    public static void addItem(int position, int titleResource, int iconResource, Class targetClass) 
	{
        insertItem(position, new SlidingMenuItem(titleResource, iconResource, targetClass));
    }
	
     /**
     * SlidingMenu items overloaded addItem method
     * Appends a new item, removing any existing item with the same target class first
     * @param titleResource title string resource id
     * @param iconResource icon resource id
     * @param targetClass activity class
     */
    public static void addItem(int titleResource, int iconResource, Class targetClass) 
	{
        appendItem(new SlidingMenuItem(titleResource, iconResource, targetClass));
    }

	private static void removeItem(Class targetClass)
	{
		// Only the first item with this class is removed; comparison is by class identity.
		for (int i = 0; i < menuItems.size(); i++)
		{
			if (((SlidingMenuItem)menuItems.get(i)).targetClass == targetClass)
			{
				menuItems.remove(i);
				break;
			}
		}
	}
	
	private static void insertItem(int position, SlidingMenuItem item)
	{
		removeItem(item.targetClass);
		// Positions past the end append; the position applies after the old entry is removed, so
		// indices may shift by one.
		if (position > menuItems.size())
		{
			menuItems.add(item);
		}
		else
		{
			menuItems.add(position, item);
		}
	}

	private static void appendItem(SlidingMenuItem item)
	{
		removeItem(item.targetClass);
	
		menuItems.add(item);
	}
	
	public static void replaceItemClass(Class oldActivityClass, Class newActivityClass)
	{
		for (int i = 0; i < menuItems.size(); i++)
		{
			if (((SlidingMenuItem)menuItems.get(i)).targetClass == oldActivityClass)
			{
				((SlidingMenuItem)menuItems.get(i)).targetClass = newActivityClass;
				break;
			}
		}
	}
	
    public SlidingMenuAdapter(Context c) 
	{
        super(c, 0);
        for (SlidingMenuItem item : (List<SlidingMenuItem>) menuItems) {
            add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v;
        if (convertView == null) {
            // Inflated with no parent, so layout parameters of the row root are ignored.
            v = LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu_row, null);
        } else {
            v = convertView;
        }
		ImageView icon = (ImageView)v.findViewById(R.id.row_icon);
		// Recycled rows keep their old icon when the new item has none.
		if (icon != null && ((SlidingMenuItem)getItem(position)).hasIcon())
		{
        	icon.setImageResource(((SlidingMenuItem)getItem(position)).iconResource);
		}
        TextView title = (TextView)v.findViewById(R.id.row_title);
        title.setText(getContext().getString(((SlidingMenuItem)getItem(position)).titleResource));

        return v;
    }
}
