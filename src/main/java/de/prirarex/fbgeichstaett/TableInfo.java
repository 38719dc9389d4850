/*
 * Pairs a table name with its CREATE statement and derives the column names from that statement
 * once, at construction. Parsing splits on commas, keeps parts containing the lowercase words
 * text, integer or utf8, and strips the type suffix from each. getColumns returns the result, or
 * null when the statement was null.
 */
package de.prirarex.fbgeichstaett;

public class TableInfo {

    private String tableName;
    private String createSql;
    private LoggedStringList parsedColumns;

    public TableInfo (String tabname, String createSQL, int dbVersCode){
        tableName = tabname;
        createSql = createSQL;
        // Columns are parsed only here; setCreateSql changes the statement later but not what
        // getColumns returns.
        parseColumns();

    }

     // Spaltennamen aus dem Create-Befehl ermitteln
     private void parseColumns () {
         String[] split;
         LoggedStringList parts;
         LoggedStringList columnDefs;
         String column;

        if( createSql != null) {
            split = createSql.split(",");
            parts = new LoggedStringList(split);
            columnDefs = new LoggedStringList();
            for (int j=0; j < parts.size(); j++)
            {
                // The checks are independent, so a part such as "name text charset utf8" matches
                // twice and is added twice.
                if (parts.get(j).contains("text")) columnDefs.add(parts.get(j));
                if (parts.get(j).contains("integer")) columnDefs.add(parts.get(j));
                if (parts.get(j).contains("utf8")) columnDefs.add(parts.get(j));
            }
            LoggedStringList columns = new LoggedStringList();
           for (int i = 0; i < columnDefs.size();i++) {
               column = stripColumnType(columnDefs.get(i));
               columns.add(column);
            }
            parsedColumns = columns;
            return;
        } else {
            parsedColumns = null;
            return;
        }
    }

    /**
     * Removes the first matching type form, checking the longest first, so "text charset utf8" is
     * not cut down to "charset utf8". " name text" becomes " name" with its leading space kept,
     * and parts matching none are returned unchanged.
     */
    private String stripColumnType(String column) {
        String ret = column;

        if(column.contains("text charset utf8")){
            ret = column.replace("text charset utf8","");
        } else if (column.contains(" text)")){
            ret = column.replace(" text)", "");
        } else if (column.contains(" text")) {
            ret = column.replace(" text", "");
        } else if (column.contains(" integer)")) {
            ret = column.replace(" integer)", "");
        } else if (column.contains(" integer")) {
            ret = column.replace(" integer", "");
        }
        return ret;
    }
    /** PUBLIC  **/
    public String getCreateSql(){
        return createSql;
    }

    public String getTableName() {
        return tableName;
    }

    public LoggedStringList getColumns(){
        return parsedColumns;
    }

    public void setCreateSql(String command) {
        createSql = command;
    }
}
