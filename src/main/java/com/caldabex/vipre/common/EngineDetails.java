/*
 * Holds the values that callers set about one engine check: version numbers, a block decision with
 * reason and message, malware and threat details, on/off category flags, two app lists, a digest
 * and error state. Instances come only from the two static factories, which fix the version number
 * and date, and the rest is filled by setters that each return this so calls can be chained.
 * setFrom copies most fields of another instance into this one, giving it its own copies of the
 * lists and digest. Getters for unset strings and lists return "" or an empty list in place of
 * null.
 */
package com.caldabex.vipre.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EngineDetails implements Serializable
{

    /**
     * Fixed so that previously serialized instances still deserialize; changing it makes reading
     * older data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -290498654906231182L;

    private String _engineVersion;
    /**
     * Raw list, null until first set or copied in; getAppWhiteList hides the null by returning an
     * empty list.
     */
    private List _appWhiteList;
    private List _passwordProtectAppList;
    private String _bDefsVersion;
    /**
     * Written only through setDigest, which stores a copy, but digest() hands back this array
     * itself, so changes a caller makes to it reach this object.
     */
    private byte[] _messageDigest;
    private boolean _isMalware;
    private boolean _shouldBlock;
    private boolean _bullyingState;
    private boolean _sextingState;
    private boolean _webBrowsingState;
    private boolean _textState;
    private boolean _phoneState;
    private boolean _emailState;
    private boolean _parentControl;
    private boolean _inWhitelist;
    private int _blockReason;
    private String _blockedMessage;
    private int _version;
    /**
     * Milliseconds since the epoch, turned into a Date by getVersionDate.
     */
    private long _dateInMillies;
    private boolean _listLoaded;
    private boolean _engineError;
    /**
     * Set by setException, which also turns on _engineError.
     */
    private Throwable _throwable;
    private int _mimeID;
    private int _apiVersion;
    private int _threatId;
    private String _threatName;
    private String _threatLevel;
    private String _threatType;
    /**
     * Bit set tested by isRiskFlagged and the three fixed-bit checks at the end of the class.
     */
    private short _threatRiskFlags;

    /**
     * Constructors are private, so the createEngineDetails factories are the only way to get an
     * instance.
     */
    private EngineDetails( int version, long dateLong )
    {
        _version = version;
        _dateInMillies = dateLong;
    }

    private EngineDetails( int version, String bdefsVersion, long dateLong )
    {
        _version = version;
        _bDefsVersion = bdefsVersion;
        _dateInMillies = dateLong;
    }

    public static EngineDetails createEngineDetails( int version, long dateLong )
    {
        return new EngineDetails( version, dateLong );
    }

    public static EngineDetails createEngineDetails( int version,
        String bdefsVersion,
        long dateLong )
    {
        return new EngineDetails( version, bdefsVersion, dateLong );
    }

    /**
     * Overwrites this object's fields with those of toCopy and returns this, not a new object.
     * When a list or the digest in toCopy is null, this object keeps whatever list or digest it
     * already had, since neither the checks below nor setDigest clear on null.
     */
    public EngineDetails setFrom( EngineDetails toCopy )
    {
        _shouldBlock = toCopy._shouldBlock;
        _isMalware = toCopy._isMalware;
        _version = toCopy._version;
        _engineVersion = toCopy._engineVersion;
        _bDefsVersion = toCopy._bDefsVersion;
        _dateInMillies = toCopy._dateInMillies;
        _listLoaded = toCopy._listLoaded;
        _throwable = toCopy._throwable;
        _blockReason = toCopy._blockReason;
        _blockedMessage = toCopy._blockedMessage;
        _sextingState = toCopy._sextingState;
        _bullyingState = toCopy._bullyingState;
        _inWhitelist = toCopy._inWhitelist;
        _parentControl = toCopy._parentControl;
        _phoneState = toCopy._phoneState;
        _textState = toCopy._textState;
        _emailState = toCopy._emailState;
        _webBrowsingState = toCopy._webBrowsingState;
        _mimeID = toCopy._mimeID;

        // New ArrayLists mean later changes to one object's list do not show in the other; the
        // elements themselves are shared.
        if ( toCopy._appWhiteList != null )
            _appWhiteList = new ArrayList( toCopy._appWhiteList );
        if ( toCopy._passwordProtectAppList != null )
            _passwordProtectAppList = new ArrayList( toCopy._passwordProtectAppList );

        _threatId = toCopy._threatId;
        _threatName = toCopy._threatName;
        _threatLevel = toCopy._threatLevel;
        _threatType = toCopy._threatType;
        _threatRiskFlags = toCopy._threatRiskFlags;

        // Goes through setDigest so the array is copied rather than shared.
        setDigest( toCopy._messageDigest );

        return this;
    }

    public String getEngineVersion( )
    {
        return _engineVersion;
    }

    public EngineDetails setEngineVersion( String engineVersion )
    {
        _engineVersion = engineVersion;
        return this;
    }

    public String getBDefsVersion( )
    {
        return _bDefsVersion;
    }

    public EngineDetails setBDefsVersion( String bdefsVersion )
    {
        _bDefsVersion = bdefsVersion;
        return this;
    }

    public List getAppWhiteList( )
    {
        // When unset, the shared immutable Collections.EMPTY_LIST is returned, so adding to it
        // throws UnsupportedOperationException; when set, the live internal list is returned.
        return _appWhiteList == null ? Collections.EMPTY_LIST : _appWhiteList;
    }

    public List getPasswordProtectAppList( )
    {
        return _passwordProtectAppList == null ? Collections.EMPTY_LIST : _passwordProtectAppList;
    }

    /**
     * Reuses the existing list, clearing it and then adding every element, so a list earlier
     * returned by getAppWhiteList shows the new contents. A null argument throws
     * NullPointerException from addAll after the clear. Passing the list this object already holds
     * leaves it empty, because clear runs first.
     */
    public EngineDetails setAppWhiteList( List appWhiteList )
    {
        if ( _appWhiteList == null )
            _appWhiteList = new ArrayList( );
        else
            _appWhiteList.clear( );
        _appWhiteList.addAll( appWhiteList );
        return this;
    }

    /**
     * Same clear-then-addAll rules as setAppWhiteList, applied to the protected app list.
     */
    public EngineDetails setPasswordProtectAppList( List protectedAppList )
    {
        if ( _passwordProtectAppList == null )
            _passwordProtectAppList = new ArrayList( );
        else
            _passwordProtectAppList.clear( );
        _passwordProtectAppList.addAll( protectedAppList );
        return this;
    }

    public boolean parentControl( )
    {
        return _parentControl;
    }

    /**
     * Overloaded: with an argument it sets the flag and returns this for chaining, and without one
     * it reads the flag.
     */
    public EngineDetails inWhitelist( boolean inWhitelist )
    {
        _inWhitelist = inWhitelist;

        return this;
    }

    public boolean inWhitelist( )
    {
        return _inWhitelist;
    }

    public EngineDetails setSextingState( boolean state )
    {
        _sextingState = state;

        return this;
    }

    public EngineDetails setBullyState( boolean state )
    {
        _bullyingState = state;

        return this;
    }

    public EngineDetails setEmailState( boolean state )
    {
        _emailState = state;

        return this;
    }

    public EngineDetails setTextingState( boolean state )
    {
        _textState = state;

        return this;
    }

    public EngineDetails setWebBrowsingState( boolean state )
    {
        _webBrowsingState = state;

        return this;
    }

    public EngineDetails setPhoneState( boolean state )
    {
        _phoneState = state;

        return this;
    }


    public boolean shouldBlock( )
    {
        return _shouldBlock;
    }

    public EngineDetails setShouldBlock( boolean shouldBlock )
    {
        _shouldBlock = shouldBlock;
        return this;
    }

    public EngineDetails setBlockReason( int blockReason )
    {
        _blockReason = blockReason;

        return this;
    }

    public EngineDetails setBlockedMessage( String blockedMessage )
    {
        _blockedMessage = blockedMessage;

        return this;
    }

    public boolean bullyState( )
    {
        return _bullyingState;
    }

    public boolean sextingState( )
    {
        return _sextingState;
    }

    public boolean webBrowsingState( )
    {
        return _webBrowsingState;
    }

    public boolean textingState( )
    {
        return _textState;
    }

    public boolean phoneState( )
    {
        return _phoneState;
    }

    public boolean emailState( )
    {
        return _emailState;
    }

    public String getBlockedMessage( )
    {
        // Returns "" when no message was set, so callers never get null.
        return _blockedMessage == null ? "" : _blockedMessage;
    }

    /**
     * A null digest leaves any stored digest in place; a non-null one is copied, so later changes
     * to the caller's array do not reach this object.
     */
    public EngineDetails setDigest( byte[] digest )
    {
        if ( digest != null )
        {
            _messageDigest = new byte[digest.length];
            System.arraycopy( digest, 0, _messageDigest, 0, _messageDigest.length );
        }

        return this;
    }

    public byte[] digest( )
    {
        return _messageDigest;
    }

    public int getBlockReason( )
    {
        return _blockReason;
    }

    public EngineDetails setIsMalware( boolean isMalware )
    {
        _isMalware = isMalware;
        return this;
    }

    public EngineDetails setIsEngineError( boolean isEngineError )
    {
        _engineError = isEngineError;
        return this;
    }

    public boolean isEngineError( )
    {
        return _engineError;
    }

    public Throwable getError( )
    {
        return _throwable;
    }

    /**
     * Also marks the object as an engine error, even when throwable is null.
     */
    public EngineDetails setException( Throwable throwable )
    {
        _throwable = throwable;
        _engineError = true;
        return this;
    }

    public boolean isMalware( )
    {
        return _isMalware;
    }

    public Date getVersionDate( )
    {
        // Builds a new Date on each call, so callers may change it without affecting this object.
        return new Date( _dateInMillies );
    }

    public int getVersion( )
    {
        return _version;
    }

    public EngineDetails setListLoaded( boolean listLoaded )
    {
        _listLoaded = listLoaded;
        return this;
    }

    public boolean isListLoaded( )
    {
        return _listLoaded;
    }

    public EngineDetails setParentControl( boolean parentControl )
    {
        _parentControl = parentControl;
        return this;
    }

    public EngineDetails setMimeID( int mimeID )
    {
        _mimeID = mimeID;
        return this;
    }

    public int getMimeID( )
    {
        return _mimeID;
    }

    public EngineDetails setApiVersion( int apiVersion )
    {
        _apiVersion = apiVersion;
        return this;
    }

    public int getApiVersion( )
    {
        return _apiVersion;
    }

    public EngineDetails setThreatId( int threatId )
    {
        _threatId = threatId;
        return this;
    }

    public int threatId( )
    {
        return _threatId;
    }

    public EngineDetails setThreatName( String threatName )
    {
        _threatName = threatName;
        return this;
    }

    public String threatName( )
    {
        return _threatName == null ? "" : _threatName;
    }

    public EngineDetails setThreatLevel( String threatLevel )
    {
        _threatLevel = threatLevel;
        return this;
    }

    public String threatLevel( )
    {
        return _threatLevel == null ? "" : _threatLevel;
    }

    public EngineDetails setThreatType( String threatType )
    {
        _threatType = threatType;
        return this;
    }

    public String threatType( )
    {
        return _threatType == null ? "" : _threatType;
    }

    public EngineDetails setThreatRiskFlags( short threatRiskFlags )
    {
        _threatRiskFlags = threatRiskFlags;
        return this;
    }

    public short threatRiskFlags( )
    {
        return _threatRiskFlags;
    }

    /**
     * ANDs the stored flags with the mask and tests for a positive result. With flags 6 (bits 2
     * and 4 set), a mask of 2 gives 2 and returns true, while a mask of 1 gives 0 and returns
     * false. A mask with several bits returns true if any one of them is set.
     */
    public boolean isRiskFlagged( short flag )
    {
        return ( _threatRiskFlags & flag ) > 0;
    }

    /**
     * Tests bit value 1; the next two methods test bit values 2 and 4 in the same way.
     */
    public boolean isPrivacyRisk( )
    {
        return ( _threatRiskFlags & 1 ) > 0;
    }

    public boolean isPornoRisk( )
    {
        return ( _threatRiskFlags & 2 ) > 0;
    }

    public boolean isViolent( )
    {
        return ( _threatRiskFlags & 4 ) > 0;
    }

}
