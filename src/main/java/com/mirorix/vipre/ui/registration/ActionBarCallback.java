package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.utils.UpAction;

/** Action bar up navigation call back that exits this activity. */
class ActionBarCallback implements UpAction
{
   final BizUserLoginActivity activity;

   ActionBarCallback(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public void onUp()
   {
      // Up closes the login activity through exitActivity.
      activity.exitActivity();
   }
}
