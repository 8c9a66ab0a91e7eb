/*
 * Handles the Next button the same way as the keyboard Send action: it disables the clicked
 * button, logs the click and asks the login activity to start registration.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

/**
 * Next button listener that starts registration.
 */
class NextClickListener implements View.OnClickListener
{
   final BizUserLoginActivity activity;

   NextClickListener(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(View view)
   {
      view.setEnabled(false);
      activity.log(BizUserLoginActivity.class.getCanonicalName(), "next button clicked");
      activity.startRegistration();
   }
}
