/*
 * Holds the settings for one Wi-Fi network entry: SSID, security type, priority, auto-connect,
 * selection and hidden flags, password, capabilities text, BSSID, vendor and a status number. The
 * constructors chain from the no-argument one, so every instance starts from the same defaults
 * before any arguments are applied.
 */
package com.mirorix.vipre.hotspot;

public class HotspotConfig {
	private String ssid;
	private SecurityType securityType;
	private int priority;
	private boolean autoConnect;
	private boolean selected;
	private boolean hidden;
	private String password;
	private String capabilities;
	private String displayName;
	private String vendor;

	private int status;
	private String bssid;
	private String note;

	/**
	 * Defaults: priority 40, status 0, every flag false, and the optional strings and securityType
	 * null.
	 */
	public HotspotConfig() {
		autoConnect = false;
		selected = false;
		hidden = false;
		status = 0;
		bssid = null;
		displayName = null;
		vendor = null;
		note = null;
		priority = 40;
		securityType = null;
	}

	public HotspotConfig(String s) {
		this();
		// Runs after this(), so only the SSID differs from the defaults.
		this.ssid = s;
	}

	public HotspotConfig(String s, int priority, SecurityType securityType, String capabilities, boolean autoConnect) {
		// Chains through this(s), so the fields this constructor does not set keep their defaults;
		// password stays null until setPassword is called.
		this(s);

		this.priority = priority;
		this.securityType = securityType;
		this.capabilities = capabilities;
		this.autoConnect = autoConnect;
	}

	public String getSsid() {
		return ssid;
	}

	public SecurityType getSecurityType() {
		return securityType;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pwd) {
		password = pwd;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getDisplayName() {
		return note;
	}

	public void setDisplayName(String displayName) {
		this.note = displayName;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public void setBssidFromScan(String bssid) {
		this.bssid = bssid;
	}

	public String getBssid() {
		return bssid;
	}

	public String getNote() {
		return displayName;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return vendor;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
