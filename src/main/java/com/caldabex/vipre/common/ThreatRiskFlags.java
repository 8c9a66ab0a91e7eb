package com.caldabex.vipre.common;

/**
 * Flag indicator enumeration for threat flags
 */
public class ThreatRiskFlags
{
	/** Indicates no specific flag */
	public static final short UNKNOWN        = 0x0;
	/** Indicates the application is a privacy concern */
	public static final short PRIVACY        = 0x1;
	/** Indicates the application has pornographic content */
	public static final short PORNOGRAPHY    = 0x2;
	/** Indicates the application has violent content */
	public static final short VIOLENT        = 0x4;
	/** Reserved flag bit 4 */
	public static final short RSVD4          = 0x8;
	/** Reserved flag bit 5 */
	public static final short RSVD5          = 0x10;
	/** Reserved flag bit 6 */
	public static final short RSVD6          = 0x20;
	/** Reserved flag bit 7 */
	public static final short RSVD7          = 0x40;
	/** Reserved flag bit 8 */
	public static final short RSVD8          = 0x80;
	/** Reserved flag bit 9 */
	public static final short RSVD9          = 0x100;
	/** Reserved flag bit 10 */
	public static final short RSVD10         = 0x200;
	/** Reserved flag bit 11 */
	public static final short RSVD11         = 0x400;
	/** Reserved flag bit 12 */
	public static final short RSVD12         = 0x800;
	/** Reserved flag bit 13 */
	public static final short RSVD13         = 0x1000;
	/** Reserved flag bit 14 */
	public static final short RSVD14         = 0x2000;
	/** Reserved flag bit 15 */
	public static final short RSVD15         = 0x4000;
	/** Reserved flag bit 16 */
	public static final short RSVD16         = (short)0x8000;
}
