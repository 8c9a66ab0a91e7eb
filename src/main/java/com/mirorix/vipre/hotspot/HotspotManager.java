/*
 * Loads WiFi network configurations, from the device configuration provider in start or from a
 * caller's JSON array in updateConfigurations, turns each entry into a HotspotConfig and hands
 * them to the shared WifiNetwork. Registered with WifiNetwork as a HotspotListener, it answers
 * onHotspotSelected by taking the hotspot from findTargetHotspot and rescanning. It answers
 * onNetworkUpdated by picking a hotspot to connect to or by ending a pending scan. The scanPending
 * and waitingForScanResults flags carry state between these calls, and currentHotspot is static,
 * so every instance shares it.
 */
package com.mirorix.vipre.hotspot;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotManager implements HotspotListener {
  /**
   * When true, the next onNetworkUpdated runs selectHotspot rather than just ending the pending
   * scan.
   */
  protected boolean waitingForScanResults = false;
  protected HotspotInfo selectedHotspot = null;
  /**
   * Set by rescanWifi; cleared by resetScanFlag or onNetworkUpdated.
   */
  private boolean scanPending = false;
  /**
   * Latest list from WifiNetwork.getHotspots, fetched by selectHotspot and onHotspotSelected; null
   * until either of them runs.
   */
  private ArrayList hotspots = null;
  protected static HotspotInfo currentHotspot = null;
  private Context mContext = null;

  public HotspotManager(Context context, Object object) {
    this.mContext = context;
  }


  /**
   * Registers this manager with WifiNetwork, then reads the provider's configurations; a result of
   * -1 (no provider record or no entry read) skips addNetworks.
   */
  public void start() {
    Log.d("HOTSPOT_MGR","startHotspotManager has been called.");
    WifiNetwork network = WifiNetwork.getInstance();
    network.register(this);

    ArrayList items = new ArrayList();

    // load configurations from the device configuration
    int added = loadConfigurations(this.getContext(),items,true);

    // add items to wifi manager
    if(added >= 0) {
      this.addNetworks(items);
    }
  }

  /**
   *  Parses the given wifi configurations and adds them to the wifi manager.
   */
  public void updateConfigurations(JSONArray wifiConfigs){
    Log.d("HOTSPOT_MGR","updateWifiConfiguration has been called.");
    ArrayList items = new ArrayList();
    items.clear();
    int added = this.parseConfigurations(this.getContext(),wifiConfigs,items);

    if(added >= 0) {
      Log.d("HOTSPOT_MGR",String.format("Completed adding %d configurations to item list." , added));
      addNetworks(items);
      Log.d("HOTSPOT_MGR",String.format("Networks were added to WiFiManager's configured network list."));
    }else{
      Log.d("HOTSPOT_MGR", String.format("No configurations were added to the item list."));
    }
  }


  /**
   * Returns -1 when the resolver finds no DeviceConfigurationProvider, otherwise whatever
   * parseConfigurations returns for its WiFi configs.
   */
  private int loadConfigurations(Context c,ArrayList items,boolean clearItems){
    int configs_added = -1;

    if(clearItems) {
      items.clear();
    }
    // query the DeviceConfigurationProvider
    Log.d("HOTSPOT_MGR","Getting device configuration from DeviceConfigurationProvider.");
    ContentResolver resolver = c.getContentResolver();
    DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.findFirst(resolver);
    boolean hasConfig = (deviceConfig != null);
    if(hasConfig) {
      // retrieve WifiConfigurations array
      Log.d("HOTSPOT_MGR","Getting WiFi configs JSONArray.");
      JSONArray configData = deviceConfig.getWifiConfigs();
      configs_added = parseConfigurations(c,configData,items);
      if(configs_added >= 0) {
        Log.d("HOTSPOT_MGR",String.format("Completed adding %d configurations to item list." , configs_added));
      }else{
        Log.d("HOTSPOT_MGR",String.format("No configurations were added to the item list." , configs_added));
      }
    }else{
      Log.d("HOTSPOT_MGR","ContentResolver returned no device configuration.");
    }

    return configs_added;
  }

  /**
   * Appends one HotspotConfig to items for each JSON object with a known encryption_type. The
   * counter starts at -1 and rises for each non-null object before that object's fields are read,
   * so entries skipped later still count. Two good entries return 1, and -1 means a null array or
   * no object read.
   */
  private int parseConfigurations(Context c,JSONArray configInfo,ArrayList items){
    int parseCount = -1;
    boolean hasConfigurations = (configInfo != null);
    if(hasConfigurations) {
      Log.d("HOTSPOT_MGR",String.format("Wifi configuration array contains %d items." , configInfo.length()));
      // parse JSONArray into multiple Configuration objects
      for(int i=0;i < configInfo.length();i++) {
        try {
          // getJSONObject and getString throw JSONException for a non-object element or a missing
          // ssid; the catch logs it and the loop goes on with the next index.
          JSONObject jConfig = configInfo.getJSONObject(i);
          Log.d("HOTSPOT_MGR", String.format("Getting JSONObject %d." , i));
          if(jConfig != null) {
            parseCount++;
            Log.d("HOTSPOT_MGR",String.format("Construcintg HotspotConfiguration %d.",parseCount));
            String ssid = jConfig.getString("ssid");
            boolean isHidden = jConfig.optBoolean("network_hidden");
            boolean autoConnect = jConfig.optBoolean("auto_connect");
            SecurityType secType = null;
            String securityString = jConfig.optString("encryption_type");
            // optString never returns null here. A missing key gives an empty string, which
            // valueOf rejects, and that entry is left out.
            if(securityString != null) {
              // Upper-casing lets values such as wpa2 match the SecurityType constant names.
              securityString = securityString.toUpperCase();
              try {
                secType = SecurityType.valueOf(securityString);
              }catch(IllegalArgumentException e) {
                Log.e("HOTSPOT_MGR",String.format("Illegal security descriptor: %s encountered in wifiConfigs",securityString));
                continue;
              }
            }
            String password = jConfig.optString("password");
            HotspotConfig config = new HotspotConfig(ssid,(int)40,secType,password,isHidden);
            config.setPassword(null);
            config.setSelected(autoConnect);  // the auto connect flag is stored as 'selected'

            // proxy settings are carried in the extended attributes
            boolean useProxy = jConfig.optBoolean("use_proxy");
            String proxyIp = jConfig.optString("proxy_address");
            int proxyPort = jConfig.optInt("proxy_port");
            String proxyUser = jConfig.optString("proxy_username");
            String proxyPass = jConfig.optString("proxy_password");
            config.setHidden(useProxy);
            config.setBssid(proxyIp);
            config.setStatus(proxyPort);
            config.setBssidFromScan(proxyUser);
            config.setVendor(proxyPass);
            config.setDisplayName(null);

            Log.d("HOTSPOT_MGR",String.format("Adding network '%s'to configuration list...",ssid));
            items.add(config);
            Log.d("HOTSPOT_MGR",String.format("Network '%s'added.",ssid));
          }else{
            Log.d("HOTSPOT_MGR","null JSONObject encountered in JSONArray element.");
          }
        } catch (JSONException e) {
          Log.d("HOTSPOT_MGR", String.format("Exception: Unable to get JSONArray, %s \n",e.getLocalizedMessage()));

        }
      }
      if(parseCount > 0) {
        Log.d("HOTSPOT_MGR",String.format("Completed retrieving %d configurations." , parseCount));
      }
    }else{
      Log.d("HOTSPOT_MGR","Device configuration array contained no device WifiConfiguration.");
    }
    return parseCount;
  }

  /**
   * Registers this listener, which the updateConfigurations path does nowhere else, then passes
   * each HotspotConfig's fields to WifiNetwork.addNetwork; items must hold only HotspotConfig
   * objects or the cast throws.
   */
  private void addNetworks(ArrayList items){
    // add items to wifi manager
    WifiNetwork network = WifiNetwork.getInstance();
    network.register(this);
    for(Object item : items) {
      HotspotConfig config = (HotspotConfig) item;
      network.addNetwork(
          config.getSsid(),
          config.getPassword(),
          config.isAutoConnect(),
          config.isSelected(),
          config.getSecurityType(),
          config.getPriority(),
          config.getCapabilities(),
          config.isHidden(),
          config.getBssid(),
          config.getStatus(),
          config.getNote(),
          config.getVendor(),
          config.getDisplayName()
      );
    }
  }

  /**
   * Connects, with this manager as the listener, to the first hotspot in the latest list whose
   * SSID matches a fixed name; with no match, no connection is attempted.
   */
  private void selectHotspot() {
    Log.d("HOTSPOT_MGR","selectHotspot calling getInRangeHotspots...");
    hotspots = WifiNetwork.getInstance().getHotspots();
    HotspotInfo item = null;
    Iterator iterator = hotspots.iterator();
    while(iterator.hasNext()) {
      item = (HotspotInfo)iterator.next();
      if(HotspotInfo.ssidMatches(item.getSsid(), "GFI_public")) {
        break;
      }
      // Reset on each non-matching pass, so a loop that ends without a break leaves item null.
      item = null;
    }
    if(item != null) {
      WifiNetwork.getInstance().connectToHotspot(item, this, "<wifi-password>");
    }
  }

  /**
   * If startScan reports that no scan started, resetScanFlag clears scanPending at once, since
   * waitingForScanResults was just set false.
   */
  private void rescanWifi() {
    scanPending = true;
    waitingForScanResults = false;
    Log.d("HOTSPOT_MGR","Re-scanning for WiFi access points");
    boolean scanning = WifiNetwork.getInstance().startScan(this);
    if(!scanning) {
      this.resetScanFlag();
    }
  }

  /**
   * Keeps scanPending while scan results are awaited and clears it only when none are.
   */
  private void resetScanFlag(){
    if ((!waitingForScanResults) && (this.scanPending)) {
      scanPending = false;
    }
  }

  /**
   * Finds the list entry marked current only to log its SSID. currentHotspot is then replaced by
   * the result of findTargetHotspot, selectedHotspot is cleared and a rescan starts.
   */
  @Override
  public void onHotspotSelected() {
    hotspots = WifiNetwork.getInstance().getHotspots();
    currentHotspot = null;
    Iterator iterator = this.hotspots.iterator();
    while(iterator.hasNext()) {
      HotspotInfo item = (HotspotInfo)iterator.next();
      if(item.isCurrent()) {
        currentHotspot = item;
        break;
      }
    }
    Log.d("HOTSPOT_MGR","hotspotSelected() SSID = \'" + (currentHotspot == null?"***ERROR*** Current hotspot is null.":currentHotspot.getSsid()) + "\'");
    currentHotspot = WifiNetwork.getInstance().findTargetHotspot();
    selectedHotspot = null;
    Log.d("HOTSPOT_MGR"," Calling rescanWifi()");
    this.rescanWifi();
  }

  /**
   * If results were awaited, clears that flag and runs selectHotspot; otherwise it ends a pending
   * scan, and with neither flag set it does nothing.
   */
  @Override
  public void onNetworkUpdated() {
    Log.v("HOTSPOT_MGR","WifiNetwork.networkUpdateAvailable has been called. mWaitingForScanResults = " + (waitingForScanResults?"True":"False"));
    if(this.waitingForScanResults) {
      this.waitingForScanResults = false;
      this.selectHotspot();
    }else if(this.scanPending) {
      this.scanPending = false;
    }
  }

  @Override
  // returns Context object for communicating with user.
  public Context getContext(){
    return this.mContext;
  }

}
