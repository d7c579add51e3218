/*
 * A small stand-in replacement for LitePal (org.litepal), written for this project because LitePal
 * is not served here. It is not LitePal's code: it keeps only what the app calls, over Android's
 * own SQLite. This class holds the application context and the one database that every
 * org.litepal.crud.DataSupport call uses.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class LitePal {

    /** Name of the database file in the app's database folder. */
    public static final String DB_NAME = "s23plus.db";

    private static final int DB_VERSION = 1;

    private static final Object LOCK = new Object();

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    /** Tables already created in the current database, by table name. */
    private static final Set<String> sCreatedTables = new HashSet<>();

    private LitePal() {
    }

    /**
     * Must be called once with the application (for example from Application.onCreate) before any
     * DataSupport call. A call with another application (a new process, or a new test) closes the
     * database of the old one and opens the new one's.
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            if (app == sContext) {
                return;
            }
            if (sHelper != null) {
                sHelper.close();
            }
            sContext = app;
            sHelper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are made on first use, one per entity class.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sCreatedTables.clear();
        }
    }

    /** The database every DataSupport call reads and writes. */
    public static SQLiteDatabase getDatabase() {
        synchronized (LOCK) {
            if (sHelper == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            return sHelper.getWritableDatabase();
        }
    }

    /** Whether ensureTable has already run for this table in the current database. */
    public static boolean hasTable(String tableName) {
        synchronized (LOCK) {
            return sCreatedTables.contains(tableName);
        }
    }

    /**
     * Runs the given CREATE TABLE IF NOT EXISTS statement once per table and database. Used by
     * DataSupport; not part of LitePal's own API.
     */
    public static void ensureTable(String tableName, String createSql) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            if (!sCreatedTables.contains(tableName)) {
                db.execSQL(createSql);
                sCreatedTables.add(tableName);
            }
        }
    }
}
