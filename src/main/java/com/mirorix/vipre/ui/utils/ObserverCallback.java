/*
 * Receives content change notifications, along with the selfChange flag.
 */
package com.mirorix.vipre.ui.utils;

public interface ObserverCallback
{
	void onChanged(boolean selfChange);
}
