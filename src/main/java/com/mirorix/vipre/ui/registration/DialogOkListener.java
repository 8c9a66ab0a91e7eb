/*
 * Any button click on this dialog resets the login activity's shared contentProviderUri to null,
 * so later query results are logged rather than dispatched.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
   final BizUserLoginActivity activity;

   DialogOkListener(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public void onClick(DialogInterface dlg,
                       int whichButton)
   {
      activity.contentProviderUri = null;
   }
}
