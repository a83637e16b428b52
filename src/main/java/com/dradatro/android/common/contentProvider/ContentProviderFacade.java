package com.dradatro.android.common.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.List;

/**
 * One group of tables that BaseContentProvider serves under its authority: each table has a URI
 * (content://authority/table) and a match code. The default statements pass the caller's values,
 * filter and order through unchanged. The tables' schema and its version are kept by
 * VersioningContentProviderManager.
 */
public abstract class ContentProviderFacade {

    private final Context context;
    private final String authority;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final SparseArray<String> tables = new SparseArray<>();

    protected ContentProviderFacade(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    /** Registers a table under content://authority/table and returns that URI. */
    protected Uri addTable(String table, int code) {
        uriMatcher.addURI(authority, table, code);
        tables.put(code, table);
        return Uri.parse("content://" + authority + "/" + table);
    }

    /** The match code of a URI of this facade, or -1. */
    public int matchesUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    public String getTable(int match) {
        return tables.get(match);
    }

    public Query query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        return new Query(projection, where, selectionArgs, sortOrder);
    }

    public Insert insert(Uri uri, ContentValues values) {
        return new Insert(values);
    }

    public Update update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return new Update(values, where, selectionArgs);
    }

    public Delete delete(Uri uri, String where, String[] selectionArgs) {
        return new Delete(where, selectionArgs);
    }

    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTable(matchesUri(uri));
    }

    /** No facade of this app answers calls. */
    public Bundle call(SQLiteDatabase db, Uri uri, String method, String arg, Bundle extras) {
        return null;
    }

    /** Tells the observers of the matched table that it changed. */
    public void notifyDependencies(int match) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/" + getTable(match)), null);
    }

    /** The tables' names, for dropping them when the schema version changes. */
    public String[] getTables() {
        String[] names = new String[tables.size()];
        for (int i = 0; i < tables.size(); i++) {
            names[i] = tables.valueAt(i);
        }
        return names;
    }

    /** The schema version of these tables. */
    public abstract int getVersion();

    /** Statements that create these tables. */
    public abstract List<String> getCreateStatements();
}
