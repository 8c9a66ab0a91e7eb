/*
 * Holds the descriptive data for one threat, keyed by an id that is fixed at construction; setters
 * fill in the other fields afterwards, and threatName combines three of them into a dotted name.
 */
package com.caldabex.vipre.common;

public class ThreatData
{
	private int _threatId = 0;

	private String _typeName;
	private String _categoryName;
	private String _platformName;
	private String _familyName;
	private String _levelName;
	/**
	 * Defaults to 0, which equals ThreatRiskFlags.UNKNOWN.
	 */
	private short _riskFlags;

	/**
	 * By definition we require the threat-id
	 */
	public ThreatData(int threatId)
	{
		_threatId = threatId;
	}

	public void setTypeName(String value)
	{
		_typeName = value;
	}

	public void setCategoryName(String value)
	{
		_categoryName = value;
	}

	public void setLevelName(String value)
	{
		_levelName = value;
	}

	public void setPlatformName(String value)
	{
		_platformName = value;
	}

	public void setRiskFlags(short value)
	{
		_riskFlags = value;
	}

	public void setFamilyName(String value)
	{
		_familyName = value;
	}

	public int threatId()
	{
		return _threatId;
	}

	public String threatName()
	{
		// Fields that were never set show up as the text "null"; for example, category "A" and
		// platform "B" with no family set give "A.B.null".
		return _categoryName + "." + _platformName + "." + _familyName;
	}

	public String threatType()
	{
		return _typeName;
	}

	public String threatLevel()
	{
		return _levelName;
	}

	public short threatRiskFlags()
	{
		return _riskFlags;
	}

}
