/*
 * Robolectric test of the state left after application start-up. It checks that the Application
 * from the manifest is the singleton, that database.db exists at version 24 with region and
 * language rows seeded, that the asset lists loaded, and that the first-run preferences were
 * stored.
 */
package com.sellalix.tvstreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up: the Application from the manifest loads the asset lists, creates database.db at schema
 * 24 with regions and languages seeded from the raw resources, and stores the first-run defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithSeededDatabase() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof TVStreamsApplication);
        TVStreamsApplication app = (TVStreamsApplication) application;
        assertSame(app, TVStreamsApplication.instance);

        assertTrue(app.getDatabasePath("database.db").exists());
        // getWritableDb opens the same database the app created, and the queries read seeded rows
        // by their ISO codes.
        SQLiteDatabase db = app.getDatabase().getWritableDb();
        assertEquals(24, db.getVersion());
        try (Cursor cursor = db.rawQuery("SELECT region_name, region_parent FROM regions WHERE region_iso_2='DE'", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Germany", cursor.getString(0));
            assertEquals(150, cursor.getLong(1));
        }
        try (Cursor cursor = db.rawQuery("SELECT language_native_name FROM languages WHERE language_iso_2='de'", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Deutsch", cursor.getString(0));
        }

        assertFalse(app.languages.isEmpty());
        // Language entries are pairs whose second item is the code, so this also checks the order
        // of the list: German must sit at index 1.
        assertEquals("de", app.languages.get(1).second);
        assertEquals(276, app.countries.get(0).code);
        assertEquals(2, app.regions.size());

        assertEquals(510, app.appPrefs.getInt("prefAppVersionCode", 0));
        // The default passed here is true, so the assertion holds only if start-up explicitly
        // stored false.
        assertFalse(app.userPrefs.getBoolean("prefEpgUserReset", true));
    }
}
