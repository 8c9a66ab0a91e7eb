package com.mirorix.vipre.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Snapshot of one lifecycle event with its time already formatted for the ACRA report.
 */
class LifeCycleEntry
{
	/**
	 * This is a utility class used by the ErrorReportHelper to log ACRA errors 
	 */
	
    public String timestamp; // The date and time of the lifecycle entry
    public String className; // The class that represents the lifecycle entry
    public String name;      // Optional string that gives the lifecycle entry a name
    
    // Constructor
    public LifeCycleEntry( String name, String className, Date timestamp ) {
        this.name = name;
        
        // Strip out the package qualifier from the class name
        this.className = className.replace("com.mirorix.vipre", "");
        // Formatted in the device's default time zone, with milliseconds.
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format( timestamp );
        
    }
}
