/*
 * Decodes replies that the REST service sends to the wizard's client messenger. Only msg.what 3,
 * the registration result, is handled: arg1 gives the outcome kind and arg2 the HTTP status.
 * Success moves on to device admin registration. Each failure stores errorText, and sometimes
 * errorDetails, on the activity before calling showDialog, because onCreateDialog reads those
 * fields to build the dialog.
 */
package com.mirorix.vipre.ui.registration;

import android.os.Handler;
import android.os.Message;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DbBase;

/** Handles the responses sent back by the REST service. */
class RegistrationWizardHandler extends Handler
{
   final RegistrationWizardActivity activity;

   RegistrationWizardHandler(RegistrationWizardActivity a)
   {
      activity = a;
   }

   @Override
   public void handleMessage(Message msg)
   {
      activity.log(RegistrationWizardActivity.LOG_TAG, "_clientMessenger handleMessage(): msg.what=" + msg.what);
      DbBase dbView;
      switch (msg.what) {
      case 3:
         // The progress dialog shown when registration started is dismissed first, whatever the
         // outcome.
         activity.dismissDialog(RegistrationWizardActivity.DIALOG_PROGRESS);
         switch (msg.arg1) {
         case 1:
            // HTTP 201 Created or 200 OK
            if (msg.arg2 == 201 || msg.arg2 == 200) {
               activity.log(RegistrationWizardActivity.LOG_TAG, "registration response: successful");
               activity.registerDeviceAdmin();
            } else {
               // For a status other than 200 or 201, msg.obj must be a DbBase carrying the
               // server's error text and details.
               dbView = (DbBase) msg.obj;
               // the registration end point returned a response, so it is
               // likely a server (REST) side registration error
               activity.errorText = dbView.getError();
               activity.log(RegistrationWizardActivity.LOG_TAG, "registration response: error=" + activity.errorText);
               activity.errorDetails = dbView.getDetailsFirstValue();
               activity.showDialog(RegistrationWizardActivity.DIALOG_REG_ERROR);
            }
            break;
         case 2:
            activity.errorText = (String) msg.obj;
            // With details cleared, buildErrorDialog shows errorText alone, or the unknown-error
            // message if that text is empty.
            activity.errorDetails = null;
            activity.log(RegistrationWizardActivity.LOG_TAG, "registration response: unknown http error=" + activity.errorText);
            activity.showDialog(RegistrationWizardActivity.DIALOG_REG_ERROR);
            break;
         case 3:
            activity.log(RegistrationWizardActivity.LOG_TAG, "registration response: Invalid Arguments");
            // errorDetails is left untouched here, since DIALOG_HTTP_ERROR shows only errorText.
            activity.errorText = activity.getString(R.string.registration_invalid_args);
            activity.showDialog(RegistrationWizardActivity.DIALOG_HTTP_ERROR);
            break;
         default:
            activity.log(RegistrationWizardActivity.LOG_TAG, "registration response: other error: num=" + msg.arg1);
            // For example, arg1 = 7 is formatted into the resource string as the text "7".
            activity.errorText = String.format(activity.getString(R.string.unknown_registration_response),
                                       Integer.toString(msg.arg1));
            activity.showDialog(RegistrationWizardActivity.DIALOG_HTTP_ERROR);
            break;
         }
         break;
      default:
         // Any other message code falls through to the default Handler behaviour.
         super.handleMessage(msg);
      }
   }
}
