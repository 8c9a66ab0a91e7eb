/*
 * Reacts to a change in the device record by broadcasting which services should run and by setting
 * the analytics account type. A device without an id value triggers the stop-application-services
 * broadcast and nothing else. Otherwise, premium status picks a start or stop broadcast, and then
 * the license type and the subscription trial flag choose the tracked account type.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.tracking.AnalyticsTracker;
import com.mirorix.vipre.utils.ErrorReportHelper;

public class DeviceObserver extends BaseObserver {

    public DeviceObserver(Context context, Handler handler) { super(context, handler, "com.mirorix.vipre.DeviceObserver"); }

    @Override
    public final void onChange(boolean selfChange) {
        log("onChange() - enter: selfChange=" + selfChange);
        final DeviceProvider device = getDeviceProvider();
        ErrorReportHelper.reportDevice(device);

        if(!device.hasDeviceIdValue()) {
            log("onChange() - invalid device, stopping application services");
            final Intent killServices = new Intent("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES");
            getContext().sendBroadcast(killServices);
        }else{
            if (device.isPremium()) {
                log("onChange() - start premium services");
                final Intent startPremiumServices = new Intent("com.caldabex.vipre.action.START_PREMIUM_SERVICES");
                getContext().sendBroadcast(startPremiumServices);
            } else {
                log("onChange() - stop premium services");
                final Intent stopPremiumServices = new Intent("com.caldabex.vipre.action.STOP_STOP_SERVICES");
                getContext().sendBroadcast(stopPremiumServices);
            }
            SubscriptionDataProvider subData = getSubscriptionProvider();
            String accountType = device.getLicenseType();
            boolean isTrial = subData.isTrial();

            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            // The custom variable in slot 3 is premium only for a premium license that is not a
            // trial. Any trial reports trial, even with a premium license, and everything else
            // reports free. Example: license premium with isTrial true gives trial.
            if("premium".equals(accountType) && !isTrial) {
                tracker.setCustomVariable(3,
                        "AccountType",
                        "premium",
                         1);
            } else {
               tracker.setCustomVariable(3,
                       "AccountType",
                       isTrial ? "trial" : "free",
                        1);
            }
            log("onChange() - exit");
        }
    }
}
