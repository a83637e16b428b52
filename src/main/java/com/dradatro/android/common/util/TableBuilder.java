/*
 * Builds a SQL CREATE TABLE IF NOT EXISTS statement column by column. The constructor writes the
 * header, every add method passes its arguments to addColumnFull, and build closes the parenthesis
 * and returns the text. Names, types, defaults and references are appended verbatim, so a text
 * default must carry its own quotes.
 */
package com.dradatro.android.common.util;

public class TableBuilder {

    /**
     * Counts the columns added so far; every column after the first is preceded by a comma.
     */
    int columnCount = 0;
    StringBuilder sql;

    public TableBuilder(String tableName) {
        sql = new StringBuilder();
        columnCount = 0;
        startTable(tableName);
    }

    private TableBuilder startTable(String tableName) {
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName);
        sql.append(" ( ");
        return this;
    }

    /**
     * Call once, after the last column, because each call appends another ")". For example, new
     * TableBuilder("t").addColumnWithFlags("id","INTEGER",true,true).addColumn("name","TEXT").build()
     * gives "CREATE TABLE IF NOT EXISTS t (  id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)".
     */
    public String build() {
        sql.append(")");
        return sql.toString();
    }

	
	
	
	public TableBuilder addColumn(String name, String type){
        return addColumnWithOptions(name, type, false, false, null);
    }
	
	public TableBuilder addColumnWithDefault(String name, String type, String defValue){
        return addColumnWithOptions(name, type, false, false, defValue);
    }
	
	
	public TableBuilder addColumnWithFlags(String name, String type, boolean primaryKey, boolean autoIncrement){
        return addColumnWithOptions(name, type, primaryKey, autoIncrement, null);
    }
	
	public TableBuilder addNumericColumn(String name,String defValue) {
    	return addColumnWithOptions(name, "NUMERIC", false, false, defValue);
    }
	
	/**
	 * Add column to create table statement
	 * @param name : name of the column
	 * @param type : type of the column
	 * @param primaryKey : true if it should be primaryKey
	 * @param autoIncrement : true if it should autoincrement
	 * @param defValue : default Value 
	 * @return chaining
	 */
	public TableBuilder addColumnWithOptions(String name, String type, boolean primaryKey, boolean autoIncrement, String defValue){
        return addColumnFull(name, type, primaryKey, autoIncrement, defValue, null);
    }
   
    public TableBuilder addColumnFull(String name, String type, boolean primaryKey, boolean autoIncrement, String defValue, String fkReference){
    	if (columnCount > 0) {
    		sql.append(",");
    	}
    	columnCount++;
    	sql.append(" ");
    	sql.append(name);
    	sql.append(" ");
    	sql.append(type);

    	if (primaryKey) {
    		sql.append(" ");
    		sql.append("PRIMARY KEY");
    	}
    	
    	if (autoIncrement){
    		sql.append(" ");
    		sql.append("AUTOINCREMENT");
    	}
    	
    	// A null default or reference omits that clause; the clauses always come in the order
    	// PRIMARY KEY, AUTOINCREMENT, DEFAULT, REFERENCES.
    	if (defValue != null){
    		sql.append(" DEFAULT ");
    		sql.append(defValue);
    	}
    	
    	if (fkReference != null){
    		sql.append(" REFERENCES  ");
    		sql.append(fkReference);
    	}
    	
    	return this;
    }
    
    

}
