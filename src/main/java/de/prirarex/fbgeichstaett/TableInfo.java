package de.prirarex.fbgeichstaett;

/**
 * Holds a table name, its CREATE statement and the column names parsed from that statement.
 */
public class TableInfo {

    private String tableName;
    private String createSql;
    private LoggedStringList parsedColumns;

    public TableInfo (String tabname, String createSQL, int dbVersCode){
        tableName = tabname;
        createSql = createSQL;
        parseColumns();
        checkColumns();

    }

    private void checkColumns (){
        LoggedStringList cols = this.getColumns();

        if (cols != null) {
            cols.size();
        }
    }

     // Spaltennamen aus dem Create-Befehl ermitteln
     private void parseColumns () {
         String[] split;
         LoggedStringList Cols;
         LoggedStringList col_types;
         String column;

        if( createSql != null) {
            split = createSql.split(",");
            Cols = new LoggedStringList(split);
            col_types = new LoggedStringList();
            for (int j=0; j < Cols.size(); j++)
            {
                if (Cols.get(j).contains("text")) col_types.add(Cols.get(j));
                if (Cols.get(j).contains("integer")) col_types.add(Cols.get(j));
                if (Cols.get(j).contains("utf8")) col_types.add(Cols.get(j));
            }
            LoggedStringList colon = new LoggedStringList();
           for (int i = 0; i < col_types.size();i++) {
               column = stripColumnType(col_types.get(i));
               colon.add(column);
            }
            parsedColumns = colon;
            return;
        } else {
            parsedColumns = null;
            return;
        }
    }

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

    /**
     * Does not parse the columns again.
     */
    public void setCreateSql(String command) {
        createSql = command;
    }
}
