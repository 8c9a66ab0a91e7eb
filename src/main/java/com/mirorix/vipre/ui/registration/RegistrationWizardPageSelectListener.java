/*
 * Turns a tap on the step strip into a pager move, clamping the index to the last page the adapter
 * currently exposes.
 */
package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.wizard.ui.PageSelectListener;

class RegistrationWizardPageSelectListener implements
                                           PageSelectListener
{
   final RegistrationWizardActivity activity;

   RegistrationWizardPageSelectListener(RegistrationWizardActivity a)
   {
      activity = a;
   }

   @Override
   public void onPageRequested(int index)
   {
      // For example, with a limit of 1 the adapter counts 2 pages, so index 4 becomes position 1.
      int position = Math.min(activity.pagerAdapter.getCount() - 1, index);
      if (activity.pager.getCurrentItem() != position) {
         activity.pager.setCurrentItem(position);
      }
   }
}
