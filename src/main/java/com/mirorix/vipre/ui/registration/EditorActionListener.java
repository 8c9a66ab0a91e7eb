/*
 * Starts registration in the login activity when the soft keyboard's Send action fires on a text
 * view.
 */
package com.mirorix.vipre.ui.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Responds to the Send action of the keyboard by starting registration.
 */
class EditorActionListener implements TextView.OnEditorActionListener
{
   final BizUserLoginActivity activity;

   EditorActionListener(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public boolean onEditorAction(TextView view,
                                 int actionId,
                                 KeyEvent event)
   {
      // Returning true marks Send as consumed; any other action returns false so the text view
      // keeps its default handling.
      boolean value = false;
      if (actionId == EditorInfo.IME_ACTION_SEND) {
         // The view is disabled before startRegistration is called, and this listener never
         // re-enables it.
         view.setEnabled(false);
         activity.log(BizUserLoginActivity.class.getCanonicalName(), "next button SEND clicked");
         activity.startRegistration();
         value = true;
      }
      return value;
   }
}
