/*
 * Holds one WifiNetwork, created when this class is first initialized.
 */
package com.mirorix.vipre.hotspot;

final class WifiNetworkHolder {
  public static final WifiNetwork network = new WifiNetwork();

}
