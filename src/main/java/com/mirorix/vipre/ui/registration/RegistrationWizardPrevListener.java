/*
 * Forwards Back button clicks to the wizard, which moves the pager back one page.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class RegistrationWizardPrevListener implements View.OnClickListener
{
   final RegistrationWizardActivity activity;

   RegistrationWizardPrevListener(RegistrationWizardActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(View view)
   {
      activity.onPreviousRequested();
   }
}
