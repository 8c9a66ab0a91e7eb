package com.mirorix.vipre;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Shadow of ResultReceiver that delivers as Android does: on the receiver's Handler when it has
 * one (Robolectric's own shadow calls onReceiveResult on the sender's thread).
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // onReceiveResult is protected, so it is called by reflection.
        Runnable delivery = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        // mHandler is the Handler the receiver was built with.
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        if (handler != null) {
            // Delivery waits until that handler's looper runs, not inside send.
            handler.post(delivery);
        } else {
            // Without a handler, delivery happens on the sending thread, before send returns.
            delivery.run();
        }
    }
}
