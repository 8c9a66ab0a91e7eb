package com.mirorix.vipre.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single receiver that watches Wi-Fi state and scan broadcasts and reports them to the
 * registered HotspotListener.
 */
public class WifiNetwork extends BroadcastReceiver {

	private boolean initialized = false;
	private boolean scanRequested = false;
	private HotspotListener listener = null;
	private List configuredNetworks = null;
	private List scanResults = null;
	private ArrayList hotspots = null;
	private HotspotInfo targetHotspot = null;

	WifiNetwork() {
		hotspots = new ArrayList();
	}

	public static WifiNetwork getInstance() {

		// This will be created only once
		return WifiNetworkHolder.network;
	}

	public void register(HotspotListener listener) {

		// Registration happens only once, so later calls do not change the listener through this
		// method.
		if (!initialized) {
			Log.d("WIFI_NET", "Initializing");

			if (listener != null) {
				this.listener = listener;
			}

			scanRequested = false;
			targetHotspot = null;

			// register our receiver for intent messages
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			// A null listener on the first call makes this line throw, because the listener field
			// is still null.
			this.listener.getContext().registerReceiver(this, filter);

			initialized = true;
		}
	}

	public int addNetwork(String ssid, String bssid, boolean hiddenSSID,
			boolean advanceSettings, SecurityType secType, int priority,
			String password, boolean useProxy, String proxyHost, int proxyPort,
			String username, String domain, String proxyExclusions) {

		int nId = -1;

		// Get the current WiFi manager
		WifiManager wifiManager = (WifiManager) listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration expects a plain-text SSID wrapped in double quotes; an unquoted
			// value would be read as hex.
			config.SSID = "\"".concat(ssid).concat("\"");
			if (bssid != null) {
				config.BSSID = bssid;
			}

			config.status = WifiConfiguration.Status.ENABLED;

			// Set priority from calling parameter
			config.priority = priority;

			// Set broadcast flag from calling parameter.
			config.hiddenSSID = hiddenSSID;

			// do configuration depending on the type of security
			switch (secType) {
			case NONE:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WPA:
			case WPA2:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

				if (secType == SecurityType.WPA) {
					config.allowedProtocols
							.set(WifiConfiguration.Protocol.WPA);
				} else {
					config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				}

				if (password != null) {
					// A quoted preSharedKey is taken as a passphrase rather than a raw hex key.
					config.preSharedKey = "\"".concat(password).concat("\"");
				}
				break;

			case WEP:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);

				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);

				if (password != null) {
					// Only key slot 0 is filled and used for sending, and the key is quoted as
					// ASCII text.
					config.wepKeys[0] = "\"".concat(password).concat("\"");
					config.wepTxKeyIndex = 0;
				}
				break;
			default:
				break;
			}

			// proxy settings
			ProxySettings proxy = new ProxySettings(proxyHost, proxyPort,
					proxyExclusions);
			if (useProxy && (proxyHost != null)) {
				proxy.applyProxy(wifiManager, config);
			} else {
				proxy.clearProxy(wifiManager, config);
			}

			// addNetwork returns -1 on failure, and that value is passed on to the caller.
			nId = wifiManager.addNetwork(config);
			wifiManager.saveConfiguration();
		}

		return nId;
	}

	public boolean startScan(HotspotListener listener) {
		boolean ok = false;

		this.listener = listener;

		// The flag ensures onReceive reports scan results only for scans started here.
		scanRequested = true;

		// Get the current WiFi manager
		WifiManager wifiManager = (WifiManager) this.listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);
		// No scan is started while Wi-Fi is off, and false is returned.
		if (wifiManager.isWifiEnabled()) {
			ok = wifiManager.startScan();
		}

		return ok;
	}

	public ArrayList getHotspots() {
		obtainUpdatedHotspots(hotspots);
		return hotspots;
	}

	/**
	 * Returns the scanned network that is current or has the connected BSSID, or null;
	 * configuredNetworks may be null, which would throw in the loop.
	 */
	public HotspotInfo findTargetHotspot() {
		HotspotInfo newHotspot = null;

		// Get the current WiFi manager
		WifiManager wifiManager = (WifiManager) listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);

		// Get the latest scan results
		scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			// Get the list of configured networks
			configuredNetworks = wifiManager.getConfiguredNetworks();
			if (configuredNetworks == null) {
				configuredNetworks = new ArrayList();
			}

			// Get the current connection info for the wifiManager
			WifiInfo connInfo = wifiManager.getConnectionInfo();

			// Update the list of scanned networks with known networks
			for (ScanResult scannedNetwork : (List<ScanResult>) scanResults) {
				String bssid = scannedNetwork.BSSID;
				HotspotCategory category = HotspotCategory.OPEN;
				if (containsSecurityType(scannedNetwork.capabilities)) {
					category = HotspotCategory.SECURE;
				}

				// search the configured networks for a match
				for (WifiConfiguration config : (List<WifiConfiguration>) configuredNetworks) {
					if (HotspotInfo
							.ssidMatches(config.SSID, scannedNetwork.SSID)) {
						// found an item for the scanned network

						// if the network is current, or the BSSID is the connected one
						if ((config.status == WifiConfiguration.Status.CURRENT)
								|| (bssid != null && bssid.equals(connInfo
										.getBSSID()))) {

							// build the hotspot info for this network
							newHotspot = new HotspotInfo(category);

							newHotspot.setSsid(scannedNetwork.SSID);
							newHotspot.setBssid(bssid);
							newHotspot.setLevel(scannedNetwork.level);
							newHotspot
									.setCapabilities(scannedNetwork.capabilities);
							newHotspot.setStatus(config.status);
							newHotspot.setPriority(config.priority);
							newHotspot.setNetworkId(config.networkId);

							try {
								if (newHotspot.getCategory() == HotspotCategory.SECURE) {
									// A secure network counts as KNOWN once a saved PSK or any WEP
									// key is present; a null WEP slot throws and is caught below,
									// leaving it SECURE.
									if (((config.preSharedKey != null) && !config.preSharedKey
											.isEmpty())
											|| ((config.wepKeys != null) && (!config.wepKeys[0]
													.isEmpty()
													|| !config.wepKeys[1]
															.isEmpty()
													|| !config.wepKeys[2]
															.isEmpty() || !config.wepKeys[3]
													.isEmpty()))) {

										newHotspot.setCategory(HotspotCategory.KNOWN);
									}
								}

							} catch (Exception e) {
								Log.d( "WIFI_NET", "Exception in getHotspotList ignored: " + newHotspot.getSsid());
							}
							newHotspot.setStatus(WifiConfiguration.Status.CURRENT);
									newHotspot.setIpAddress(connInfo.getIpAddress());
							newHotspot.setLinkSpeed(connInfo.getLinkSpeed());
						}

						// found the list item. we're done
						break;
					}
				}
			}
		}
		return newHotspot;
	}

	/**
	 * Refills the given list with one entry per distinct SSID, in scan order, sorts it and returns
	 * the connected entry or null.
	 */
	public HotspotInfo obtainUpdatedHotspots(ArrayList hotspots) {
		HotspotInfo targetHotspot = null;
		HotspotComparator hotspotCompare = new HotspotComparator(this);

		// make sure hotspot list is empty
		hotspots.clear();

		// Get the current WiFi manager
		WifiManager wifiManager = (WifiManager) listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);

		// Get the latest scan results
		this.scanResults = wifiManager.getScanResults();
		if (scanResults != null) {

			// Get the list of configured networks
			configuredNetworks = wifiManager.getConfiguredNetworks();
			if (configuredNetworks == null) {
				configuredNetworks = new ArrayList();
			}

			HotspotInfo newHotspot = null;
			ArrayList foundSSIDs = new ArrayList();
			// Get the current connection info for the wifiManager
			WifiInfo connInfo = wifiManager.getConnectionInfo();

			// Update the list of scanned networks with known networks
			for (int n = 0; n < scanResults.size(); n++) {
				ScanResult scannedNetwork = (ScanResult) scanResults.get(n);

				// know if the SSID has already been added to the list
				Boolean ssidFound = false;
				// Only the first scan result for each SSID is kept, so other access points with
				// the same name are dropped.
				for (String foundSsid : (ArrayList<String>) foundSSIDs) {
					if (foundSsid.equals(scannedNetwork.SSID)) {
						ssidFound = true;
						break;
					}
				}
				if (ssidFound) {
					// continue with network scan loop
					continue;
				}

				foundSSIDs.add(scannedNetwork.SSID);

				String bssid = scannedNetwork.BSSID;
				HotspotCategory category = HotspotCategory.OPEN;
				if (containsSecurityType(scannedNetwork.capabilities)) {
					category = HotspotCategory.SECURE;
				}

				newHotspot = new HotspotInfo(category);

				newHotspot.setSsid(scannedNetwork.SSID);
				newHotspot.setBssid(bssid);
				newHotspot.setLevel(scannedNetwork.level);
				newHotspot.setCapabilities(scannedNetwork.capabilities);

				// search the configured networks for the first entry that
				// matches the scanned item
				for (WifiConfiguration config : (List<WifiConfiguration>) configuredNetworks) {
					if (HotspotInfo
							.ssidMatches(config.SSID, scannedNetwork.SSID)) {
						// found an item for the scanned network

						// copy some settings from the configured networks list
						newHotspot.setStatus(config.status);
						newHotspot.setPriority(config.priority);
						newHotspot.setNetworkId(config.networkId);
						try {
							if (newHotspot.getCategory() == HotspotCategory.SECURE) {
								if (((config.preSharedKey != null) && !config.preSharedKey
										.isEmpty())
										|| ((config.wepKeys != null) && (!config.wepKeys[0]
												.isEmpty()
												|| !config.wepKeys[1].isEmpty()
												|| !config.wepKeys[2]
														.isEmpty() || !config.wepKeys[3]
												.isEmpty()))) {

									newHotspot.setCategory(HotspotCategory.KNOWN);
								}
							}

						} catch (Exception e) {
							Log.d("WIFI_NET", "Exception in obtainUpdatedHotspotList ignored: " + newHotspot.getSsid());
						}

						if ((newHotspot.getStatus() == WifiConfiguration.Status.CURRENT)
								|| (bssid != null && bssid.equals(connInfo
										.getBSSID()))) {
							newHotspot
									.setStatus(WifiConfiguration.Status.CURRENT);

							newHotspot.setIpAddress(connInfo.getIpAddress());
							newHotspot.setLinkSpeed(connInfo.getLinkSpeed());

							targetHotspot = newHotspot;
						}

						// found the list item. we're done
						break;
					}
				}

				// Add the Hotspot to the list
				if (!ssidFound) {
					hotspots.add(newHotspot);
				}
			}

			// sort the hotspot list
			Collections.sort(hotspots, hotspotCompare);
		}
		return targetHotspot;
	}

	public boolean connectToHotspot(HotspotInfo targetHotspot,
			HotspotListener listener, String password) {
		boolean success = false;

		String selectedBSSID = targetHotspot.getBssid();
		String selectedSSID = targetHotspot.getSsid();
		// A network not yet configured is added with priority 40 and the security seen in its
		// scan result, or as WPA when no scan result for it is found.
		SecurityType securityType = SecurityType.WPA;
		boolean hiddenSSID = false;

		this.targetHotspot = targetHotspot;

		Log.d("WIFI_NET", String.format(
				"Sellect BSSID = %s  SSID = %s", selectedBSSID,
				selectedSSID));

		// Get the current WiFi manager
		WifiManager wifiManager = (WifiManager) this.listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);

		this.scanResults = wifiManager.getScanResults();
		this.configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			configuredNetworks = new ArrayList();
		}
		boolean foundConfigured = false;

		for (ScanResult scannedNetwork : (List<ScanResult>) scanResults) {
			// the security type of the selected scanned network is kept in case it must be added
			if (scannedNetwork.BSSID != null && scannedNetwork.BSSID.equals(selectedBSSID)) {
				String caps = scannedNetwork.capabilities;
				if (caps.contains("WPA2") || caps.contains("RSN")) {
					securityType = SecurityType.WPA2;
				} else if (caps.contains("WPA")) {
					securityType = SecurityType.WPA;
				} else if (caps.contains("WEP")) {
					securityType = SecurityType.WEP;
				} else {
					securityType = SecurityType.NONE;
				}
			}

			// search configured networks for a match
			for (WifiConfiguration config : (List<WifiConfiguration>) configuredNetworks) {
				if (!HotspotInfo
						.ssidMatches(config.SSID, scannedNetwork.SSID)) {
					// no match
					continue;
				}

				// A saved config is used when its BSSID equals the selected one; a config with
				// a null BSSID is used when its SSID equals the selected one.
				if (config.BSSID == null ? !HotspotInfo.ssidMatches(config.SSID, selectedSSID)
						: !HotspotInfo.ssidMatches(config.BSSID, selectedBSSID)) {
					// no match
					continue;
				}

				Log.d("WIFI_NET", String.format("Matched config.SBSID = %s",
						config.BSSID));

				// found a matching network
				success = wifiManager
						.enableNetwork(config.networkId, true);
				foundConfigured = true;
				break;
			}

			if (foundConfigured) {
				break;
			}
		}

		if (!foundConfigured) {
			// add network to list of configured
			Log.d("WIFI_NET", "No matches");
			int nId = addNetwork(targetHotspot.getSsid(),
					targetHotspot.getBssid(), hiddenSSID, false, securityType,
					40,password, false, null, 0, null, null, null);
			boolean connected = wifiManager.enableNetwork(nId, true);
			success = connected;
			Log.d("WIFI_NET",String.format("Called enableNetwork returned %b", connected));
		}
		return success;
	}

	// process the broadcast received intents
	@Override
	public void onReceive(Context context, Intent intent) {
		// This uses the listener's context, so a broadcast that arrives before register has run
		// throws.
		WifiManager wifiManager = (WifiManager) listener.getContext()
				.getSystemService(Context.WIFI_SERVICE);

		String action = intent.getAction();
		Log.d("WIFI_NET", "\nIntent received: " + action);

		Log.d("WIFI_NET", "    mTargetHotspot = "
				+ ((targetHotspot == null) ? "<null>" : targetHotspot.getSsid()));

		// process the received intents
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				&& (targetHotspot != null)) {

			WifiInfo connInfo = wifiManager.getConnectionInfo();
			int ipAddr = connInfo.getIpAddress();

			// get the new connection state
			NetworkInfo netInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			Log.d("WIFI_NET", "NETWORK_STATE_CHANGED_ACTION: new state = "
					+ netInfo.getState().name() + ", ipAddr = " + ipAddr);

			// An IP address of 0 means no address yet, so the listener is told only once one has
			// been assigned, and the target is then cleared.
			if (ipAddr != 0) {
				listener.onHotspotSelected();
				targetHotspot = null;
				Log.d("WIFI_NET", "Hotspott " + connInfo.getSSID()
						+ " is selected.  SmListener.hotspotSelected() was called.");
			}
		} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// Wifi was scanned. notify the listener
			if (scanRequested) {
				listener.onNetworkUpdated();
				scanRequested = false;
			}
		} else if (action
				.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				&& (targetHotspot != null)) {

			boolean connectState = intent.getBooleanExtra("connected", false);

			Log.d("WIFI_NET", "SUPPLICANT_CONNECTION_CHANGE_ACTION: ");
			Log.d("WIFI_NET", "\tConnected state = " + connectState);
		}
	}

	public boolean containsSecurityType(String text) {
		boolean contains = false;

		for (SecurityType secType : SecurityType.values()) {
			// This is a plain substring test on the label, so "WPA2" also matches "WPA", and
			// "None" matches only if that exact text appears.
			if (text.contains(secType.toString())) {
				contains = true;
				break;
			}
		}

		return contains;
	}
}
