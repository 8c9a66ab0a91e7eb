/*
 * Follows the local user record during the user-registration REST call, checking the transaction
 * state on each change notification. On success it stops observing and starts device registration
 * with the same request id. While the call is in progress it waits. On record-not-found or error
 * it stops observing and reports the request finished through actionCompleted.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.UserProvider;

/**
 * The observer is fired before all updates are complete so we have to register it and check the state of the REST call.
 */
class UserRegistrationObserver extends ContentObserver {
  final VipreRESTService service;
  final ContentResolver resolver;
  final int requestId;

  UserRegistrationObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
    super(handler);
    this.service = service;
    this.resolver = resolver;
    this.requestId = requestId;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    Cursor cursor = resolver.query(UserProvider.LOCAL_URI, null, null, null, null);
    switch (service.processRestResponse(cursor, true)) {
      case SUCCESS: {
        service.log("onChange(): User REST transaction successful.");
        // Unregistering before registerDevice keeps a later change to the user record from
        // repeating that step.
        resolver.unregisterContentObserver(this);
        service.registerDevice(requestId);
        break;
      }

      case INPROGRESS: {
        service.log("onChange() called but User REST transaction still in progress.");
        break;
      }

      case RECORD_NOT_FOUND: {
        service.log("onChange() called but User Record Not Found.");
        // falls through to stop observing
      }

      case ERROR: {
        resolver.unregisterContentObserver(this);
        service.actionCompleted(requestId);
      }
    }
  }
}
