/*
 * Parses and compares dotted major.minor.patch version strings that may carry a free-form suffix.
 * parse checks the text with a regex and builds the immutable value. compareTo ranks two values by
 * their first differing number and ignores the suffix. getVersionNumber prints only the numeric
 * part.
 */
package com.mirorix.vipre.utils;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionNumber
{
    //=================================================================


    static private final Pattern versionPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(.*)");


    private final int major;
    private final int minor;
    private final int patch;
    private final String suffix;


    //=================================================================


    public VersionNumber(int major, int minor, int patch, String suffix)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.suffix = suffix;
    }


    static public VersionNumber parse(String text) throws ParseException
    {
        // matches() requires the whole text to fit: three digit runs separated by dots, then any
        // suffix. "2.10.3-beta" gives 2, 10, 3 and "-beta", while "2.10" throws ParseException
        // with offset 0.
        final Matcher matcher = versionPattern.matcher(text);
        if (!matcher.matches())
            throw new ParseException("incorrectly formatted version number: " + text, 0);

        // A digit run too large for int makes Integer.parseInt throw NumberFormatException, not
        // ParseException.
        final int major = Integer.parseInt(matcher.group(1));
        final int minor = Integer.parseInt(matcher.group(2));
        final int patch = Integer.parseInt(matcher.group(3));
        final String suffix = matcher.group(4);

        return new VersionNumber(major, minor, patch, suffix);
    }


    public int compareTo(VersionNumber rhs)
    {
        // The magnitude shows which part differs: ±3 for major, ±2 for minor, ±1 for patch. All
        // three equal gives 0 even when the suffixes differ. For example, 1.4.0 compared with
        // 1.3.9 gives 2.
        int compareTo = 0;

        if (major < rhs.major)
            compareTo = -3;
        else if (major > rhs.major)
            compareTo = 3;
        else if( minor < rhs.minor)
            compareTo = -2;
        else if( minor > rhs.minor)
            compareTo = 2;
        else if( patch < rhs.patch)
            compareTo = -1;
        else if( patch > rhs.patch)
            compareTo = 1;

        return compareTo;
    }


    public String getVersionNumber()
    {
        StringBuilder sb = new StringBuilder();

        // The suffix is left out, so 2.10.3-beta prints as 2.10.3.
        sb.append(major).append('.').append(minor).append('.').append(patch);

        return sb.toString();
    }
}
