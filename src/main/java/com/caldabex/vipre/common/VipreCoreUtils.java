package com.caldabex.vipre.common;

import java.util.Calendar;

public class VipreCoreUtils
{
	/**
	 * Converts the hour and minute of a calendar to time in seconds
	 * 
	 * @param calendar
	 *            A Calendar instance
	 * @return seconds
	 */
	public static int getTimeInSeconds(Calendar calendar)
	{
		int seconds = 0;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Seconds are dropped, so 13:45:59 gives 13*3600 + 45*60 = 49500.
		seconds = hour * 3600 + minute * 60;
		return seconds;
	}

	/**
	 * Converts HH:MM value to time in seconds
	 * 
	 * @param hourMinute
	 *            Hour and minute string in format HH:MM
	 * @return seconds
	 */
	public static int getTimeInSeconds(String hourMinute)
	{
		int seconds = 0;
		// The text must contain a colon with digits on both sides; "7:05" gives 25500, and a
		// malformed value throws.
		String[] splitString = hourMinute.split(":");
		int hours = Integer.parseInt(splitString[0]) * 3600;
		int minutes = Integer.parseInt(splitString[1]) * 60;
		seconds = hours + minutes;
		return seconds;
	}
}
