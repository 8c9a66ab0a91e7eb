/*
 * On connection, wraps the service binder in a Messenger stored on the wizard activity and
 * registers the activity's client messenger for replies. On disconnection, clears that messenger
 * and the bound flag.
 */
package com.mirorix.vipre.ui.registration;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class RegistrationWizardServiceConnection implements
                                          ServiceConnection
{
   final RegistrationWizardActivity activity;

   RegistrationWizardServiceConnection(RegistrationWizardActivity a)
   {
      activity = a;
   }

   /**
    * Established a connection to and can start interacting with the service.
    * Send a register message
    */
   @Override
   public void onServiceConnected(ComponentName className,
                                  IBinder service)
   {
      activity.serviceMessenger = new Messenger(service);
      activity.log(RegistrationWizardActivity.LOG_TAG, "service connected");

      // sendRegisterMessage does nothing while serviceMessenger is null, so it must come after the
      // assignment above.
      activity.sendRegisterMessage();
   }

   @Override
   public void onServiceDisconnected(ComponentName className)
   {
      activity.log(RegistrationWizardActivity.LOG_TAG, "service disconnected");
      activity.serviceMessenger = null;
      // Once serviceBound is cleared, a later onPause skips both the unregister message and the
      // unbindService call.
      activity.serviceBound = false;
      activity.log(RegistrationWizardActivity.LOG_TAG, "service disconnected.");
   }
}
