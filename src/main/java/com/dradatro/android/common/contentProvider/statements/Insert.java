package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * The values of one INSERT that a facade hands to BaseContentProvider; the provider sets the table.
 */
public class Insert {

    private String tableName;
    private final ContentValues values;

    public Insert(ContentValues values) {
        this.values = values;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getNullColumnHack() {
        return null;
    }

    public ContentValues getValues() {
        return values;
    }
}
