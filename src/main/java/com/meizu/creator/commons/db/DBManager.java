/*
 * Keeps one app-wide SQLite helper for a single table that maps each app id to its stored data
 * text, and reads that text back by id.
 */
package com.meizu.creator.commons.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The creator's database of mini-app data (the JSON of each app, by app id).
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "creator.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_APP = "app_data";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * helper.
     */
    private static volatile DBManager sInstance;

    private DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DBManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DBManager.class) {
                if (sInstance == null) {
                    // Holds the application context, not the caller's, so the singleton keeps no
                    // activity alive; later calls ignore their context argument.
                    sInstance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows at most one row per app id.
        db.execSQL("CREATE TABLE " + TABLE_APP + " (appid TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored JSON of the app, or null when there is none.
     */
    public String getAppDataById(String appId) {
        Cursor cursor = getReadableDatabase().query(TABLE_APP, new String[]{"data"}, "appid = ?",
                new String[]{appId}, null, null, null);
        try {
            // No matching row gives null, and the finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
