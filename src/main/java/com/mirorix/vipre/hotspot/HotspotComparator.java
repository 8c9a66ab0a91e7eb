/*
 * Orders HotspotInfo objects by ascending category rank, breaking ties so the higher level sorts
 * first.
 */
package com.mirorix.vipre.hotspot;

import java.util.Comparator;

class HotspotComparator implements Comparator {
  final WifiNetwork network;

  HotspotComparator(WifiNetwork network) {
    this.network = network;
  }

  public int compare(Object left, Object right) {
    return this.compareHotspots((HotspotInfo) left, (HotspotInfo) right);
  }

  // orders by category first, then by descending level
  public int compareHotspots(HotspotInfo lhs, HotspotInfo rhs) {
    // Example: ranks 1 and 3 give -2, so lhs sorts first; with equal ranks, lhs level 70 and rhs
    // level 50 give -20, again lhs first.
    int diff = lhs.getCategory().getRank() - rhs.getCategory().getRank();
    if (diff == 0) {
      diff = rhs.getLevel() - lhs.getLevel();
    }

    return diff;
  }
}
