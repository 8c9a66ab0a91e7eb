/*
 * Reports whether a file name ends in ".apk" in any letter case; the do-while runs once, so each
 * failed check breaks straight to returning false.
 */
package com.mirorix.vipre.utils;

public class ApkFileUtil {
	public static boolean isApkFileName(String fileName) {
		
		boolean result = false;
		do {

			if (fileName == null) {
				break;
			}

			int offset = fileName.length();
			// Needs at least four characters, so ".apk" alone still passes.
			if (offset <= 3) {
				break;
			}

			if (fileName.charAt(offset - 4) != '.') {
				break;
			}

			if (fileName.charAt(offset - 3) != 'a' && fileName.charAt(offset - 3) != 'A') {
				break;
			}

			if (fileName.charAt(offset - 2) != 'p' && fileName.charAt(offset - 2) != 'P') {
				break;
			}

			if (fileName.charAt(offset - 1) != 'k' && fileName.charAt(offset - 1) != 'K') {
				break;
			}
			
			result = true;
			break;

		} while (true);
		
		return result;
		
	}
}
