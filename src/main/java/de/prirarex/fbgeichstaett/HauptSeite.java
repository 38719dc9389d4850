/*
 * Runs the main menu screen. onCreate checks permissions, runs one-time data initialisation
 * guarded by preference flags, and decides which buttons show. It also forwards incoming "RETT"
 * and "ID" extras to their activities and copies bundled PDFs to storage once. Most buttons depend
 * on the device check's result in hasMembership. The rescue button and its menu title also follow
 * the rescue-function state in PermissionManager. The RettfunkDialog callbacks store the consent
 * in shared preferences and update the button and the menu title.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class HauptSeite extends AppCompatActivity implements RettfunkDialog.RettfunkDialogListener {
	private DataManagers dataInitializer;
	private PermissionManager licenseManager;
	private StorageHelper storageHelper;

	/**
	 * Set in onCreate from the device check. It gates the map, wood and rescue buttons and hides
	 * the signup button.
	 */
	private boolean hasMembership = false;
	private Button rettungButton;
	private Menu optionsMenu;

	private SharedPreferences prefs;
	/**
	 * One editor is shared by all writers. commit writes synchronously, so each flag is on disk
	 * before the next step runs.
	 */
	private SharedPreferences.Editor prefsEditor;



	/**
	 * Requires onCreateOptionsMenu to have run, because it reads optionsMenu. The title offers the
	 * opposite of the current state: "deactivate" while enabled, "activate" otherwise.
	 */
	private void updateRettungItemTitle() {
		MenuItem rf = optionsMenu.findItem(R.id.rettungsfunktion);
		if (licenseManager.isRfEnabled()) {
			rf.setTitle(getResources().getString(R.string.action_rfdeakt));
		} else {
			rf.setTitle(getResources().getString(R.string.action_rfakt));
		}
	}

	private void showRettfunkDialog() {
		new RettfunkDialog().show(getSupportFragmentManager(), "4");
	}

	public void showNoPhoneDialog() {

		new NoPhoneDialog().show(getSupportFragmentManager(), "2");
	}

	public void showNoSmsDialog() {

		new NoSmsDialog().show(getSupportFragmentManager(), "3");
	}

	public void showInfoDialog() {

		new InfoDialog().show(getSupportFragmentManager(), "1");
	}

	/**
	 * Marks the notice as read in either case. Accepting shows the button only for members.
	 * Declining also switches the rescue function off.
	 */
	@Override
	public void onConfirmed(boolean accept) {
		prefsEditor.putBoolean("Hgelesen", true);
		prefsEditor.commit();

		if (accept) {
			if (hasMembership) {
				rettungButton.setVisibility(Button.VISIBLE);
			}
		} else {
			licenseManager.setRfEnabled(false);
			rettungButton.setVisibility(Button.INVISIBLE);
		}
		updateRettungItemTitle();

	}

	@Override
	public void onCheckChanged(boolean zugest) {
		prefsEditor.putBoolean("Hgelesen", true);
		prefsEditor.commit();


		prefsEditor.putBoolean("Hgzugest", zugest);
		prefsEditor.commit();

		licenseManager.setRfEnabled(zugest);
		if (licenseManager.isRfEnabled() && hasMembership) {
			rettungButton.setVisibility(Button.VISIBLE);
		} else {
			rettungButton.setVisibility(Button.INVISIBLE);
		}
		updateRettungItemTitle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
        
		DeviceCheck deviceCheck = DeviceCheck.getInstance(this);
		boolean deviceBlocked = true;

		licenseManager = PermissionManager.getInstance(this);
		if (licenseManager.hasPermissions(this)) {
			Log.d("RM"," fit");
		} else {
			licenseManager.requestMissingPermissions();
			Log.d("RM","nicht fit");
			showInfoDialog();
		}
		// hasMembership takes the device check's result unchanged.
		deviceBlocked = deviceCheck.isBlockedDevice();
		hasMembership = deviceBlocked;

		dataInitializer = new DataManagers(this);

		prefs = getSharedPreferences("FBG-Eichstaett", MODE_PRIVATE);
		prefsEditor = prefs.edit();


		// One-time full data load. The flag is stored after refreshAll, so the load runs again on
		// the next start until the flag is stored.
		boolean is22Init = prefs.getBoolean("Is22Init", false);
		if (!is22Init) {
			Log.d("INIT","mache Init");
			dataInitializer.refreshAll();
			prefsEditor.putBoolean("Is22Init", true);
			prefsEditor.commit();
		}

		// A second one-time step with its own flag, so installs that already ran the first step
		// still get it.
		boolean is223Init = prefs.getBoolean("Is223Init", false);
		if (!is223Init) {
			Log.d("INIT","mache sortenLatsch");
			dataInitializer.refreshPartial();
			prefsEditor.putBoolean("Is223Init", true);
			prefsEditor.commit();
		}

		rettungButton = (Button) findViewById(R.id.mRettung);
		boolean hgelesen = prefs.getBoolean("Hgelesen", false);
		boolean zugestimmt = prefs.getBoolean("Hgzugest", false);

		if (!hgelesen) {
			showRettfunkDialog();
		}

		// The visibility set here is overridden by the isRfEnabled branch right below. Only the
		// rescue-function state and, later, hasMembership decide the final state.
		if (!zugestimmt) {
			rettungButton.setVisibility(Button.INVISIBLE);
		}

		if (licenseManager.isRfEnabled()) {


			rettungButton.setVisibility(Button.VISIBLE);
			if (licenseManager.hasTelephony() != true) {
				showNoSmsDialog();
			}
			if (licenseManager.isSimReady(this) != true) {

				showNoPhoneDialog();
			}
			if (licenseManager.countItems() < 2) {
				showInfoDialog();
			}
		} else {
			rettungButton.setVisibility(Button.INVISIBLE);
		}


		// Abfrage für die Rettungsfunktion für Uri-Intents
		if (getIntent().hasExtra("RETT")) {
			// Forwards a rescue request, passing the optional "ORT" location string on unchanged.
			Intent rettungIntent = new Intent(this, Rettung.class);
			if (getIntent().hasExtra("ORT")) {
				String ort = getIntent().getStringExtra("ORT");
				Log.d("HAUPT", "Ort angekommen" + ort);
				rettungIntent.putExtra("ORT", ort);

			}
			startActivity(rettungIntent);
		}


		if (getIntent().hasExtra("ID")) {
			// A missing "ID" extra reads as -1. Only positive ids open the editor.
			long polterId = getIntent().getLongExtra("ID", -1);
			if (polterId > 0l) {
				Intent bearbeitenIntent = new Intent(HauptSeite.this, PolterBearbeiten.class);
				bearbeitenIntent.putExtra("ID", polterId);
				HauptSeite.this.startActivity(bearbeitenIntent);
			}
		}


		storageHelper = new StorageHelper(this);

		// Each PDF is copied from the assets only when absent, so existing copies are never
		// overwritten on later starts.
		File fp = new File(storageHelper.getAushaltungDir(), "aushaltung2021-22.pdf");
		if (!fp.exists()) {
			storageHelper.copyAssetToFile(storageHelper.getAushaltungDir(), "aushaltung2021-22.pdf");
		}

		fp = new File(storageHelper.getAushaltungDir(), "richtigretten.pdf");
		if (!fp.exists()) {
			storageHelper.copyAssetToFile(storageHelper.getAushaltungDir(), "richtigretten.pdf");
		}
		storageHelper.clearMeineDaten();
		storageHelper.clearHolzanmeldungen();

		Button karteButton = (Button) findViewById(R.id.karte);
		// The map button is hidden for non-members, and its click handler checks hasMembership
		// again.
		if (!hasMembership) {


			karteButton.setVisibility(Button.INVISIBLE);
		}

		karteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hasMembership) {
					final PackageManager packageManager = getPackageManager();
					String package_name;
					package_name = "de.inforst.waldkarte";

					try {
						// getLaunchIntentForPackage returns null when the external map app is not
						// installed. A toast then reports it as missing instead of starting
						// anything.
						Intent intent = packageManager.getLaunchIntentForPackage(package_name);
						if (intent == null) {
							Toast.makeText(getApplicationContext(), "Sie haben die " +
											"Karten-App nicht installiert",
									Toast.LENGTH_LONG).show();

							throw new PackageManager.NameNotFoundException();
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);



						startActivity(intent);
					} catch (PackageManager.NameNotFoundException e) {
						Toast.makeText(getApplicationContext(),
								"Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		Button anmeldButt = (Button) findViewById(R.id.anmeldButt);
		// Members are already registered, so the signup button is hidden for them.
		if (hasMembership) {
			anmeldButt.setVisibility(Button.INVISIBLE);
		}
		anmeldButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String m2 = " Anmeldung: ";

				OwnerRepository contactStore = new OwnerRepository(HauptSeite.this);
				String androidId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);


				ForestOwnerContact contact = contactStore.loadCurrentOwner();



				if (licenseManager.hasPermissions(HauptSeite.this)) {
					// Without a name the user is asked to fill in their data first. The
					// body adds the first name and ANDROID_ID.
					if (contact.getLastName() != null) {

						Intent emailIntent = new Intent();
						emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						emailIntent.setType("text/plain");
						String subject = "Anmeldung für die WBV-Musterstadt-App " +
								contact.getLastName() + "_" + contact.getWbNr();
						String to = "signup@vendor.example";
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
						emailIntent.putExtra(Intent.EXTRA_TEXT, "Anmeldung für die WBV-Musterstadt-App " +
								contact.getFirstName() + "_" + contact.getLastName() + "_" + contact.getWbNr() + m2 + androidId);
						startActivity(Intent.createChooser(emailIntent, "Anmeldung per e-mail senden"));
					} else {

						Toast.makeText(HauptSeite.this, "Bitte geben Sie zuerst Ihre Daten in der Rubrik meine Daten ein. Danke!", Toast.LENGTH_LONG).show();
					}
				} else {
					licenseManager.requestMissingPermissions();
				}


			}
		});

		Button mDaten = (Button) findViewById(R.id.meineDaten);

		mDaten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent meineDaten = new Intent(HauptSeite.this, WaldbesitzerAufnahme.class);
				HauptSeite.this.startActivity(meineDaten);

			}
		});

		Button binMA = (Button) findViewById(R.id.binMA);
		// blocked is the static staff-device flag on DeviceCheck.
		if (!DeviceCheck.blocked) {
			binMA.setVisibility(Button.INVISIBLE);
		}

		binMA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent meineDaten = new Intent(HauptSeite.this, WBListe.class);
				HauptSeite.this.startActivity(meineDaten);

			}
		});


		Button fbg = (Button) findViewById(R.id.mFBG);
		View.OnClickListener fbgClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fbgIntent = new Intent(HauptSeite.this, FBGInfo.class);
				HauptSeite.this.startActivity(fbgIntent);
			}
		};

		fbg.setOnClickListener(fbgClick);

		Button meinHolz = (Button) findViewById(R.id.meinHolz);

		if (!hasMembership) {
			meinHolz.setVisibility(Button.INVISIBLE);
		}

		meinHolz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hasMembership) {
					Intent holzIntent = new Intent(HauptSeite.this, Holz_activity.class);
					HauptSeite.this.startActivity(holzIntent);

				}
			}
		});


		// Together with the earlier branches, the rescue button ends up visible only when the
		// rescue function is enabled and hasMembership is true.
		if (!hasMembership) {

			rettungButton.setVisibility(Button.INVISIBLE);
		}
		rettungButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent explainIntent = new Intent(HauptSeite.this, RettungExplain.class);
				HauptSeite.this.startActivity(explainIntent);
			}



		});



	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		optionsMenu = menu;
		// licenseManager is null if the menu is created before onCreate has set it. The title
		// update is skipped then.
		if (licenseManager != null) {
			updateRettungItemTitle();
		}
		return true;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.rettungsfunktion) {
			// The action follows the current title. "Activate" clears the read flag and reopens
			// the dialog, whose callback then sets the state. "Deactivate" switches the function
			// off directly.
			if (item.getTitle().equals(getResources().getString(R.string.action_rfakt))) {
				prefsEditor.putBoolean("Hgelesen", false);
				prefsEditor.commit();
				showRettfunkDialog();
				updateRettungItemTitle();
			} else if (item.getTitle().equals(getResources().getString(R.string.action_rfdeakt))) {

				licenseManager.setRfEnabled(false);
				rettungButton.setVisibility(Button.INVISIBLE);
				updateRettungItemTitle();
			}
		}

		if (item.getItemId() == R.id.impressum) {
			Intent impressumIntent = new Intent(this, Impressum.class);
			startActivity(impressumIntent);
		}


		return true;
	}
}
