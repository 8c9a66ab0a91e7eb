/*
 * Follows the local device-configuration record while its REST call runs, re-checking it on every
 * change notification. Each change queries the record and lets the service classify the
 * transaction: success ends observation and chains to putBuildInformation with the same request
 * id, in-progress keeps waiting, and not-found or error end observation and close the request
 * through actionCompleted.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;

/**
 * The observer is fired before all updates are complete so we have to register it and check the state of the REST call.
 */
class DeviceConfigurationObserver extends ContentObserver {
  final VipreRESTService service;
  final ContentResolver resolver;
  /**
   * Carried through the chain so that the follow-up call or actionCompleted finishes the same
   * request.
   */
  final int requestId;

  DeviceConfigurationObserver(VipreRESTService service, Handler handler, ContentResolver resolver,
                              int requestId) {
    super(handler);
    this.service = service;
    this.resolver = resolver;
    this.requestId = requestId;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    Cursor cursor = resolver.query(DeviceConfigurationProvider.localContentUri, null, null, null, null);
    switch (service.processRestResponse(cursor, true)) {
      case SUCCESS: {
        service.log("onChange(): DeviceConfig REST transaction successful.");
        // Unregistering first keeps further changes to the record from starting the next step a
        // second time.
        resolver.unregisterContentObserver(this);
        service.putBuildInformation(requestId);
        break;
      }

      case INPROGRESS: {
        service.log("onChange() called but DeviceConfig REST transaction still in progress.");
        break;
      }

      case RECORD_NOT_FOUND: {
        service.log("onChange() called but DeviceConfig Record Not Found.");
        // falls through to stop observing
      }

      case ERROR: {
        resolver.unregisterContentObserver(this);
        service.actionCompleted(requestId);
      }
    }
  }
}
