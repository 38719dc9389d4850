/*
 * Binds Polter rows from a cursor to checkable list items and tracks which row ids are selected.
 * Each item shows the Partie prefix, Polternummer, species, assortment and remark, colored red
 * when Polter_versand contains neu and green otherwise, with a sent note appended when
 * Polter_versand holds something else. Selection lives in an id list owned by the adapter: callers
 * add and remove ids through selectId and deselectId, and bindView sets each checkbox from that
 * list, so a changed selection shows once the list is redrawn.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PolterCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    /**
     * These column indices are resolved once from the constructor's cursor and then used on every
     * bound cursor, so any cursor bound later needs the same column layout.
     */
    private int baumartColumn;
    private int sortimentColumn;
    private int qualitaetColumn;
    private int polterColumn;
    private Context context;
    /**
     * Boxed row ids; contains and remove compare them by value, and selectId keeps each id once.
     */
    private ArrayList<Long> selectedIds;

    public PolterCursorAdapter(Context context, Cursor c, Activity activity) {
        super(context, c);

        inflater = LayoutInflater.from(context);

        selectedIds = new ArrayList();
        polterColumn = c.getColumnIndex("Polternummer");
        baumartColumn = c.getColumnIndex("Baumart");
        sortimentColumn = c.getColumnIndex("Sortiment");
        this.context = context;
        qualitaetColumn = c.getColumnIndex("Qualitaet");
    }

    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }
    public void selectId(long id) {
        if(!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
    }

    public void deselectId(long id){
        if(selectedIds.contains(id)) {
            // Removes the boxed id by value, not by index.
            selectedIds.remove(Long.valueOf(id));
        }
    }

    public void clearSelection() {
        // Replaces the list instead of emptying it, so a list obtained earlier from getSelectedIds
        // keeps the old ids.
        selectedIds = new ArrayList();
    }


    @Override
    public void bindView(View view, Context context, Cursor c) {

        final long id =c.getLong(c.getColumnIndex("_id"));

        String tmpPnr = "";
        String quali = "";

        if(c.getString(qualitaetColumn) != null) {
            quali = c.getString(qualitaetColumn);
        } else {
            quali = "";
        }


        String bemerkung = "";
        String datumVersand = "";

        if(c.getString(c.getColumnIndex("Bemerkung")) != null) {
            bemerkung = c.getString(c.getColumnIndex("Bemerkung")) + " ";
        }

        boolean neuerEintrag = false;

        // Three cases: null adds nothing and shows green, text containing neu shows red, any other
        // value X is appended as vers. am X and shows green.
        if(c.getString(c.getColumnIndex("Polter_versand")) != null) {


            Log.d("ExAdapter", " id = " + id + "cursor.getString(cursor.getColumnIndex(DatenBank.C_POLTERLAE =" + c.getString(c.getColumnIndex("Polter_versand")));
            if(c.getString(c.getColumnIndex("Polter_versand")).contains("neu")) {
                neuerEintrag = true;
                Log.d("ExAdapter", " neu is true ");
            } else {
                datumVersand = "vers. am " + c.getString(c.getColumnIndex("Polter_versand"));
                bemerkung +=  datumVersand;
            }

        }
        Log.d("ExAdapter", " neu ist  " + neuerEintrag);
        String sortiment = "";
        String baumart ="";

        if(c.getString(sortimentColumn) != null) {

            sortiment += c.getString(sortimentColumn);
        }

        if(c.getString(baumartColumn) != null) {

            baumart += c.getString(baumartColumn);
        }
        // The Partie prefix appears only while DeviceCheck.blocked is set, and any number
        // containing ohne is shortened to ohne.
        if(DeviceCheck.blocked && c.getString(c.getColumnIndex("Partienr")) != null){
           tmpPnr = c.getString(c.getColumnIndex("Partienr"));
            if(tmpPnr.contains("ohne")) {
                tmpPnr = "ohne";
            }

        }
        // Prefix ohne, Polter 17, species Fichte, assortment Langholz and no remark give "ohne_17
        // Fichte Langholz  "; without a prefix the text starts with an underscore.
        String text = tmpPnr + "_" + c.getString(polterColumn) + " " + baumart + " " + sortiment + " " +  bemerkung;
        TextView tView = (TextView) view.findViewById(R.id.text);
        tView.setText(text);
        Resources res = this.context.getResources();
        if(neuerEintrag) {
            tView.setTextColor(res.getColor(R.color.Red));
            Log.d("ExAdapter", " id = " + id + " rot");

        } else {
            tView.setTextColor(res.getColor(R.color.Green));
            Log.d("ExAdapter", " id = " + id + " grün");

        }


        CheckBox ckIsChecked = (CheckBox) view.findViewById(R.id.check);
        // Set on every bind because a recycled view keeps the previous row's checked state.
        ckIsChecked.setChecked(selectedIds.contains(id));

    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView fills it afterwards.
        return inflater.inflate(R.layout.dialog_listview, null);
    }







}
