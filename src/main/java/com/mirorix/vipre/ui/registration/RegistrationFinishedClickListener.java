/*
 * Handles the get-started button: it disables the button so it cannot be clicked again, then sends
 * the finished activity home, which also finishes it.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

/** Button listeners invokes the end of this activity. */
class RegistrationFinishedClickListener implements
                                        View.OnClickListener
{
   final RegistrationFinishedActivity activity;

   RegistrationFinishedClickListener(RegistrationFinishedActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(View view)
   {
      view.setEnabled(false);
      activity.navigateToHome();
   }
}
