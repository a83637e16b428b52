/*
 * Holds the caller's columns, filter, arguments and order for one SELECT. The table name stays
 * null until setTableName is called.
 */
package com.dradatro.android.common.contentProvider.statements;

/**
 * The parts of one SELECT that a facade hands to BaseContentProvider; the provider sets the table.
 */
public class Query {

    private String tableName;
    private final String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private final String orderBy;

    public Query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orderBy = orderBy;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * These parts are fixed: never distinct, and no GROUP BY, HAVING or LIMIT. Only the
     * constructor's four values vary between queries.
     */
    public boolean isDistinct() {
        return false;
    }

    /**
     * The arrays are kept as given and not copied, so a change the caller makes afterwards shows
     * up here.
     */
    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getGroupBy() {
        return null;
    }

    public String getHaving() {
        return null;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return null;
    }
}
