/*
 * Creates a Host for the application and reads every table name from sqlite_master through
 * DatabaseHelper's database. For each name in the db_names array, it instantiates
 * com.mirorix.vipre plus that name as a DbBase and checks that its table name is among those
 * tables.
 */
package com.mirorix.vipre.db;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.business.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: a table for every model class of db_names on first use. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void firstUseCreatesTheTableOfEveryDbName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Constructing Host is the first use of the database in this test, which the header says
        // creates the tables.
        new Host(app);
        Set<String> tables = new HashSet<String>();
        try (Cursor c = DatabaseHelper.getInstance(app).getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String name : app.getResources().getStringArray(R.array.db_names)) {
            // Each db_names entry must name a class under com.mirorix.vipre that has a public
            // no-argument constructor; otherwise Class.forName or newInstance throws and the test
            // fails.
            String table = ((DbBase) Class.forName("com.mirorix.vipre." + name).newInstance()).getTableName();
            assertTrue(name + ": " + table, tables.contains(table));
        }
    }
}
