/*
 * Lists lot numbers and handles the adapter's delete, edit and move-down actions. Delete asks for
 * confirmation and then removes the lot by number; edit opens the first lot screen with the lot's
 * id; move-down opens the timber list with the number. The number array and the adapter are
 * rebuilt by refreshList in onCreate, on every onResume and after a delete, and the adapter's
 * callbacks index into that same array. Two further buttons open a new lot entry or the home
 * screen.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class Partieliste extends android.support.v7.app.AppCompatActivity
        implements
        PartienNumberAdapter.PartieActionListener {


    private String[]   partieNames;

    private PartieRepository  partieDao;
    private PartienNumberAdapter adapter;
    private String selectedName = "";

    /**
     * Static, so it is shared by every instance; onEdit and onMoveDown set it to true, and nothing
     * in this class sets it back to false.
     */
    private static boolean    bearbeiten = false;

    private ListView   listView   = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partieliste);
        partieDao = new PartieRepository(this);


        // **************Anbindung der Views an das Listview**************************
        listView = (ListView)findViewById(R.id.exlist);

        /****************** Setup der Buttons *****************/
        Button newPartieButton = (Button)findViewById(R.id.partieknopf);
        newPartieButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Partie hinzufügen, also Aufnahme neu starten
                Intent intent = new Intent(Partieliste.this, PartieAufnahme.class);
                startActivity(intent);
            }
        });

        Button home = (Button)findViewById(R.id.homebutton);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Partieliste.this, HauptSeite.class);
                startActivity(intent);
            }
        });

        // onResume also calls refreshList, so on a first start the list is built twice.
        refreshList();




    }

    private void refreshList() {
        // A new adapter is made on each call because the number array is replaced; an empty result
        // shows the no-data dialog with id 717.
        partieNames = partieDao.getPartienNumbersWithDefault();
        adapter = new PartienNumberAdapter(this, partieNames, this);
        listView.setAdapter(adapter);
        if (adapter.isEmpty()) {
            showDialog(717);
        }
    }

    /**
     * Dialogs opened with showDialog are built here once per id and then reused by the activity.
     * The delete listener reads selectedName at click time, so a reused dialog 7 still deletes the
     * entry chosen last.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        switch (id) {
            case 717:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.keineHolzdaten);

                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert = builder.create();
                break;
            case 7:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getResources().getString(R.string.partienLoesch));

                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        partieDao.deletePartie(selectedName);
                        refreshList();
                    }
                });

                builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                });

                alert = builder.create();
                break;
            // Carries the same message as dialog 7 but has only a cancel button, so it never
            // deletes anything.
            case 8:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getResources().getString(R.string.partienLoesch));

                builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                });

                alert = builder.create();
                break;
            default:
                alert = (AlertDialog) super.onCreateDialog(id);
        }
        return alert;
    }

    // ****************** Activity life cycle ****************************

    public void onPause() {
        super.onPause();
        // The adapter is dropped on pause; onResume builds a fresh one from current data.
        adapter = null;

    }

    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDelete(int position) {
        // Entries containing "--" cannot be deleted; tapping delete on one does nothing.
        if (!partieNames[position].contains("--")) {
            selectedName = partieNames[position];
            showDialog(7);
        }
    }

    @Override
    public void onEdit(int position) {
        bearbeiten = true;
        Intent intent = new Intent(this, PartieAufnahme.class);
        // The id is found by number, and only a positive id opens the lot screen; otherwise the
        // tap has no effect. PartieAufnahme loads the lot by this "ID".
        Long partieId = partieDao.getPartieIdByNumber(partieNames[position]);
        if (partieId > 0) {
            intent.putExtra("ID", partieId);
            intent.putExtra("bearb", bearbeiten);

            startActivity(intent);
        }
    }

    @Override
    public void onMoveDown(int position) {
        bearbeiten = true;
        Intent intent = new Intent(this, Holzliste.class);
        String pnr = partieNames[position];
        Log.d("DETAILS FOR", "Partie " + pnr);

        // The lot's number is passed as "PAR", the same key the lot screens use for it.
        intent.putExtra("PAR", pnr);
        startActivity(intent);
    }


}
