/*
 * Collects diagnostic context as ACRA custom data: a rolling record of lifecycle events, the
 * latest low-memory event, and JSON snapshots of the user, device and device configuration. Every
 * method gets the reporter through getErrorReporter, which returns null until ACRA has been
 * initialized, and skips its write in that case, so earlier calls do nothing. Lifecycle events are
 * still kept in the static lifeCycleStack, and each new event rewrites the whole LifeCycleStack
 * value, so the first event after initialization also publishes the earlier ones. The cursor
 * variants read the first row, build a provider object and hand it to the matching object variant.
 */
package com.mirorix.vipre.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class ErrorReportHelper
{
	/**
	 * Utility class to perform certain operations against ACRA
	 */
	
	
	// stack to hold the application lifecycle events
	private static final List<LifeCycleEntry> lifeCycleStack = new ArrayList<LifeCycleEntry>();
	
	
    /**
     * Returns null instead of throwing when ACRA.getErrorReporter raises IllegalStateException, so
     * every caller must null-check the result, as each method in this class does.
     */
    public static ErrorReporter getErrorReporter()
    {
        ErrorReporter errorReporter = null;
        try
        {
            // Is there a better way to make sure ACRA has been initialized?
            errorReporter = ACRA.getErrorReporter();
        }
        catch (IllegalStateException e)
        {
            // Swallow this exception
            // Will happen if ACRA was not initialized by this app
        }

        return errorReporter;
    }
    
	
	// Add life cycle events to the report and store as an ACRA report parameter
	private static void reportLifeCycleStack()
    {
        // Without a reporter nothing is written, but the list is left intact, so entries recorded
        // before ACRA starts are published by the next call.
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
        {
            StringBuilder life_cycles = new StringBuilder();
            // Walks the list from the end so the newest event comes first: with event A added
            // before B, B's line is written above A's, each line being timestamp, name and class
            // name without the package prefix.
            for (int x = (lifeCycleStack.size() - 1); x >= 0 ; x--)
            {
                LifeCycleEntry entry = lifeCycleStack.get(x);
                life_cycles.append(entry.timestamp + ": ");
                life_cycles.append(entry.name + " - ");
                life_cycles.append(entry.className + "\n");
            }
          
            // Replaces the previous value under this key on every call and wraps the whole
            // multi-line text in single quotes.
            errorReporter.putCustomData("LifeCycleStack", "'" + life_cycles.toString() + "'");
        }
    }
   
    
    // Adds a life cycle entry based on a name and context (activity, service, etc.)
    public static void addLifeCycleEvent(String name, Object context)
    {
        // Records the runtime class name of context, so context must be non-null.
        addLifeCycleEvent(name, context.getClass().getName());
    }
    
    
    // Adds a life cycle entry based on a name and a class name
    public static void addLifeCycleEvent(String name, String className)
    {
        // The timestamp is taken before trimming. The loop below drops entries from index 0 until
        // fewer than 20 remain, so after the add the list holds at most 20: the 21st event evicts
        // the oldest one.
        Date now = new Date();
        
        // Only keep 20 life cycle stack entries
        while( lifeCycleStack.size() >= 20)
            lifeCycleStack.remove(0);
        
        // Add the life cycle entry to the stack
        lifeCycleStack.add(new LifeCycleEntry(name, className, now));
        
        // Republishes the full list after every add, so the report always reflects the current
        // contents.
        reportLifeCycleStack();
    }
	
    // vipremobile_environment    
    public static void setEnvironment(String environment)
    {
        putCustomData("vipremobile_environment", environment);
    }
    
    
    /**
     * Does nothing when ACRA is not initialized.
     */
    public static void putCustomData(String key, String data)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
            errorReporter.putCustomData(key, data);
    }


    public static void removeCustomData(String key)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
            errorReporter.removeCustomData(key);
    }
	
	
    // Add a Low Memory Event to the ACRA Report
	public static void onLowMemory( Object object )
	{
	    ErrorReporter errorReporter = getErrorReporter();
	    if (errorReporter != null)
        {
    		// The entry only reuses LifeCycleEntry's timestamp format and package stripping. Its
    		// name is null and it is never added to lifeCycleStack. Each call overwrites the
    		// previous OnLowMemory value, so only the most recent event is kept.
    		LifeCycleEntry entry = new LifeCycleEntry( null, object.getClass().getName(), new Date() );
    		errorReporter.putCustomData("OnLowMemory", entry.timestamp + ": " + entry.className );
        }
	}

	   //-----------------------------------------------------------------

    // this function is for reporting user related
    // information as "user_detail"
    public static void reportUserCursor(Cursor cursor)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
        {
            // Only the first row is read, and the cursor is neither closed nor moved back here. A
            // null or empty cursor stores a placeholder text under user_detail instead of JSON.
            if (cursor != null && cursor.moveToFirst())
            {
                UserProvider user = UserProvider.populateFromCursor(cursor);
                reportUser(user);
            }
            else
            {
                errorReporter.putCustomData("user_detail", "NO Rows Found in Table");
            }
        }
    }


    public static void reportUser(ContentResolver contentResolver)
    {
        // Passes whatever UserProvider.getLocal returns straight on. reportUser dereferences it
        // only when a reporter exists.
        reportUser(UserProvider.getLocal(contentResolver));
    }


    public static void reportUser(UserProvider user)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
            errorReporter.putCustomData("user_detail", user.toJsonString());
    }


    public static boolean hasUserDetail()
    {
        // False both when ACRA is not initialized and when user_detail was never set. The
        // placeholder text from reportUserCursor counts as set.
        ErrorReporter errorReporter = getErrorReporter();
        return (errorReporter != null && errorReporter.getCustomData("user_detail") != null);
    }


    //-----------------------------------------------------------------

    // this function is for reporting device related
    // information as "device_detail"
    public static void reportDeviceCursor(Cursor cursor)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
        {
            // Same first-row rule as reportUserCursor, under the device_detail key.
            if (cursor != null && cursor.moveToFirst())
            {
                DeviceProvider device = DeviceProvider.populateFromCursor(cursor);
                reportDevice(device);
            }
            else
            {
                errorReporter.putCustomData("device_detail", "NO Rows Found in Table");
            }
        }
    }


    public static void reportDevice(ContentResolver contentResolver)
    {
        reportDevice(DeviceProvider.getFirst(contentResolver));
    }


    public static void reportDevice(DeviceProvider device)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
            errorReporter.putCustomData("device_detail", device.toJsonString());
    }


    public static boolean hasDeviceDetail()
    {
        ErrorReporter errorReporter = getErrorReporter();
        // False when ACRA is not initialized or device_detail was never stored. The placeholder
        // text counts as present.
        return (errorReporter != null && errorReporter.getCustomData("device_detail") != null);
    }


    //-----------------------------------------------------------------

    // this function is for reporting device configuration
    // information as "device_configuration"
    public static void reportDeviceConfigurationCursor(Cursor cursor)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
        {
            // Same first-row rule as the user and device variants, under the device_configuration
            // key.
            if (cursor != null && cursor.moveToFirst())
            {
                DeviceConfigurationProvider deviceConfiguration = DeviceConfigurationProvider.populateFromCursor(cursor);
                reportDeviceConfiguration(deviceConfiguration);
            }
            else
            {
                errorReporter.putCustomData("device_configuration", "NO Rows Found in Table");
            }
        }
    }


    public static void reportDeviceConfiguration(ContentResolver contentResolver)
    {
        reportDeviceConfiguration(DeviceConfigurationProvider.findFirst(contentResolver));
    }


    public static void reportDeviceConfiguration(DeviceConfigurationProvider deviceConfiguration)
    {
        ErrorReporter errorReporter = getErrorReporter();
        if (errorReporter != null)
            errorReporter.putCustomData("device_configuration", deviceConfiguration.toJsonString());
    }


    public static boolean hasDeviceConfigurationDetail()
    {
        ErrorReporter errorReporter = getErrorReporter();
        return (errorReporter != null && errorReporter.getCustomData("device_configuration") != null);
    }
}
