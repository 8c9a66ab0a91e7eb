/*
 * Waits for the local system-information record to finish its REST exchange, then unregisters and
 * reports the registration for this request id as finished. Only INPROGRESS keeps it registered.
 * SUCCESS, ERROR and RECORD_NOT_FOUND all end the wait.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.SystemInformationProvider;

class SystemInfoObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    SystemInfoObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
        super(handler);
        this.service = service;
        this.resolver = resolver;
        this.requestId = requestId;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean proceed = true;

        Cursor c = resolver.query(SystemInformationProvider.LOCAL_CONTENT_URI, null, null, null, null);

        // processRestResponse turns the queried cursor into a RestResult. ERROR proceeds without
        // writing any log line.
        switch(service.processRestResponse(c, false)) {
            case INPROGRESS:
                service.log("onChange() called but SystemInfo REST transaction still in progress.");
                proceed = false;
                break;
            case SUCCESS:
                service.log("onChange(): SystemInfo REST transaction successful.");
                break;
            case RECORD_NOT_FOUND:
                service.log("onChange() called but SystemInfo Record Not Found.");
                break;
            case ERROR:
                break;
        }

        if(proceed) {
            // Unregistering first means a later change to the URI cannot call registrationFinished
            // again for the same request.
            resolver.unregisterContentObserver(this);
            service.registrationFinished(requestId);
        }
    }
}
