/*
 * Turns a manifest XML string into a list of entries, one for each SpursPackage element, in
 * document order. Each entry keeps that element's attributes in a map, and merges in the
 * attributes of each SpursPackageType element that follows it. Accessors read fixed attribute keys
 * and turn dotted version strings into integers. Entries sort by that package version, while
 * equality compares the whole attribute map.
 */
package com.caldabex.vipre.spurs;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Represents a single SpursPackage element in the manifest xml.
 * Holds the values of some of the lower elements' properties for easier access.
 */
public class SpursManifestEntry implements Comparable
{

    /**
     * Maps attribute name to value. A later put with the same name replaces the earlier value, so
     * a SpursPackageType attribute overrides a SpursPackage attribute of the same name.
     */
    private HashMap attributes = new HashMap();

    private SpursManifestEntry( XmlPullParser parser )
    {
        this.readAttributes( parser );
    }

    /**
     * Must be called while the parser is on a START_TAG; on any other event getAttributeCount
     * returns -1 and nothing is added.
     */
    private SpursManifestEntry readAttributes( XmlPullParser parser )
    {
        for ( int ctrAttributes = 0, maxAttribs = parser.getAttributeCount(); ctrAttributes < maxAttribs; ++ctrAttributes )
        {
            String attrName = parser.getAttributeName( ctrAttributes );
            String attrValue = parser.getAttributeValue( ctrAttributes );
            this.attributes.put( attrName, attrValue );
        }

        return this;
    }

    /**
     * Package-private hook that parseManifest uses to merge a child tag's attributes into an
     * existing entry.
     */
    SpursManifestEntry parseAttributes( XmlPullParser parser )
    {
        return this.readAttributes( parser );
    }

    /**
     * True only for the exact string "1"; values such as "true" or "01" give false.
     */
    public boolean isIncrementalPackage( )
    {
        Object tmp = this.attributes.get( "IsIncrementalPackage" );
        if ( tmp == null || TextUtils.isEmpty( (CharSequence) tmp ) )
            return false;
        return "1".equals( tmp );
    }

    /**
     * Removes the dots and parses what is left: "1.2.3" becomes 123 and "2.0" becomes 20. A
     * missing, empty, non-numeric or out-of-range value gives 0.
     */
    public int getPackageVersion( )
    {
        Object tmp = this.attributes.get( "PackageVersion" );
        if ( tmp == null || TextUtils.isEmpty( (CharSequence) tmp ) )
            return 0;

        tmp = ( (String) tmp ).replace( ".", "" );

        try
        {
            return Integer.parseInt( (String) tmp );
        }
        catch ( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Returns null when the attribute is absent; getMd5 behaves the same way.
     */
    public String getUrl( )
    {
        return (String) this.attributes.get( "URL" );
    }

    public String getMd5( )
    {
        return (String) this.attributes.get( "MD5" );
    }

    /**
     * Same dot-removal parse as getPackageVersion, with 0 for a missing or unparsable value.
     */
    public int getMinVersion( )
    {
        Object tmp = this.attributes.get( "MinVersion" );
        if ( tmp == null || TextUtils.isEmpty( (CharSequence) tmp ) )
            return 0;

        tmp = ( (String) tmp ).replace( ".", "" );

        try
        {
            return Integer.parseInt( (String) tmp );
        }
        catch ( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Compares every stored attribute, including merged child attributes. So two entries whose
     * versions compareTo treats as equal can still be unequal here.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass( ) != o.getClass( ) ) return false;

        SpursManifestEntry that = (SpursManifestEntry) o;

        return !( attributes != null ? !attributes.equals( that.attributes )
            : that.attributes != null );

    }

    @Override
    public int hashCode( )
    {
        return attributes != null ? attributes.hashCode( ) : 0;
    }

    /**
     * manifest must be non-null, since StringReader throws NullPointerException on null and that
     * exception is not caught here.
     */
    public static List parseManifest( String manifest )
    {
        List results = new ArrayList( );

        try
        {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance( );
            // With namespace processing on, getName returns the local name without any prefix, so
            // prefixed tags still match the names checked below.
            pullParserFactory.setNamespaceAware( true );
            XmlPullParser parser = pullParserFactory.newPullParser( );
            parser.setInput( new StringReader( manifest ) );

            // Last package seen, so that its SpursPackageType child can add its attributes
            SpursManifestEntry me = null;
            // Walks every parser event up to END_DOCUMENT, but only START_TAG events are acted on.
            for ( int eventType =
                parser.getEventType( ); eventType != XmlPullParser.END_DOCUMENT; eventType =
                parser.next( ) )
            {
                switch ( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName( );
                        if ( "SpursPackage".equals( tagName ) )
                        {
                            me = new SpursManifestEntry( parser );
                            results.add( me );
                        }
                        // A SpursPackageType that comes before any SpursPackage is ignored.
                        // Otherwise its attributes go to the most recently started package,
                        // whatever the nesting.
                        if ( "SpursPackageType".equals( tagName ) && me != null )
                        {
                            me.parseAttributes( parser );
                        }
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            // On a parse error the entries collected so far are still returned, so the list may be
            // partial.
            Log.e( "com.caldabex.vipre.spurs.SpursManifestEntry", "error parsing manifest", e );
        }
        catch ( IOException e )
        {
            Log.e( "com.caldabex.vipre.spurs.SpursManifestEntry", "error parsing manifest", e );
        }
        return results;
    }

    /**
     * Returns -1, 0 or 1 from the integer package versions; for example, 123 against 20 gives 1. A
     * null argument throws NullPointerException.
     */
    public int compareVersions( SpursManifestEntry o )
    {
        int thisVersion = this.getPackageVersion( );
        int thatVersion = o.getPackageVersion( );

        if ( thisVersion < thatVersion )
            return -1;
        if ( thisVersion > thatVersion )
            return 1;
        return 0;

    }

    /**
     * Casts its argument, so comparing with anything other than a SpursManifestEntry throws
     * ClassCastException; sorting with this order puts the lowest package version first.
     */
    @Override
    public int compareTo( Object o )
    {
        return compareVersions( (SpursManifestEntry) o );
    }
}
