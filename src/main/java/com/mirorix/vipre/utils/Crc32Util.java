/*
 * Computes a file's CRC-32 by reading it in 256-byte chunks; a null or empty path, a missing,
 * non-regular or unreadable file, or any open or read error yields 0.
 */
package com.mirorix.vipre.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Crc32Util {

	public static long computeCrc32(String filePath) {
		File file;
		InputStream fis;
		byte[] buffer = new byte[256];
		int nread;
		CRC32 crc = new CRC32();

		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
			if (file.exists() && file.isFile() && file.canRead()) {

				try {
					fis = new FileInputStream(file);

					while (true) {
						try {
							if ((nread = fis.read(buffer)) == -1)
								break;
							crc.update(buffer, 0, nread);
						} catch (IOException e) {
							// Resetting discards the partial checksum, so a read error reports 0
							// rather than a value for part of the file.
							crc.reset();
							break;
						}
					}
					// Reached after both end of file and a read error, so the stream is closed in
					// either case.
					fis.close();
				} catch (FileNotFoundException e1) {
					crc.reset();
				} catch (IOException e1) {
					crc.reset();
				}
			}
		}
		return crc.getValue();

	}

}
