/*
 * Shows the individual stems of one polter in a list and handles the actions on them. onCreate
 * loads the polter named by the "ID" extra, fills the list through reloadList and the header
 * through updateHeader. Adapter callbacks open or delete stems; buttons add a stem, delete all
 * stems, go home or go to the polter list. Going home or to the list needs a storage location
 * first, otherwise LocationDialog is shown, and its confirmation saves the location and opens
 * PolterBearbeiten. The dialogs use ids 71, 717 and 72 through showDialog and onCreateDialog.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;

/**
 * class controls display of logs and actions
 */
public class Einzelstammliste extends android.support.v7.app.AppCompatActivity
        implements LocationDialog.LagerSelectListener, ItemActionListener
{

	/**
	 * Static, so it outlives the activity; if a later intent has no "ID" extra, the previous id
	 * stays in use.
	 */
	private static long currentPolterId;
	private TimberLot currentPolter;
	/**
	 * Passed to openMapWithWaldort; it stays -1 because this class never assigns it.
	 */
	private long selectedKarteId = -1;
	/**
	 * Set in onCreate and used in the text of dialog 72.
	 */
	private static String currentPolterName;
	private long selectedEstId = 0;
	private HolzListAdapter adapter;
	private StammQuery stammQuery;
	private EinzelstammRepository stammRepository;
	private ListView listView = null;
	private TextView polterTitleView, infoView;
	private String polterLabel, polterInfo;
	private PolterRepository polterRepository;

	/**
	 * Needs polterTitleView and infoView to be found first. Example: number 12, volume 4.5, unit U
	 * and 7 pieces give " Polter 12" and "4.5 U, 7 Stk "; when DeviceCheck.blocked holds and the
	 * part number is 3, the title becomes " Polter 12 Partie 3".
	 */
	private void updateHeader() {
		polterLabel = " Polter " + currentPolter.getNumber();
		polterInfo = currentPolter.getVolume() + " " + currentPolter.getVolumeUnit() +
		           ", " + currentPolter.getPieces() + " Stk ";
		if (DeviceCheck.blocked)
		{
			polterLabel = " Polter " + currentPolter.getNumber() + " Partie " + currentPolter.getPartNo();
		}
		polterTitleView.setText(polterLabel);
		infoView.setText(polterInfo);
	}

	/**
	 * Each call builds a new adapter from the sorted stems of currentPolterId, with this activity
	 * as the item listener, and an empty list shows dialog 717.
	 */
	private void reloadList() {
		adapter = new HolzListAdapter(this, stammRepository.getStaemmeSorted(currentPolterId), this);
		listView.setAdapter(adapter);
		if (adapter.isEmpty())
		{
			showDialog(717);
		}
	}

	@Override
	public void onItemOpen(long estId) {
		Intent intent = new Intent(this, EinzelstammAufnahme.class);
		// A stem with a KlSt value is not opened for editing; dialog 71 is shown instead.
		if (stammRepository.getStammById(estId).getKlSt() != null)
		{
			showDialog(71);
		} else
		{
			intent.putExtra("ID", currentPolterId);
			intent.putExtra("ESTID", estId);
			startActivity(intent);
		}
	}

	/** stores the chosen storage location and opens the polter for editing */
	@Override
	public void onLocationConfirmed(DialogFragment dialog, String location) {
		// The location is saved through polterRepository before PolterBearbeiten starts with
		// "edit" true and the polter id.
		currentPolter.setStorageLocation(location);
		polterRepository.savePolter(currentPolter);
		Intent intent = new Intent(this, PolterBearbeiten.class);
		intent.putExtra("edit", true);
		intent.putExtra("ID", currentPolterId);
		startActivity(intent);
	}

	/** dialogs of the list of individual tree stems */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alertDialog;
		switch (id) {
		case (71):
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage(R.string.dontchangeKlammer);
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int id) {
				}
			});
			return alertDialog.create();

			case (717):
				alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.app_name);
				alertDialog.setMessage(R.string.keineEST);
				alertDialog.setCancelable(true);
				alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				return alertDialog.create();

				case (72):
					alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(R.string.app_name);
					// The legacy onCreateDialog runs only the first time an id is shown, so this
					// text keeps the polter name from that first showing.
					alertDialog.setMessage(getResources().getString(R.string.estlistloesch1) + " " + currentPolterName + " "
					+ getResources().getString(R.string.estlistloesch2));
					alertDialog.setCancelable(true);
					alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int id) {
							// Stems are deleted first, then the derived volume, pieces and quality
							// are cleared and saved. Reloading can then show dialog 717 once the
							// list is empty.
							stammRepository.deletePolterStaemme(currentPolterId);
							currentPolter.setVolume(null);
							currentPolter.setPieces(null);
							currentPolter.setQuality(null);
							updateHeader();
							polterRepository.updatePolter(currentPolterId, currentPolter);
							reloadList();
						}
					});
					alertDialog.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int id) {
						}
					});
					return alertDialog.create();
		}
		return super.onCreateDialog(id);
	}

	/*
	 * delete an single tree stem
	 */
	@Override
	public void onItemDelete(long estId) {
		// A stem with a KlSt value is deleted together with every stem that shares its stammnummer
		// in this polter. getStammIds returns the ids separated by semicolons, so "5;8" deletes
		// stems 5 and 8. Other stems are deleted alone.
		StammRecord stamm = stammRepository.getStammById(estId);
		if (stamm.getKlSt() != null)
		{
			int stammnummer = stamm.getStammnummer();
			stammQuery.sumVolume(stammnummer, currentPolterId);

			String[] geloesch = stammQuery.getStammIds(stammnummer, currentPolterId).split(";");
			for (int i = 0; i < geloesch.length; i++)
			{
				// A part that is not a number throws NumberFormatException.
				long loeschId = Long.parseLong(geloesch[i]);
				stammRepository.deleteStamm(loeschId);
			}
		} else
		{
			stammRepository.deleteStamm(estId);
		}
		// After deleting, the polter is reloaded, passed through populatePolter and stored, and it
		// then replaces currentPolter so that the header shows the stored values.
		TimberLot recalculated = polterRepository.loadPolter(currentPolterId);
		stammRepository.populatePolter(recalculated, currentPolterId);
		polterRepository.updatePolter(currentPolterId, recalculated);
		currentPolter = recalculated;
		reloadList();
		updateHeader();
	}

	/** opens the location in a map app */
	@Override
	public void onLocationGps(DialogFragment dialog, String location) {
		MapLauncher launcher = new MapLauncher(currentPolter, location, getApplicationContext());
		// When openMapWithWaldort returns false, a toast says that the map app is not installed.
		if (!launcher.openMapWithWaldort(selectedKarteId))
		{
			Toast.makeText(getApplicationContext(), "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estlist);
		// An empty TimberLot is the fallback when the intent has no "ID" extra.
		currentPolter = new TimberLot();
		stammRepository = new EinzelstammRepository(this);
		polterRepository = new PolterRepository(this);
		stammQuery = new StammQuery(this);

		if (getIntent().hasExtra("ID"))
		{
			currentPolterId = getIntent().getExtras().getLong("ID");
			currentPolter = polterRepository.loadPolter(currentPolterId);
		}

		currentPolterName = currentPolter.getNumber();
		// listView has to be set before reloadList, and the two header views before updateHeader.
		listView = (ListView) findViewById(R.id.estliste);

		reloadList();

		polterTitleView = (TextView) findViewById(R.id.polterdaten2);
		infoView = (TextView) findViewById(R.id.hnwb22);
		updateHeader();

		((ImageButton) findViewById(R.id.addLos)).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				Intent intent2 = new Intent(Einzelstammliste.this, EinzelstammAufnahme.class);
				intent2.putExtra("ID", currentPolterId);
				// A new stem is marked by the "NEST" extra; existing stems are opened with "ESTID"
				// instead, see onItemOpen.
				intent2.putExtra("NEST", "neuer Einzelstamm");
				startActivity(intent2);
			}
		});

		((Button) findViewById(R.id.estlisthome)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaving is allowed only once the polter has a storage location; otherwise the
				// location dialog comes first.
				if (currentPolter.getStorageLocation() == null) {
					showLagerDialog();
				} else {
					Intent intentStart = new Intent(Einzelstammliste.this, HauptSeite.class);
					startActivity(intentStart);
				}
			}
		});

		((ImageButton) findViewById(R.id.losloesch2)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(72);
			}
		});

		((ImageButton) findViewById(R.id.upPolter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPolter.getStorageLocation() == null)
				{
					showLagerDialog();
				} else
				{
					Intent intent = new Intent(Einzelstammliste.this, Holzliste.class);
					// Holzliste gets the part number as "PAR" only when DeviceCheck.blocked holds.
					if (DeviceCheck.blocked)
					{
						intent.putExtra("PAR", currentPolter.getPartNo());
					}
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showLagerDialog() {
		DialogFragment dialog = new LocationDialog();
		dialog.show(getSupportFragmentManager(), "LagerDialog");
	}

	@Override
	public void onItemShow(long estId) {
	}

	/**
	 * Hands the cursor to the superclass only below API 11; on newer versions the call does
	 * nothing.
	 */
	@Override
	public void startManagingCursor(Cursor c)
	{
		if (Build.VERSION.SDK_INT < 11)
			super.startManagingCursor(c);
	}

}
