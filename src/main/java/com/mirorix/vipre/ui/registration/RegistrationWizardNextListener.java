package com.mirorix.vipre.ui.registration;

import android.view.View;

// add button listeners so user can navigate through wizard
class RegistrationWizardNextListener implements View.OnClickListener
{
   final RegistrationWizardActivity activity;

   RegistrationWizardNextListener(RegistrationWizardActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(View view)
   {
      // The activity decides whether to move forward a page or start registration.
      activity.onNextRequested();
   }
}
