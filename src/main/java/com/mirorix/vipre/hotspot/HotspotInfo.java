/*
 * Describes one Wi-Fi network seen in a scan, optionally merged with a saved configuration. The
 * status holds WifiConfiguration.Status values, and -1 marks fields that no configuration has
 * filled in. The public static ssidMatches compares the quoted SSIDs of configurations with the
 * unquoted SSIDs of scan results.
 */
package com.mirorix.vipre.hotspot;

import android.net.wifi.WifiConfiguration;

public class HotspotInfo {

	public HotspotCategory category;
	private int status;
	private int priority;
	private int networkId;
	private String ssid;
	private String bssid;
	private String capabilities;
	private int level;
	private int ipAddress;
	private int linkSpeed;

	/**
	 * The -1 values in networkId, status and priority mean that no saved configuration has been
	 * copied in yet.
	 */
	public HotspotInfo(HotspotCategory category) {
		networkId = -1;
		ipAddress = -1;
		linkSpeed = 0;

		this.category = category;
		status = -1;
		priority = -1;
	}

	public String toString() {
		String info = "";

		info += "SSID" + ": " + ssid + "\n";
		info += "BSSID" + ": " + bssid + "\n";
		info += "Level" + ": " + level + " dB" + "\n";
		info += "Capabilities" + ": " + capabilities + "\n";
		info += "Priority" + ": " + priority + "\n";
		// Follows the WifiConfiguration.Status values CURRENT 0 and DISABLED 1, and shows every
		// other non-negative value as enabled; -1 prints as empty.
		info += "Status" + ": "
				+ ((status < 0) ? "" : (status == 0) ? "current"
						: (status == 1) ? "disabled" : "enabled") + "\n";
		info += "Netword Id" + ": " + networkId + "\n";
		// The category must be non-null, otherwise toString throws a NullPointerException.
		info += "Category" + ": " + category.toString() + "\n";

		return info;
	}

	public void setCategory(HotspotCategory category) {
		this.category = category;
	}

	public HotspotCategory getCategory() {
		return category;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setIpAddress(int ipAddr) {
		ipAddress = ipAddr;
	}

	public void setLinkSpeed(int linkSpeed) {
		this.linkSpeed = linkSpeed;
	}

	public boolean isCurrent() {
		return status == WifiConfiguration.Status.CURRENT;
	}

	public static boolean ssidMatches(String configSSID, String scanSSID) {
		boolean matches = false;

		// Returns false if either SSID is null.
		if ((configSSID != null) && (scanSSID != null)) {

			// compare the names without surrounding quotes
			String configName = configSSID.replace("\"", "");
			String scanName = scanSSID.replace("\"", "");
			// Example: a configured "\"Home\"" and a scanned "Home" both become Home and match.
			// Quotes inside a name are removed as well.
			matches = configName.equals(scanName);
		}

		return matches;
	}
}
