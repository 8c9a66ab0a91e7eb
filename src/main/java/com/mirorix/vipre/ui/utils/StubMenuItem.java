/*
 * Standalone MenuItem that is not backed by a real Menu. It keeps id, order, title, condensed
 * title, icon, enabled state and action provider, and resolves string and drawable ids through the
 * ContextProvider given at construction. Most other setters return this without storing anything,
 * and the matching getters return fixed defaults. As a result it can stand in where a MenuItem is
 * required, without checkable, visibility, shortcut, intent or click behaviour.
 */
package com.mirorix.vipre.ui.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class StubMenuItem implements MenuItem {
    /**
     * Source of the Context and Resources; it is read only by setTitle(int) and by getIcon when a
     * resource id is set.
     */
    private ContextProvider menu;
    private final int itemId;
    private final int order;
    private CharSequence title;
    private CharSequence titleCondensed;
    private Drawable icon;
    /**
     * 0 means no resource icon; the two setIcon overloads keep at most one of icon and iconResId
     * set.
     */
    private int iconResId = 0;
    private boolean enabled = true;
    private ActionProvider actionProvider;
    private OnActionExpandListener expandListener;
    private int showAsActionFlags = 0;

    public StubMenuItem(ContextProvider menu, int itemId, int order, CharSequence title) {
        this.menu = menu;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolves the string immediately, so the stored title does not follow later configuration
        // changes.
        return setTitle(menu.getContext().getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        titleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title is set, including after
        // setTitleCondensed(null).
        return (titleCondensed != null)?titleCondensed : title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Clearing the other field makes the most recent setIcon call decide what getIcon returns.
        iconResId = 0;
        this.icon = icon;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        icon = null;
        iconResId = iconRes;
        return this;
    }

    @Override
    public Drawable getIcon() {
        // A Drawable takes precedence; a resource id is loaded again on every call; with neither
        // set the result is null.
        return (icon != null)? icon :
               ((iconResId != 0)? menu.getResources().getDrawable(iconResId) : null);
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getGroupId() {
        // Every stub item reports group 0, whatever menu it is used with.
        return 0;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        // The intent is not kept; getIntent always returns null.
        return this;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public MenuItem setShortcut(char c, char c1) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char c) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    /**
     * Checkable and checked state are not tracked; both getters always report false.
     */
    @Override
    public MenuItem setCheckable(boolean checkable) {
        return this;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return this;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // Visibility cannot be changed; isVisible always reports true.
        return this;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        // The listener is not kept, so nothing here ever calls it.
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /**
     * Unlike setShowAsActionFlags, this variant does not record the flags.
     */
    @Override
    public void setShowAsAction(int i) {
    }

    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @Override
    public MenuItem setActionView(int i) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        // Returns whatever setActionProvider stored, or null until it is called.
        return actionProvider;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
        return this;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        expandListener = onActionExpandListener;
        return this;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public MenuItem setShowAsActionFlags(int showAsActionFlags) {
        this.showAsActionFlags = showAsActionFlags;
        return this;
    }
}
