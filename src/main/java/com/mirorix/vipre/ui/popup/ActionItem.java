package com.mirorix.vipre.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Menu entry built fluently; items start visible and enabled, and the flags are read only when the
 * menu builds its views.
 */
public class ActionItem {

    private Drawable icon;

    private String title;

    private Object tag;

    private boolean visible = true;

    private boolean enabled = true;

    protected Context context;

    /**
     * Private so instances come only from create().
     */
    private ActionItem(Context ctx) {
        context = ctx;
    }

    /**
     * Create a new menu item.
     *
     * @param applicationContext (Context)
     * @return New ActionItem
     */
    public static ActionItem create(Context applicationContext) {
        // Icon, title and tag start null; a menu shows a null title or icon as an empty text or
        // image slot.
        return new ActionItem(applicationContext);
    }

    /**
     * Set menu item title.
     *
     * @param title Item text
     * @return Self
     */
    public ActionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the tag associated with this item.
     *
     * @param object The extra tag, may be null
     */
    public ActionItem setTag(Object object) {
        tag = object;
        return this;
    }

    /**
     * Returns the tag associated with this item.
     *
     * @return The tag or null if none
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Returns the action title.
     *
     * @return String
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Set menu item icon.
     *
     * @param iconResId Item icon
     * @return Self
     */
    public ActionItem setIcon(Drawable iconResId) {
        icon = iconResId;
        return this;
    }

    /**
     * Return action icon.
     *
     * @return Drawable
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Set visible flag.
     *
     * @param b True or false
     */
    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * Returns the visible flag.
     *
     * @return Visible flag
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set enabled flag.
     *
     * @param b True or false
     */
    public void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * Returns the enabled flag.
     *
     * @return Enabled flag
     */
    public boolean isEnabled() {
        return enabled;
    }
}
