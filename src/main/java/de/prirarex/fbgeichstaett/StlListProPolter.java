/*
 * Lists the tally lists of one polter, whose ID comes from the intent's "ID" extra, under a header
 * built from the polter's data. EntryListAdapter gets the tally IDs with this activity as
 * ItemActionListener, so its show, open and delete callbacks arrive in the methods here. Deleting
 * a tally entry recomputes the polter's volume, pieces and species from the remaining entries,
 * stores the polter and rebuilds the header and the list. polterId and listView are static, so
 * every instance of this activity shares them.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class StlListProPolter extends AppCompatActivity implements ItemActionListener {

    private TallyRepository tallyRepository;
    private PolterRepository polterRepository;

    private String polterText;
    private String subtitle;
    /**
     * Static, so an intent without "ID" keeps the ID left by an earlier instance.
     */
    private static long polterId;

    TimberLot polter;

    private TextView polterDataView;
    private TextView subtitleView;

    private static ListView listView = null;


	private void refreshHeader() {
        // The polter is reloaded on every call, so after a delete the header shows the recomputed
        // totals.
        polter = polterRepository.loadPolter(polterId);
        polterText = "Polter " + polter.getNumber() + " " + polter.getSpecies()
                + " " + polter.getAssortment() + ", "
                + polter.getVolume() + " " + polter.getVolumeUnit() + ", "
                + polter.getPieces() + " " + getResources().getString(R.string.stueck2);

        // With DeviceCheck.blocked, the header also carries the part number after the polter
        // number.
        if (DeviceCheck.blocked) polterText = "Polter " + polter.getNumber() + " Partie "+polter.getPartNo() + " " + polter.getSpecies()
                + " " + polter.getAssortment() + ", "
                + polter.getVolume() + " " + polter.getVolumeUnit() + ", "
                + polter.getPieces() + " " + getResources().getString(R.string.stueck2);

        polterDataView.setText(polterText);
        subtitleView.setText(subtitle);
	}

    private void refreshEntries() {
        // Only the IDs are handed over, and the adapter reports item actions back to this
        // activity.
        long[] entries = tallyRepository.entryIdsForPile(polterId);
        EntryListAdapter adapter = new EntryListAdapter(this, entries, this);
        listView.setAdapter(adapter);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estlist);

		ImageButton addButton, deleteButton;

        polterRepository = new PolterRepository(this);
        tallyRepository = new TallyRepository(this);

        polterDataView = (TextView)  findViewById(R.id.polterdaten2);
		subtitleView = (TextView) findViewById(R.id.hnwb22)	;

		// Without the extra no header is built, and the list below is loaded for whatever polterId
		// already holds.
		if (getIntent().hasExtra("ID")) {
			polterId = getIntent().getExtras().getLong("ID");
            refreshHeader();
		}

        listView = (ListView) findViewById(R.id.estliste);
        refreshEntries();

		addButton = (ImageButton) findViewById(R.id.addLos);
		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent e = new Intent(StlListProPolter.this, StrichlistenAufnahme.class);
				// The polter ID is sent both as "RowID" and as "ID", and "NEU" marks a new tally
				// list.
				e.putExtra("RowID", polterId);
				e.putExtra("NEU", "neu");
				e.putExtra("ID", polterId);
				startActivity(e);
			}
		});

		deleteButton = (ImageButton) findViewById(R.id.losloesch2);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			  public void onClick(View v) {
		    // showDialog calls onCreateDialog only the first time for an id and reuses that dialog
		    // afterwards, so its message keeps the polter number from its first showing.
		    showDialog(72);
			}
		});

		ImageButton polterButton = (ImageButton) findViewById(R.id.upPolter);
        polterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent e = new Intent(StlListProPolter.this, PolterBearbeiten.class);
				e.putExtra("ID", polterId);
				startActivity(e);
			}
		});
	}

	@Override public void onItemShow(long id) {
        // Unlike onItemOpen, this also passes the polter ID along.
        Intent intent = new Intent(StlListProPolter.this, StrichlistenAufnahme.class);
        intent.putExtra("Stl_ID", id);
        intent.putExtra("ID", polterId);
        startActivity(intent);
    }

    @Override public void onItemOpen(long id) {
        Intent e = new Intent(this, StrichlistenAufnahme.class);
        e.putExtra("Stl_ID", id);
        startActivity(e);
    }

    /** Dialog 72 from the delete-all button: deletes every tally list of the polter. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 72) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(getResources().getString(R.string.stllistloesch1) + " " + polter.getNumber() + " "
                    + getResources().getString(R.string.estlistloesch2));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The IDs are read once before the loop. Each delete then recomputes and saves
                    // the polter and refreshes the screen, so n entries mean n rounds.
                    for (long stlId : tallyRepository.entryIdsForPile(polterId)) {
                        onItemDelete(stlId);
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return alertDialog.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onItemDelete(long id) {
        // The entry is deleted first, so the totals below are computed without it.
        tallyRepository.deleteEntry(id);
        TimberLot lot = polterRepository.loadPolter(polterId);
        lot.setVolume(tallyRepository.totalVolumeForPile(polterId));
        lot.setPieces(tallyRepository.countForPile(polterId));
        lot.setSpecies(tallyRepository.speciesForPile(polterId));
        // The recomputed volume, pieces and species are written back under polterId.
        polterRepository.updatePolter(polterId, lot);
        refreshHeader();
        refreshEntries();
    }
}
