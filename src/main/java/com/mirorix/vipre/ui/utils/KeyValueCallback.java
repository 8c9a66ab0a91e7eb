/*
 * Callback receiving a key with its old and new value.
 */
package com.mirorix.vipre.ui.utils;

public interface KeyValueCallback
{
	void onEvent(String key, Object oldValue, Object newValue);
}
