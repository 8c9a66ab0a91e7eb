package com.mirorix.vipre.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;

import com.mirorix.vipre.business.resources.StringIds2;

public class DialogHelper
{
	public static boolean isHoneycombOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isLargeScreen(Context context)
	{
		// The size bits are compared in order, so large and xlarge both count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Creates a Yes/No dialog using string resources
	 * 
	 * @param context
	 *            - current context
	 * @param title
	 *            - string resource for title of dialog
	 * @param content
	 *            - string resource for main content of the dialog
	 * @param listener
	 *            - the listener for the Yes/No buttons which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */
	public static AlertDialog createYesNoDialog(Context context, int title, int content, DialogInterface.OnClickListener listener)
	{
		return createDialogFromResources(context, android.R.drawable.ic_dialog_info, StringIds2.yes, StringIds2.no, title, content, listener);
	}

	/**
	 * Creates an OK/Cancel dialog using string resources
	 * 
	 * @param context
	 *            - current context
	 * @param title
	 *            - string resource for title of dialog
	 * @param content
	 *            - string resource for main content of the dialog
	 * @param listener
	 *            - the listener for the OK/Cancel buttons which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */
	public static AlertDialog createOkCancelDialog(Context context, int title, int content, DialogInterface.OnClickListener listener)
	{
		return createDialogFromResources(context, android.R.drawable.ic_dialog_info, StringIds2.alert_dialog_ok, StringIds2.alert_dialog_cancel, title, content, listener);
	}

	/**
	 * Creates an OK dialog using string resources
	 * 
	 * @param context
	 *            - current context
	 * @param icon
	 *            - the icon resource
	 * @param title
	 *            - string resource for title of dialog
	 * @param content
	 *            - string resource for main content of the dialog
	 * @param listener
	 *            - the listener for the OK button which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */

	public static AlertDialog createOkDialog(Context context, int icon, int title, int content, DialogInterface.OnClickListener listener)
	{
		return createDialogFromResources(context, icon, StringIds2.alert_dialog_ok, 0, title, content, listener);
	}

	/**
	 * Creates an info dialog using string resources
	 * 
	 * @param context
	 *            - current context
	 * @param title
	 *            - string resource for title of dialog
	 * @param content
	 *            - string resource for main content of the dialog
	 * @param listener
	 *            - the listener for the OK button which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */
	public static AlertDialog createInfoDialog(Context context, int title, int content, DialogInterface.OnClickListener listener)
	{
		return createOkDialog(context, android.R.drawable.ic_dialog_info, title, content, listener);
	}

	/**
	 * Creates an OK dialog with the given title and content
	 * 
	 * @param context
	 *            - current context
	 * @param icon
	 *            - the icon resource
	 * @param title
	 *            - title of dialog
	 * @param content
	 *            - main content of the dialog
	 * @param listener
	 *            - the listener for the buttons which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */
	public static AlertDialog createOkDialogWithStrings(Context context, int icon, String title, String content, DialogInterface.OnClickListener listener)
	{
		return buildDialog(context, icon, StringIds2.alert_dialog_ok, 0, title, content, listener);
	}

	/**
	 * Creates an alert dialog from string resources
	 * 
	 * @param context
	 *            - current context
	 * @param iconResource
	 *            - the icon resource
	 * @param positiveText
	 *            - string resource for positive button text
	 * @param negativeText
	 *            - string resource for negative button text
	 * @param title
	 *            - string resource for title of dialog
	 * @param content
	 *            - string resource for main content of the dialog
	 * @param listener
	 *            - the listener for the buttons which must have the result stored in the which argument. Be sure to call dismiss() after handling.
	 * @return the dialog
	 */
	public static AlertDialog createDialogFromResources(Context context, int iconResource, int positiveText, int negativeText, int title, int content, DialogInterface.OnClickListener listener)
	{
		return buildDialog(context, iconResource, positiveText, negativeText, context.getString(title), context.getString(content), listener);
	}

	/**
	 * Dialogs cannot be cancelled with back, so the listener must handle every exit. A button id
	 * of 0 leaves that button out. One listener serves both buttons and tells them apart by which.
	 */
	public static AlertDialog buildDialog(Context context, int icon, int positiveText, int negativeText, String title, String content, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		if(positiveText != 0)
		{
			builder.setPositiveButton(positiveText, listener);
		}
		if(negativeText != 0)
		{
			builder.setNegativeButton(negativeText, listener);
		}
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setIcon(icon);
		return builder.create();
	}
}
