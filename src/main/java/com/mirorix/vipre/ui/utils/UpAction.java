/*
 * Custom up-navigation step, tried before any launch intent.
 */
package com.mirorix.vipre.ui.utils;

public interface UpAction
{
	void onUp();
}
