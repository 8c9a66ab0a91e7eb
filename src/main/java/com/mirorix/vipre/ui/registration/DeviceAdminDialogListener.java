/*
 * Routes a dialog button press to the login activity: the positive button asks it to enable device
 * admin, and any other button finishes the activity.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class DeviceAdminDialogListener implements
                               DialogInterface.OnClickListener
{
   final BizUserLoginActivity activity;

   DeviceAdminDialogListener(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(DialogInterface dialog,
                       int which)
   {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         activity.enableDeviceAdmin(activity);
      } else {
         activity.finish();
      }
   }
}
