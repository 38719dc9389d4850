/*
 * Reads rows from "Einzelstammmliste" for one Stammnummer within one lot. Both methods select by
 * PolterId, passed as a bound argument, and by Stammnummer, inlined as "Stammnummer-N == 0".
 * getStammIds joins the matching _id values, and sumVolume adds up their Volumen_EST values.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.database.Cursor;

public class StammQuery {
    private SqlDatabase database;


    public StammQuery(Context context){
        database = AppDatabase.getInstance(context);
    }


    public String getStammIds(int stamm_nr, long poltern_id){
        String selCls = "(PolterId= ? )"+"AND("+ "Stammnummer-" + Integer.toString(stamm_nr) + " == 0)";
        String[] selArgs = {Long.toString(poltern_id)};
        Cursor cursor = database.query("Einzelstammmliste", null, selCls, selArgs,
                null, null, null);
        cursor.moveToFirst();
        // Each _id is followed by ";", so ids 7 and 9 give "7;9;".
        String result = cursor.getInt(cursor.getColumnIndex("_id")) +";";
        while(cursor.moveToNext()){
            result += cursor.getInt(cursor.getColumnIndex("_id")) +";";
        }
        cursor.close();
        return result;
    }

    public double sumVolume(int stamm_nr, long poltern_id){

        String selCls = "(PolterId= ? )"+"AND("+ "Stammnummer-" + Integer.toString(stamm_nr) + " == 0)";
        String[] selArgs = {Long.toString(poltern_id)};
        double result = 0;
        Cursor cursor = database.query("Einzelstammmliste", null, selCls, selArgs,
                null, null, null);
        cursor.moveToFirst();
        String volumen = cursor.getString(cursor.getColumnIndex("Volumen_EST"));
        // Only values that NumberUtils.isDecimal accepts are added, and a rejected value adds
        // nothing. If 1.5 and 2 are accepted and a third value is rejected, the sum is 3.5.
        if (NumberUtils.isDecimal(volumen)){
            result = NumberUtils.parseDouble(volumen);
        }
        while(cursor.moveToNext()){
            volumen = cursor.getString(cursor.getColumnIndex("Volumen_EST"));
            if (NumberUtils.isDecimal(volumen)){
                result += NumberUtils.parseDouble(volumen);
            }
        }
        cursor.close();
        return result;
    }



}
