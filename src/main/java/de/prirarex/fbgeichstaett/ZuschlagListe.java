/*
 * Lists the SurchargeRepository rows for one lot number, chosen through a spinner filled from
 * PartieRepository. The lot arrives as the "PAR" extra and goes on to ZuschlagAufnahme when adding
 * an entry. Opening an entry passes its id as "ID" instead. Each spinner choice or delete rebuilds
 * the list through refreshList.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class ZuschlagListe extends AppCompatActivity implements ItemActionListener
{
    private SurchargeRepository surchargeDb;
    private PartieRepository lotProvider;
    /**
     * This screen's own list.
     */
    private ListView listView = null;
    private SurchargeListAdapter adapter;
    /**
     * Stays "" when the "PAR" extra is missing and no spinner item has been chosen yet.
     */
    private String selectedLot = "";


    @Override
    public void onItemShow(long id)
    {

    }

    /**
     * Aktualisiert die ExList nach Aktivitäten in der Liste
     */
    private void refreshList()
    {
        // The old adapter's cursor is closed before a new one replaces it; the first call has no
        // adapter yet.
        if (adapter != null) {
            adapter.getCursor().close();
        }
        Cursor cursor = surchargeDb.queryByLotNumber(selectedLot);
        adapter = new SurchargeListAdapter(this, cursor, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemOpen(long id) {
        Intent i = new Intent(this, ZuschlagAufnahme.class);
        i.putExtra("ID", id);
        startActivity(i);
    }

    /**
     * The list is rebuilt right away so the deleted row disappears.
     */
    @Override
    public void onItemDelete(long id) {
        surchargeDb.delete(id);
        refreshList();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.zuschlagliste);

        surchargeDb = new SurchargeRepository(this);
        lotProvider = new PartieRepository(this);

        if (getIntent().hasExtra("PAR"))
            selectedLot = getIntent().getStringExtra("PAR");

        // listView must be set before any refreshList call, including ones started by the spinner
        // listener.
        listView = (ListView) findViewById(R.id.exlist);
        Button addButton = (Button) findViewById(R.id.addZuschlag);
        addButton.setText(R.string.neuerZuschlag);

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ZuschlagListe.this, ZuschlagAufnahme.class);
                i.putExtra("PAR", selectedLot);
                startActivity(i);
            }
        });


        WFSpinner spinner = (WFSpinner) findViewById(R.id.partienr);
        spinner.setupItems(lotProvider.getPartienNumbers());
        spinner.selectValue(selectedLot);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void  onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position i is looked up in a fresh getPartienNumbers array, which relies on it
                // having the same order as the one given to setupItems.
                selectedLot = lotProvider.getPartienNumbers()[i];
                refreshList();
            }
            @Override
            public void  onNothingSelected(AdapterView<?> adapterView)
            {
            }

        });

        Button zuPartien = (Button) findViewById(R.id.zuPartien);
        zuPartien.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ZuschlagListe.this, Partieliste.class);
                startActivity(i);
            }
        });

        // Fills the list for the starting lot, which may be "" when no extra was passed.
        refreshList();
    }



}
