/*
 * Runs each facade, in list order, inside one transaction, comparing getVersion with the version
 * stored under its simple class name. An equal version is skipped. A known older or newer version
 * first drops the facade's tables. Then its create statements run and the version is stored. If
 * any statement throws, the transaction ends without setTransactionSuccessful and nothing is kept.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.List;

/**
 * Keeps the facades' tables in the provider's database: creates them with the database and, on
 * an upgrade, creates the tables of a facade the database doesn't know yet and rebuilds those whose
 * schema version changed. Each facade's version is kept in the table "facadeVersions".
 */
public class VersioningContentProviderManager {

    private static final String TABLE = "facadeVersions";

    private static VersioningContentProviderManager instance;

    private VersioningContentProviderManager() {
    }

    /**
     * The context is not used here.
     */
    public static synchronized VersioningContentProviderManager getInstance(Context context) {
        if (instance == null) {
            instance = new VersioningContentProviderManager();
        }
        return instance;
    }

    /**
     * Creation works as an upgrade from nothing: no facade has a stored version, so every table is
     * created.
     */
    public void onCreate(SQLiteDatabase db, List<ContentProviderFacade> facades) {
        onUpgrade(db, facades);
    }

    public void onUpgrade(SQLiteDatabase db, List<ContentProviderFacade> facades) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (name TEXT PRIMARY KEY, version INTEGER NOT NULL)");
            for (ContentProviderFacade facade : facades) {
                // Keyed by simple class name, so a renamed facade counts as new. Its tables are
                // created without a drop, and IF NOT EXISTS leaves old ones as they are.
                String name = facade.getClass().getSimpleName();
                int stored = getStoredVersion(db, name);
                if (stored == facade.getVersion()) {
                    continue;
                }
                // Stored 0 means never created, so nothing is dropped. With stored 1 and current
                // 2, the tables are dropped, created again, and 2 is stored.
                if (stored > 0) {
                    for (String table : facade.getTables()) {
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                }
                for (String statement : facade.getCreateStatements()) {
                    db.execSQL(statement);
                }
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("version", facade.getVersion());
                db.replace(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private int getStoredVersion(SQLiteDatabase db, String name) {
        Cursor cursor = db.query(TABLE, new String[] { "version" }, "name = ?", new String[] { name }, null, null, null);
        try {
            // A facade with no row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
