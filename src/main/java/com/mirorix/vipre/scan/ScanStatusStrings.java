/*
 * Turns numeric scan status codes and engine progress types into constant-style names for log
 * messages. Each method is a switch that returns a fixed string, or a generic unknown label for
 * any unmapped value.
 */
package com.mirorix.vipre.scan;

public class ScanStatusStrings {
	/**
	 * Covers status codes 1 to 8 only; the numbers overlap with progress types but mean different
	 * things, e.g. 3 here is SCAN_NOT_IN_PROGRESS while progress type 3 is SCAN_CANCELLED.
	 */
	public static String getStatusName(final int statusCode) {
		String s;
		switch (statusCode) {
		case 1: s = "SCAN_STARTED"; break;
		case 2: s = "SCAN_IN_PROGRESS"; break;
		case 3: s = "SCAN_NOT_IN_PROGRESS"; break;
		case 4: s = "SCAN_CANCELLED"; break;
		case 5: s = "ENGINE_SETUP_ERROR"; break;
		case 6: s = "UPDATE_DEFS_STARTED"; break;
		case 7: s = "UPDATE_DEFS_IN_PROGRESS"; break;
		case 8: s = "RESULT_SCAN_FILE_DOES_NOT_EXIST"; break;
		default: s = "Unknown Status"; break;
		}

		return s;
	}
	
	/**
	 * Covers progress types 1 to 18 except 9; 9 and -1, the value given for a missing broadcast
	 * extra, both yield the unknown label.
	 */
	public static String getProgressTypeName(final int progressType) {
		String s;
		switch (progressType) {
			case 1: s = "SCAN_STARTED"; break;
			case 2: s = "SCAN_COMPLETED"; break;
			case 3: s = "SCAN_CANCELLED"; break;
			case 4: s = "SCAN_PROGRESS"; break;
			case 5: s = "MALWARE_DETECTED"; break;
			case 6: s = "PROGRESS_TYPE_SCANSERVICE_SHUTDOWN"; break;
			case 7: s = "PROGRESS_TYPE_SCAN_STARTING"; break;
			case 8: s = "PROGRESS_TYPE_SCAN_CANCELING"; break;
			case 10: s = "INSTALLING_ENGINE"; break;
			case 11: s = "ENGINE_STARTED"; break;
			case 13: s = "ENGINE_STOPPED"; break;
			case 12: s = "ENGINE_INIT_FAILED"; break;
			case 14: s = "DOWNLOADING_DEFS"; break;
			case 15: s = "DEFS_DOWNLOADED"; break;
			case 16: s = "DEFS_DOWNLOAD_FAILED"; break;
			case 17: s = "DEFS_DOWNLOAD_INIT_FAILED"; break;
			case 18: s = "DEFS_DOWNLOAD_TIMEOUT"; break;
			default: s = "Unknown Progress Type"; break;
		}
		
		return s;
	}
}
