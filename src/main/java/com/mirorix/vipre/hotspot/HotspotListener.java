package com.mirorix.vipre.hotspot;

import android.content.Context;

/**
 * Callback for hotspot selection and network updates, as used by WifiNetwork.
 */
public interface HotspotListener {
  void onHotspotSelected();
  void onNetworkUpdated();
  // returns Context object for communicating with user.
  Context getContext();
}
