/*
 * Waits for the local build-information record to finish its REST exchange, then unregisters
 * itself and asks the service to send system information for the same request id.
 * processRestResponse classifies the queried record, and only INPROGRESS leaves the observer
 * registered for the next change.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.BuildInformationProvider;

class BuildInfoObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    BuildInfoObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
        super(handler);
        this.service = service;
        this.resolver = resolver;
        this.requestId = requestId;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean proceed = true;

        Cursor c = resolver.query(BuildInformationProvider.localContentUri, null, null, null, null);

        // ERROR and RECORD_NOT_FOUND still proceed, so a failed exchange does not block the next
        // step. ERROR simply writes no log line.
        switch(service.processRestResponse(c, false)) {
            case INPROGRESS:
                service.log("onChange() called but BuildInfo REST transaction still in progress.");
                proceed = false;
                break;
            case SUCCESS:
                service.log("onChange(): BuildInfo REST transaction successful.");
                break;
            case RECORD_NOT_FOUND:
                service.log("onChange() called but BuildInfo Record Not Found.");
                break;
            case ERROR:
                break;
        }

        if(proceed) {
            // Unregistering before the next call keeps a later change to the same URI from
            // starting putSystemInformation twice.
            resolver.unregisterContentObserver(this);
            service.putSystemInformation(requestId);
        }
    }
}
