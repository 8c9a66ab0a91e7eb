package com.mirorix.vipre.ui.popup;

/**
 * Notified through ActionMenu after the menu has been dismissed.
 */
public interface ActionListener {

    /**
     * An item was selected.
     *
     * @param item The selected item
     */
    public void onItemSelected(ActionItem item);
}
