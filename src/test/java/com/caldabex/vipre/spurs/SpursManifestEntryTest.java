/*
 * Checks that parseManifest turns each SpursPackage element into one entry, whatever the root
 * element is called. Version strings become numbers by dropping the dots, so "1.2.3" gives 123,
 * and a missing or non-numeric value gives 0. The incremental flag is true for "1" but false for
 * "true", and a nested SpursPackageType element adds no entry of its own.
 */
package com.caldabex.vipre.spurs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpursManifestEntryTest {

    @Test
    public void parsesPackagesWithTheirTypeAttributes() {
        List entries = SpursManifestEntry.parseManifest("<SpursManifest>"
                + "<SpursPackage URL=\"http://h/a\" MD5=\"ab\" PackageVersion=\"1.2.3\" MinVersion=\"1.2.2\" IsIncrementalPackage=\"1\">"
                + "<SpursPackageType Name=\"patch\"/></SpursPackage>"
                + "<SpursPackage URL=\"http://h/b\" PackageVersion=\"x\" IsIncrementalPackage=\"true\"/>"
                + "</SpursManifest>");

        assertEquals(2, entries.size());
        SpursManifestEntry first = (SpursManifestEntry) entries.get(0);
        assertEquals("http://h/a", first.getUrl());
        assertEquals("ab", first.getMd5());
        assertEquals(123, first.getPackageVersion());
        assertEquals(122, first.getMinVersion());
        assertTrue(first.isIncrementalPackage());

        SpursManifestEntry second = (SpursManifestEntry) entries.get(1);
        assertEquals(0, second.getPackageVersion());
        assertEquals(0, second.getMinVersion());
        assertFalse(second.isIncrementalPackage());
    }

    @Test
    public void brokenManifestKeepsEntriesReadBeforeTheError() {
        // The text ends inside an unfinished tag; the entry parsed before the error is kept rather
        // than the whole list being dropped.
        List entries = SpursManifestEntry.parseManifest("<M><SpursPackage PackageVersion=\"2\"/><broken");
        assertEquals(1, entries.size());
        assertEquals(2, ((SpursManifestEntry) entries.get(0)).getPackageVersion());
    }
}
