/*
 * Builds a table indexed by SecurityType ordinal that gives NONE, WPA, WPA2 and WEP the case
 * numbers 1 to 4; any other constant keeps 0.
 */
package com.mirorix.vipre.hotspot;

class HotspotSecurityMap {
  static final int[] $SwitchMap$com$ssd$vipre$hotspot$SecurityType = new int[SecurityType.values().length];

  static {
    // Each store has its own try, so a constant absent at run time leaves its slot 0 instead of
    // failing class setup.
    try {
      $SwitchMap$com$ssd$vipre$hotspot$SecurityType[SecurityType.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ssd$vipre$hotspot$SecurityType[SecurityType.WPA.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ssd$vipre$hotspot$SecurityType[SecurityType.WPA2.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ssd$vipre$hotspot$SecurityType[SecurityType.WEP.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
  }
}
