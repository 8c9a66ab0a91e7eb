/*
 * Keeps the step strip's highlighted page in step with the pager and refreshes the wizard's Next
 * and Back buttons after each page change.
 */
package com.mirorix.vipre.ui.registration;

import android.support.v4.view.ViewPager;

class RegistrationWizardPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
   final RegistrationWizardActivity activity;

   RegistrationWizardPageChangeListener(RegistrationWizardActivity a)
   {
      activity = a;
   }

   @Override
   public void onPageSelected(int position)
   {
      activity.stepStrip.setCurrentPage(position);
      // The flag skips exactly one navigation refresh and then resets itself.
      if (activity.suppressPageChange) {
         activity.suppressPageChange = false;
      } else {
         activity.updateNavigation();
      }
   }
}
