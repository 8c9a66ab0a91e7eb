/*
 * Wi-Fi security kinds whose toString returns the label, for example NONE prints "None".
 */
package com.mirorix.vipre.hotspot;

public enum SecurityType {
    NONE("None"),
    WPA("WPA"),
    WPA2("WPA2"),
    WEP("WEP");

    String label;

    SecurityType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
