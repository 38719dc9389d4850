/*
 * Lists stored timber piles in a ListView backed by a repository cursor. With DeviceCheck.blocked
 * set, only the piles of the Partie passed as "PAR" are listed; otherwise all piles are. loadList
 * replaces the cursor and adapter on every reload, including each onResume. The adapter reports
 * row actions through ItemActionListener: show opens the matching recording screen, open starts
 * PolterBearbeiten, and delete asks for confirmation through managed dialog 7. The new-pile button
 * opens Holzaufnahme with the same Partie.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class Holzliste extends android.support.v7.app.AppCompatActivity
implements ItemActionListener {

    private String partienr = null;
    private TextView partienrLabel;
    private PolterRepository polterRepository;
    private PartieRepository partieRepository;
    private PolterListAdapter polterListAdapter;
    private Cursor cursor;
    private ListView listView = null;
    /**
     * Static fields are shared by all instances of this activity. selectedId carries the row id
     * from onItemDelete to the confirmation click. Managed dialogs are created only once, so the
     * click listener must read the field rather than a value captured when the dialog was built.
     */
    private static boolean isEditing = false;
    private static long selectedId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holzliste);
        polterRepository = new PolterRepository(this);
        partieRepository = new PartieRepository(this);
        partienrLabel = (TextView) findViewById(
                R.id.partienrAnzeige);
        listView = (ListView) findViewById(
                R.id.exlist);
        // Without a "PAR" extra, partienr stays null, and that null goes both to queryByPartie and
        // to the new-pile intent.
        if (getIntent().hasExtra("PAR")) {
            if (DeviceCheck.blocked) {
                partieRepository.resetPartienNumbers();
            }
            partienr = getIntent().getStringExtra(
                    "PAR");
            Log.d("HOLZLISTE", "partienr = "
                    + partienr);
            partienrLabel.setText("Partie " + partienr);
            if (DeviceCheck.blocked) {
                partieRepository.resetPartienNumbers();
            }
        }
        if (!DeviceCheck.blocked) {
            partienrLabel.setVisibility(
                    View.INVISIBLE);
        }
        loadList();
        Button neupolt = (Button) findViewById(
                R.id.neupolt);
        neupolt.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(
                            View view) {
                        Intent aufnahme = new Intent(
                                Holzliste.this,
                                Holzaufnahme.class);
                        aufnahme.putExtra(
                                "PAR",
                                partienr);
                        startActivity(aufnahme);
                    }
                });
    }

    private void loadList() {
        if (cursor != null) {
            cursor.close();
        }
        if (DeviceCheck.blocked) {
            cursor = polterRepository.queryByPartie(partienr);
        } else {
            cursor = polterRepository.queryAll();
        }
        // Only below API 11 does the activity manage the cursor. Above that, each reload closes
        // the one before and onDestroy closes the last.
        startManagingCursor(cursor);
        polterListAdapter = new PolterListAdapter(
                this, cursor, this);
        listView.setAdapter(polterListAdapter);
        // Dialog 717 appears each time a reload finds no rows, including on every return to this
        // screen while the list is empty.
        if (polterListAdapter.isEmpty()) {
            showDialog(717);
        }
    }

    @Override
    public void startManagingCursor(Cursor cursor) {
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(cursor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor from the last loadList call.
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }

    /**
     * Chooses the screen from substrings of the record type, so "E", "Sch" and "St" lead to
     * Einzelstammliste, Schaetzaufnahme and StrichlistenAufnahme. The three tests are independent,
     * so a type containing two of these substrings starts two activities. A null type opens
     * nothing.
     */
    @Override
    public void onItemShow(long id) {
        TimberLot polterRec = polterRepository.loadPolter(id);
        if (polterRec.getRecordType() != null) {
            if (polterRec.getRecordType().contains("E")) {
                Intent einzelposition = new Intent(this, Einzelstammliste.class);
                einzelposition.putExtra("ID", id);
                startActivity(einzelposition);
            }
            if (polterRec.getRecordType().contains("Sch")) {
                Intent schaetzposition = new Intent(this, Schaetzaufnahme.class);
                schaetzposition.putExtra("ID", id);
                // For these two screens, "edit" carries the row id as a long, while onItemOpen
                // passes a boolean under the same key.
                schaetzposition.putExtra("edit", id);
                startActivity(schaetzposition);
            }
            if (polterRec.getRecordType().contains("St")) {
                Intent strichliste = new Intent(this, StrichlistenAufnahme.class);
                strichliste.putExtra("ID", id);
                strichliste.putExtra("edit", id);
                startActivity(strichliste);
            }
        }
    }
    @Override
    public void onItemOpen(long id) {
        isEditing = true;
        Intent edit = new Intent(this, PolterBearbeiten.class);
        edit.putExtra("ID", id);
        edit.putExtra("edit", isEditing);
        startActivity(edit);
    }

    /**
     * The reload here runs before the user answers. The row is removed only by the OK button of
     * dialog 7, which reloads again.
     */
    @Override
    public void onItemDelete(long deletedPolterId) {
        Holzliste.selectedId = deletedPolterId;
        showDialog(7);
        loadList();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 7:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getResources().getString(R.string.poltLoesch));
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                polterRepository.deleteRecord(selectedId);
                                loadList();
                            }
                        }
                );
                builder.setNegativeButton(R.string.abbrechen,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
                dialog = builder.create();
                break;
            case 717:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.keineHolzdaten);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
                dialog = builder.create();
                break;
            // Shows the same delete message as case 7, but offers only a cancel button.
            case 8:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getResources().getString(R.string.poltLoesch));
                builder.setNegativeButton(R.string.abbrechen,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
