/*
 * Runnable that handles a connectivity broadcast off the receiver thread. For an available Wi-Fi
 * network, it reads the device MAC address and stores it in the device record when it has changed.
 * For any network info, it logs the type and connection state.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.DeviceUtil;

class NetworkChangeTask implements Runnable {
    final NetworkChangeReceiver receiver;
    final Intent intent;
    final Context context;

    NetworkChangeTask(NetworkChangeReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.log("run() - enter");
        // Without the network info extra, only the enter and exit lines are logged.
        NetworkInfo nwInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (null != nwInfo) {
            if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                nwInfo.isConnected();
                if (nwInfo.isAvailable()) {
                    // wlan0 is tried first, and an empty result falls back to eth0.
                    String macAddress = DeviceUtil.getMacAddress(context, "wlan0");
                    if (TextUtils.isEmpty(macAddress)) {
                        macAddress = DeviceUtil.getMacAddress(context, "eth0");
                    }
                    ContentResolver resolver = context.getContentResolver();
                    DeviceProvider deviceProvider = DeviceProvider.getFirst(resolver);
                    // The record is pushed only when the address differs from the stored one, so a
                    // network change with the same address writes nothing.
                    if (!macAddress.equals(deviceProvider.getMacAddress())) {
                        receiver.log("save mac address: " + macAddress);
                        deviceProvider.setMacAddress(macAddress).pushDetailUpdate(resolver);
                    }
                }
            }
            receiver.log(nwInfo.toString());
            receiver.log("Type: " + nwInfo.getTypeName() +" Connected: " + nwInfo.isConnected());
        }
        receiver.log("run() - exit");
    }
}
