/*
 * One sliding-menu entry: a title resource, an optional icon, a target activity class and an
 * optional prebuilt intent.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;

public class SlidingMenuItem 
{
	public int titleResource;
    /**
     * Integer.MIN_VALUE is the no-icon marker that hasIcon checks.
     */
    public int iconResource = Integer.MIN_VALUE;
	public Class targetClass;
    /**
     * When non-null, the click listeners launch this intent instead of building one from
     * targetClass.
     */
    public Intent intent;

    public boolean hasIcon() 
	{
        return iconResource != Integer.MIN_VALUE;
    }

    public SlidingMenuItem(int titleResource, int iconResource, Intent intent, Class targetClass) 
	{
        this.titleResource = titleResource;
        this.iconResource = iconResource;
        this.intent = intent;
        this.targetClass = targetClass;
    }

    public SlidingMenuItem(int titleResource, int iconResource, Class targetClass) {
        this(titleResource, iconResource, null, targetClass);
    }
}
