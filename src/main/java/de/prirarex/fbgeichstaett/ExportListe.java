/*
 * Lists all polters for multiple selection and sends the selected ones through a share intent,
 * with export files attached. refreshList loads the polters into a PolterCursorAdapter that keeps
 * the selected ids; a click on an item toggles its selection, and the send button passes the
 * selection to sendSelected and then clears it. sendSelected collects matching map images and the
 * XML and CSV exports from HolzExporter, builds the subject from the owner and the polter numbers,
 * opens a chooser and marks each polter as sent. Without the permissions from PermissionManager it
 * only asks for them.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ExportListe extends android.support.v7.app.AppCompatActivity {

	/**
	 * Log tag, the simple class name.
	 */
	static final String TAG = ExportListe.class.getSimpleName();
	private long selectedKarteId = -1;
	private HolzExporter exporter;
	private PartieRepository partieRepository;
	private PolterRepository polterRepository;
	private Cursor cursor;
	private PolterCursorAdapter adapter;
	/**
	 * Static; set in onCreate and used by refreshList.
	 */
	private static ListView exportList = null;

	/**
	 * Each send starts with a new exporter. Nothing is sent or marked without permissions, but the
	 * path lookups have already run.
	 */
	private void sendSelected(ArrayList<Long> selected, long selectedKarteId) {
		OwnerRepository ownerRepository = new OwnerRepository(this);
		ForestOwnerContact owner = ownerRepository.loadCurrentOwner();
		exporter = new HolzExporter(this);

		/*
		 * add Sammelkarte
		 */

		File sdCard = Environment.getExternalStorageDirectory();
		// Map images come from the folder FBG_Eichstaett_Karte on external storage; when the
		// folder is missing, list returns null and no maps are attached.
		File karteDir = new File(sdCard.getAbsolutePath() + File.separator + "FBG_Eichstaett_Karte");
		ArrayList<String> karteString = new ArrayList<String>();
		String[] karte = karteDir.list();
		if (karte != null)
		{
			long currentPolterId;
			for (Iterator<Long> iterator = selected.iterator(); iterator.hasNext();)
			{
				currentPolterId = iterator.next();
				TimberLot data = polterRepository
						.loadPolter(currentPolterId);
				String polterNbr = data.getNumber();
				// A file matches when its name ends with "_" plus the polter number plus ".png".
				// When DeviceCheck.blocked holds, the part number comes first, so part 3 and
				// number 12 match "x_3_12.png".
				for (int i = 0; i < karte.length; i++) {
					if (DeviceCheck.blocked)
					{
						polterNbr = data.getPartNo() + "_" + data.getNumber();
						if (karte[i].endsWith("_" + polterNbr + ".png"))
						{
							File f = new File(karteDir, karte[i]);
							karteString.add(f.getAbsolutePath());
						}
					} else
					{
						if (karte[i].endsWith("_" + polterNbr + ".png"))
						{
							File f = new File(karteDir, karte[i]);
							karteString.add(f.getAbsolutePath());
						}
					}
				}
			}
		}

		String[] latschbacherFiles = exporter.exportLatschbacherXml(owner, selected);

		String[] habsysFiles = exporter.exportHabsysXml(owner, selected);

		// sending needs the permissions, otherwise they are requested
		PermissionManager permissionManager = PermissionManager.getInstance(this);
		boolean hasPermissions = permissionManager.hasPermissions(this);
		if (hasPermissions) {

		/*
		 * send the data
		 */
		String[] csvFiles;
		// The list is copied into an array so it can be looped over like the other file arrays.
		ArrayList<String> csvList = exporter.exportCsv(owner, selected);
		csvFiles = new String[csvList.size()];
		for (int i = 0; i < csvFiles.length; i++)
		{
			csvFiles[i] = csvList.get(i);
		}

		/*
		 * send the data with attached pictures, csv files and map image
		 */

		String[] partienFiles = new String[0];
		if (DeviceCheck.blocked)
		{
			partienFiles = exporter.exportPartienCsv(owner);
		}

		// Attachment order: Latschbacher XML, maps, HABSYS XML, CSV files, then the Partien CSV.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// convert from paths to Android friendly Parcelable Uri's
		for (int i = 0; i < latschbacherFiles.length; i++)
		{
			Uri u = toUri(latschbacherFiles[i]);
			uris.add(u);
		}
		for (int i = 0; i < karteString.size(); i++)
		{
			uris.add(toUri(karteString.get(i)));
		}
		for (int i = 0; i < habsysFiles.length; i++)
		{
			Uri u = toUri(habsysFiles[i]);
			uris.add(u);
		}
		for (int i = 0; i < csvFiles.length; i++)
		{
			uris.add(toUri(csvFiles[i]));
		}
		if (DeviceCheck.blocked)
		{
			for (int i = 0; i < partienFiles.length; i++)
			{
				uris.add(toUri(partienFiles[i]));
			}
		}
		// zusammenbauen
		Intent send2Fbg = new Intent();
		long currentPolterId;
		String poltern = "";
		String sendZaehler = "";
		for (Iterator<Long> iterator2 = selected.iterator(); iterator2.hasNext();)
		{
			currentPolterId = iterator2.next();
			TimberLot data = polterRepository
					.loadPolter(currentPolterId);
			Log.d (TAG, "polter mit id "+currentPolterId +"Versand am " +data.getSentStatus());
			// Each polter whose sent status lacks "neu" gets "_2tesMal".
			sendZaehler = "";
			if (data.getSentStatus() != null && !data.getSentStatus().contains("neu") )
			{
				sendZaehler = "_2tesMal";
			}
			String prefix = "";
			if (NumberUtils
					.isDecimal(data.getPartNo()))
			{
				ProductRecord partie;
				partie = partieRepository
						.findPartie(data
								.getPartNo());
				if (partie != null)
				{
					int dienstleistung = 0;
					dienstleistung = NumberUtils
							.parseIntOrZero(partie
									.getDienstleistungAufarbeitung());
					// "DL_" needs a decimal part number, a found partie, and a dienstleistungAufarbeitung
					// that parses to more than zero.
					if (dienstleistung > 0)
					{
						prefix = "DL_";
					}
				}
			}
			// Each polter adds its prefix, part number, "_", number and suffix, then a comma; for
			// example "DL_3_12_2tesMal,". The last comma stays in the subject.
			poltern = poltern + prefix + data.getPartNo() + "_" + data.getNumber() + sendZaehler + ",";
		}
		send2Fbg.setAction(Intent.ACTION_SEND_MULTIPLE);
		send2Fbg.setType("text/plain");
		// The subject is the owner's last name, "_", wbNr, "_Holzbereitstellung_" and then the
		// polter list.
		send2Fbg.putExtra(Intent.EXTRA_SUBJECT, owner.getLastName() + "_" + owner.getWbNr() + "_" + "Holzbereitstellung_" + poltern);
		send2Fbg.putExtra(Intent.EXTRA_EMAIL, new String[] { "office@woodland-group.example" });
		send2Fbg.putExtra(Intent.EXTRA_TEXT, "Holz für die Waldgenossenschaft Musterdorf ");
		// The read and write grants let the receiving app open the FileProvider URIs in
		// EXTRA_STREAM.
		send2Fbg.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		send2Fbg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		send2Fbg.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(send2Fbg,
				"Holzbereitstellung senden"));

		/*
		 * set data to 'sent'
		 */
		for (Iterator<Long> iterator3 = selected.iterator(); iterator3
				.hasNext();)
		{
			currentPolterId = iterator3.next();
			// startActivity returns without waiting for the chooser, so every selected polter is
			// marked as sent whether or not a message actually goes out.
			exporter.markVersendet(currentPolterId);
			Log.d ("Ex", "setze exportiert "+currentPolterId);
		}
		// Reloads the list so that the changed sent states show.
		refreshList();
		} else {
			permissionManager.requestMissingPermissions();
		}
	}

	/**
	 * getUriForFile throws IllegalArgumentException when the file lies outside the paths
	 * configured for this authority.
	 */
	private Uri toUri(String path) {
		return FileProvider
				.getUriForFile(this,
						"de.prirarex.fbgeichstaett.fileprovider",
						new File(path));
	}

	/**
	 * The old cursor is closed before it is replaced; the new adapter starts with no selection,
	 * and an empty result shows dialog 717.
	 */
	private void refreshList() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = polterRepository.queryAll();
		startManagingCursor(cursor);
		adapter = new PolterCursorAdapter(this, cursor, this);
		exportList.setAdapter(adapter);
		if (adapter.isEmpty())
		{
			showDialog(717);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exportliste);
		polterRepository = new PolterRepository(this);
		partieRepository = new PartieRepository(this);
		exportList = (ListView) findViewById(R.id.exlist);
		exportList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		exportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long index) {
				// index is the row id, so a click on a selected row deselects it and any other
				// click selects it.
				if (!adapter.getSelectedIds().contains(index))
				{
					adapter.selectId(index);
				}
				else
				{
					adapter.deselectId(index);
				}
				adapter.notifyDataSetChanged();
			}
		});
		refreshList();
		((Button) findViewById(R.id.neupolt))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ExportListe.this,
								Holz_activity.class);
						startActivity(intent);
					}
				});

		((ImageButton) findViewById(R.id.senddata))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						sendSelected(adapter.getSelectedIds(), selectedKarteId);
						// The selection is cleared even when sendSelected only asked for
						// permissions.
						adapter.clearSelection();
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 717)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.keineHolzdaten);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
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
