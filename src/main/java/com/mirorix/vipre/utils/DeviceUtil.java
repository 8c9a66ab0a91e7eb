/*
 * Static queries about the device: Google Play services and Google account presence, phone radio
 * type, external storage state, mobile and Wi-Fi connectivity, locally stored subscription and
 * device records, and a network interface's MAC address. The class holds no fields, so each call
 * reads current state from system services, the environment or content providers.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class DeviceUtil
{

	public static String getSystemProperty(String property)
	{
		// Falls back to "unknown" when the JVM property is not set.
		return System.getProperty(property, "unknown");
	}
	
	public static boolean hasPlayServicesOrAccount(Context context)
	{
		boolean result = false;
		Intent gccIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Counts services that handle the REGISTER intent action; a count of zero makes the result
		// false on every API level.
		int size = context.getPackageManager().queryIntentServices(gccIntent, 0).size();
		// Before Android O, such a service and at least one "com.google" account are both
		// required; from O on, the account check is replaced by a SUCCESS result from the Play
		// services availability check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			List<String> accounts = PhoneAccountUtils.getAccounts("com.google", context);
			result = (size > 0 && accounts != null && !accounts.isEmpty());
		} else {
			GoogleApiAvailability googleInstance = GoogleApiAvailability.getInstance();
			result = (size > 0 && googleInstance.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS);
		}
		return result; 
	}
	
	public static boolean isPhone(Context context) 
	{
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null) 
	    {
	        int phoneType = tm.getPhoneType();
	        // Only CDMA and GSM radios count; SIP and no-radio types return false.
	        return ( (phoneType == TelephonyManager.PHONE_TYPE_CDMA) || (phoneType == TelephonyManager.PHONE_TYPE_GSM) );
	    }
	
	    return false;
	}

	public static File getExternalStorageDir()
	{
		return Environment.getExternalStorageDirectory();
	}

	public static boolean isExternalStorageMounted()
	{
		 String state = Environment.getExternalStorageState();
		 // A read-only mount still counts as mounted.
		 if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		 {
			 return true;
		 }
		 else
		 {
			 return false;
		 }
	}
	
	public static boolean isWifiConnected(Context context) 
	{
	    boolean result = false;
	    
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // A null network info reports not connected.
	    if (wifi != null) 
	    {
	        result = wifi.isConnected();
	    }
	
	    return result;
	}
	
	public static boolean isNetworkConnected(Context context)
	{
	    boolean result = false;
	    
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (mobile != null) 
	    {
	    	result = mobile.isConnected();
	    }
	    // Mobile data is checked first and Wi-Fi only when mobile is not connected; other network
	    // types are never consulted.
	    if (!result) result = isWifiConnected(context);
	    
	    return result;
	}
	
	public static boolean hasSubscription(Context context)
	{
		return SubscriptionDataProvider.loadLocal(context.getContentResolver()).isTrial();
	}

	public static boolean shouldUseDeviceRecord(Context context)
	{
		DeviceProvider device = DeviceProvider.getFirst(context.getContentResolver());
		// hasSubscription is evaluated first, so the device record's premium flag decides the
		// result only when it returns false.
		return !hasSubscription(context) && (device.isPremium());
	}
	
	/**
	 * Gets the MAC address of the device.
	 * 
	 * @param context the application context
	 * @param interfaceName the name of the interface to use to obtain the MAC address
	 * @return the MAC address string, in the format 11:22:33:44:55:66, or ""
	 *         if the address was not obtainable
	 */
	public static String getMacAddress(Context context, String interfaceName)
	{
		String macAddress = "";
		
		// API level 9 and up read the hardware address from the java.net network interfaces; older
		// releases ask the Wi-Fi manager.
		if (Build.VERSION.SDK_INT >= 9)
		{
			try 
			{
			    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			    for (NetworkInterface intf : interfaces) 
			    {
			        // With a null interfaceName every interface is examined and the last one with
			        // an address wins; otherwise only names equal to it, ignoring case, are
			        // examined.
			        if ((interfaceName != null) && !intf.getName().equalsIgnoreCase(interfaceName))
			        	continue;
			        
			        byte[] mac = intf.getHardwareAddress();
			        // An examined interface without a hardware address clears any address found so
			        // far and stops the scan.
			        if (mac == null)
			        {
			        	macAddress = "";
			        	break;
			        }
			        
			        StringBuilder buf = new StringBuilder();
			        
			        for (byte aMac : mac)
			        {
			            // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A
			            // and 0xFF give "0A:FF:".
			            buf.append(String.format("%02X:", aMac));
			        }   
			        
			        // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; a zero-length
			        // address leaves an empty string.
			        if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
			        macAddress = buf.toString();
			    }
			} 
			catch (Exception ex) 
			{
				// Interface lookup failed; keep whatever was found so far.
			}
		}
		else
		{
			// Android 2.2 and lower implementation.
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null)
			{
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if (wifiInfo != null)
				{
					macAddress = wifiInfo.getMacAddress();
					// Null or empty from WifiInfo becomes "" to match the other branch.
					if (TextUtils.isEmpty(macAddress)) macAddress = "";
				}
			}
		}
		
		return macAddress;
	}
	
}
