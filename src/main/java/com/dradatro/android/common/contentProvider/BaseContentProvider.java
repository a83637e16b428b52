/*
 * Generic SQLite content provider that routes each operation to the first facade whose matchesUri
 * returns a non-negative index; the facade shapes the statement, getTable(index) supplies the
 * table, and the provider runs it on the database from getDbHelper. Facades, the URI matcher and
 * the transaction URI are static and set up in onCreate from the authority. Queries also accept
 * raw SQL, marked by the first selection argument, and a transaction URI whose first selection
 * argument begins, commits or rolls back a transaction. Once past their null checks, delete,
 * insert, replace, query, update and getType raise IllegalArgumentException for an unmatched URI.
 */
package com.dradatro.android.common.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class BaseContentProvider extends ContentProvider {

    protected final String TAG = getClass().getSimpleName();

    public static final String QUERY_PARAMETER_DO_NOTIFY = "doNotify";

    public static final String QUERY_PARAMETER_JUST_NOTIFY = "doNotifyType";

    public static final String QUERY_PARAMETER_DO_REPLACE = "doReplace";

    public static final String QUERY_PARAMETER_DO_NOTIFY_TYPE = "doNotifyType";

    public static final String QUERY_PARAMETER_DO_NOTIFY_ID = "doNotifyId";

    /**
     * Marker values compared with selectionArgs[0] in query to run the where string as raw SQL.
     */
    public static final String RAW_QUERY = "rawQuery";

    public static final String RAW_EXEC = "rawExec";

    /**
     * Values of selectionArgs[0] on the transaction URI, compared case-insensitively.
     */
    public static final String BEGIN = "beginTransaction";

    public static final String COMMIT = "commitTransaction";

    public static final String ROLLBACK = "rollbackTransaction";

    private static final String PATH_TRANSACTION = "transaction";

    private static final int CODE_TRANSACTION = 0;

    protected static final String CONTENT = "content://";

    public static Uri CONTENT_URI_TRANSACTION;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Shared by all instances; filled in onCreate and reloaded lazily by getFacades when null or
     * empty.
     */
    private static List<ContentProviderFacade> facades = null;

    @Override
    public boolean onCreate() {

        String authority = getAuthority();

        // Facades are loaded for this authority; getFacades may later reload them without one.
        facades = FacadeUtils.getFacades(getContext(), authority);

        CONTENT_URI_TRANSACTION = Uri.parse(CONTENT + authority + "/" + PATH_TRANSACTION);
        uriMatcher.addURI(authority, PATH_TRANSACTION, CODE_TRANSACTION);

        return true;
    }

    /**
     * override to change authority
     */
    protected String getAuthority() {
        return getContext().getPackageName() + ".contentProvider.SQLite";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // All rows go into one transaction; if any insert throws, e.g. for an unmatched URI, the
        // count becomes 0 and the transaction ends without being marked successful, so the earlier
        // rows are rolled back.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                insert(uri, cv);
                numInserted++;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            numInserted = 0;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return numInserted;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // The target URI travels in the extras under the key uri; the first matching facade
        // handles the call, and null is returned when there is no URI or no match.
        Uri uri = extras.getParcelable("uri");
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if (uri != null) {
            for (ContentProviderFacade contentProviderFacade : getFacades()) {
                final int match = contentProviderFacade.matchesUri(uri);
                if (match > -1) {
                    return contentProviderFacade.call(db, uri, method, arg, extras);
                }
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {

        SQLiteOpenHelper dbHelper = getDbHelper();

        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            int affectedRows = -1;
            boolean matches = false;

            for (ContentProviderFacade facade : getFacades()) {
                int match = facade.matchesUri(uri);
                if (match > -1) {
                    matches = true;
                    Delete delete = facade.delete(uri, where, selectionArgs);
                    // The table comes from the facade's getTable for the match index, overriding
                    // whatever the facade put in the statement.
                    delete.setTableName(facade.getTable(match));
                    affectedRows = db.delete(delete.getTableName(), delete.getWhereClause(), delete.getWhereArgs());
                    break;
                }
            }

            if (!matches) {
                throw new IllegalArgumentException("uri does not match");
            }

            return affectedRows;
        }


        // Reached only when getDbHelper returns null.
        return -1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteOpenHelper dbHelper = getDbHelper();
        // Without a helper or values, the returned Uri just wraps a message string rather than a
        // row id.
        if (dbHelper == null) {
            return Uri.parse("Open database first!");
        }

        if (values != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            long newId = -1;
            boolean matches = false;

            for (ContentProviderFacade facade : getFacades()) {
                int match = facade.matchesUri(uri);
                if (match > -1) {
                    matches = true;
                    Insert insert = facade.insert(uri, values);
                    insert.setTableName(facade.getTable(match));
                    newId = db.insert(insert.getTableName(), insert.getNullColumnHack(), insert.getValues());
                    break;
                }
            }

            if (!matches) {
                throw new IllegalArgumentException("uri does not match");
            }

            // Returns the new row id as a Uri string, e.g. 42 becomes the Uri 42;
            // SQLiteDatabase.insert yields -1 when the row could not be inserted.
            return Uri.parse(String.valueOf(newId));
        }

        return Uri.parse("no values to insert");
    }

    public Uri replace(Uri uri, ContentValues values) {

        SQLiteOpenHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return Uri.parse("Open database first!");
        }

        if (values != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            long newId = -1;
            boolean matches = false;

            for (ContentProviderFacade facade : getFacades()) {
                int match = facade.matchesUri(uri);
                if (match > -1) {
                    matches = true;
                    // Unlike insert, the values go straight to SQLiteDatabase.replace without
                    // passing through the facade, with null as the null column hack.
                    newId = db.replace(facade.getTable(match), null, values);
                    break;
                }
            }

            if (!matches) {
                throw new IllegalArgumentException("uri does not match");
            }

            return Uri.parse(String.valueOf(newId));
        }

        return Uri.parse("no values to insert");
    }

    protected void notify(Uri uri) {

        // Only the first matching facade notifies its dependencies; an unmatched URI is silently
        // ignored.
        for (ContentProviderFacade facade : getFacades()) {
            int match = facade.matchesUri(uri);
            if (match > -1) {
                facade.notifyDependencies(match);
                break;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs,
                        String sortOrder) {

        SQLiteOpenHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        boolean forceRaw = selectionArgs != null && selectionArgs.length > 0;

        boolean isRawQuery = false;
        boolean isRawExec = false;

        // Raw mode is decided before URI matching, so it works with any URI.
        if (forceRaw) {
            isRawQuery = RAW_QUERY.equals(selectionArgs[0]);
            isRawExec = RAW_EXEC.equals(selectionArgs[0]);
        }

        if (isRawExec || isRawQuery) {
            if (doLog()) {
                Log.d(TAG, "raw: " + where);
            }
            if (isRawQuery) {

                // Remaining arguments bind the raw SQL, e.g. {rawQuery, a, b} binds a and b, while
                // {rawQuery} alone passes null.
                String[] start = null;
                if (selectionArgs.length > 1) {
                    start = Arrays.copyOfRange(selectionArgs, 1, selectionArgs.length);
                }
                return db.rawQuery(where, start);
            } else if (isRawExec) {
                // execSQL returns nothing, so a raw exec always yields a null cursor.
                db.execSQL(where);
            }
            return null;
        }
        int uriType = uriMatcher.match(uri);
        Cursor cursor = null;

        switch (uriType) {

            // Transaction commands return a null cursor; commit marks the transaction successful
            // before ending it, while rollback ends it unmarked so its changes are discarded, and
            // both do nothing outside a transaction.
            case CODE_TRANSACTION:
                if (BEGIN.equalsIgnoreCase(selectionArgs[0])) {
                    db.beginTransaction();
                } else if (COMMIT.equalsIgnoreCase(selectionArgs[0])) {
                    if (db.inTransaction()) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                } else if (ROLLBACK.equalsIgnoreCase(selectionArgs[0])) {
                    if (db.inTransaction()) {

                        db.endTransaction();
                    }
                }
                break;
            default:

                boolean matches = false;

                for (ContentProviderFacade facade : getFacades()) {
                    int match = facade.matchesUri(uri);
                    if (match > -1) {
                        matches = true;
                        Query query = facade.query(uri, projection, where, selectionArgs, sortOrder);
                        query.setTableName(facade.getTable(match));
                        cursor = db.query(query.isDistinct(), query.getTableName(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), query.getGroupBy(), query.getHaving(), query.getOrderBy(), query.getLimit());
                        // The cursor watches the request URI, so change notifications on that URI
                        // reach its observers.
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);

                        break;
                    }
                }
                if (!matches) {
                    throw new IllegalArgumentException("uri does not match");
                }
        }

        return cursor;
    }

    /**
     * Subclasses override to log raw SQL statements in query.
     */
    public boolean doLog() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        SQLiteOpenHelper dbHelper = getDbHelper();
        // Returns -1 when there is no helper or no values; otherwise the affected row count.
        if (dbHelper != null && values != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int affectedRows = -1;

            boolean matches = false;

            for (ContentProviderFacade facade : getFacades()) {
                int match = facade.matchesUri(uri);
                if (match > -1) {
                    matches = true;
                    Update update = facade.update(uri, values, where, selectionArgs);
                    update.setTableName(facade.getTable(match));
                    affectedRows = db.update(update.getTableName(), update.getValues(), update.getWhereClause(), update.getWhereArgs());
                    break;
                }
            }

            if (!matches) {
                throw new IllegalArgumentException("uri does not match");
            }

            return affectedRows;
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {

        // Unlike the other operations this needs no database; the first matching facade supplies
        // the MIME type.
        boolean matches = false;
        String type = null;

        for (ContentProviderFacade facade : getFacades()) {
            int match = facade.matchesUri(uri);
            if (match > -1) {
                matches = true;
                type = facade.getType(uri);
                break;
            }
        }

        if (!matches) {
            throw new IllegalArgumentException("uri does not match");
        }

        return type;
    }

    public abstract SQLiteOpenHelper getDbHelper();

    public List<ContentProviderFacade> getFacades() {

        // Reloads facades without an authority when none are loaded, e.g. if onCreate found none.
        if (facades == null || facades.isEmpty()) {
            facades = FacadeUtils.getFacades(this.getContext());
        }
        return facades;
    }
}
