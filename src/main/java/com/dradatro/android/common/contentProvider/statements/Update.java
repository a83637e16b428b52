package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * The values and filter of one UPDATE that a facade hands to BaseContentProvider; the provider
 * sets the table.
 */
public class Update {

    private String tableName;
    private final ContentValues values;
    private final String whereClause;
    private final String[] whereArgs;

    public Update(ContentValues values, String whereClause, String[] whereArgs) {
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public ContentValues getValues() {
        return values;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
