package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.utils.UpAction;

/** Action bar click listeners for Action bar up navigation. */
class RegistrationFinishedCallback implements UpAction
{
   final RegistrationFinishedActivity activity;

   RegistrationFinishedCallback(RegistrationFinishedActivity a)
   {
      activity = a;
   }

   @Override
   public void onUp()
   {
      // Up takes the same path as the home menu item in onOptionsItemSelected.
      activity.onHomeSelected();
   }
}
