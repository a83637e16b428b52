package com.dradatro.android.common.contentProvider.statements;

/**
 * The filter of one DELETE that a facade hands to BaseContentProvider; the provider sets the table.
 */
public class Delete {

    private String tableName;
    private final String whereClause;
    private final String[] whereArgs;

    public Delete(String whereClause, String[] whereArgs) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
