package com.caldabex.vipre.common;

/**
 * Identifiers for the mime types known to the engine
 */
public final class VipreMimeTypeIds
{
	/*
	 * Mime type that could not be identified
	 */
	public static final int MIME_UNKNOWN = -1;
	
	/*
	 * Mime type specific to apk packages
	 */
	public static final int MIME_APK     = 1000 * 10 + 1;
    
	/*
	 * Mime type specific to png images
	 */
	public static final int MIME_PNG     = 1000 * 10 + 2;

	/*
	 * Mime type specific to ELF files
	 */
	public static final int MIME_ELF     = 1000 * 10 + 3;

    /*
     * Mime type specific to ZIP containers
     */
	public static final int MIME_ZIP     = 1000 * 10 + 4;

	/*
	 * Mime type specific to EICAR test plain text
	 */
	public static final int MIME_EICAR   = 1000 * 10 + 5;
	
	/*
	 * Mime type specific to dex code
	 */
	public static final int MIME_DEX = 1657;
}
