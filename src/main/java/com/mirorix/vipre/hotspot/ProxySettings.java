/*
 * Sets or clears a static HTTP proxy on a WifiConfiguration by reflection on hidden platform
 * members. It reads the public linkProperties field and calls LinkProperties.setHttpProxy, either
 * with a ProxyProperties built from host, port and exclusionList or with null. It then switches
 * the proxySettings enum field to STATIC or NONE, saves the network and reconnects. Any exception
 * in these steps is caught and dropped, so callers get no sign of failure.
 */
package com.mirorix.vipre.hotspot;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProxySettings {
  private String host = "";
  private int port = 0;
  private String exclusionList = "";

  public ProxySettings(String host,int port,String exclusionList){
    this.host = host;
    this.port = port;
    this.exclusionList = exclusionList;
  }

  private Object get(Object object, String field) throws IllegalAccessException, NoSuchFieldException {
    // getField finds public fields only, inherited ones included; a missing field throws
    // NoSuchFieldException.
    return object.getClass().getField(field).get(object);
  }

  // sets an enum field to the constant with the given name
  private void set(Object object, String value, String field) throws IllegalAccessException, NoSuchFieldException {
    Field f = object.getClass().getField(field);
    // Enum.valueOf throws IllegalArgumentException if value names no constant of the field's enum
    // type.
    f.set(object,Enum.valueOf((Class)f.getType(),value));
  }

  private void setProxyMode(WifiConfiguration config,String mode) throws IllegalAccessException, NoSuchFieldException {
    set(config,mode,"proxySettings");
  }


  public void applyProxy(WifiManager wm,WifiConfiguration config) {
    if(config != null) {
      try {
        Object linkProperties = get(config, "linkProperties");
        if (linkProperties != null) {
          Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
          Class[] setHttpProxyParams = new Class[1];
          setHttpProxyParams[0] = proxyPropertiesClass;
          Class lpClass = Class.forName("android.net.LinkProperties");
          Method setHttpProxy = lpClass.getDeclaredMethod("setHttpProxy", setHttpProxyParams);
          // setAccessible lets the method be invoked even if it is not public.
          setHttpProxy.setAccessible(true);

          Object ins = proxyPropertiesClass.getConstructor(new Class[]{String.class, int.class, String.class}).newInstance(host, port, exclusionList);
          setHttpProxy.invoke(linkProperties, ins);
          setProxyMode(config, "STATIC");
          // updateNetwork saves the changed configuration; the disconnect and reconnect after it
          // rebuild the connection with the new proxy settings.
          wm.updateNetwork(config);
          wm.disconnect();
          wm.reconnect();
        }
      } catch (Exception e) {
      }
    }
  }

  public void clearProxy(WifiManager wm,WifiConfiguration config){
    // clear proxy config values
    if(config != null) {
      try {
        Object linkProperties = get(config, "linkProperties");
        if (linkProperties != null) {
          Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
          Class[] setHttpProxyParams = new Class[1];
          setHttpProxyParams[0] = proxyPropertiesClass;
          Class lpClass = Class.forName("android.net.LinkProperties");
          Method setHttpProxy = lpClass.getDeclaredMethod("setHttpProxy", setHttpProxyParams);
          setHttpProxy.setAccessible(true);
          // The cast to Object passes null as the single argument rather than as a null argument
          // array.
          setHttpProxy.invoke(linkProperties, (Object) null);
          setProxyMode(config, "NONE");
          wm.updateNetwork(config);
          wm.disconnect();
          wm.reconnect();
        }
      }catch(Exception e) {
      }
    }
  }



}
