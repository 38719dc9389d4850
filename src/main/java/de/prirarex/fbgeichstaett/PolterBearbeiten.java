/*
 * Shows and edits one timber pile: its number, remark, storage location, lot and the lot's forest
 * owner. It also opens the recording screen that fits the pile's record type. onCreate sets up a
 * default pile, replaces it with the one stored under the "ID" extra, binds the views and fills
 * them. DeviceCheck.blocked switches between two modes: when set, the lot and owner header is
 * shown and the number button opens a dialog for both number and lot; when clear, the header is
 * hidden, the number dialog takes only a number, and a pile that is not new cannot be re-edited.
 * Remark and location changes are saved by upsert, while number and lot changes are saved by
 * update under polterId.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PolterBearbeiten extends android.support.v7.app.AppCompatActivity implements
        DialogActionListener, LocationDialog.LagerSelectListener,
        PolterNumberDialog.NumberDialogListener,
        PolterNumberDialog2.PolterNumberDialogListener {

    private OwnerRepository ownerRepository;
    private PartieRepository partieRepository;
    private PolterRepository polterRepository;
    /**
     * Each screen's own remark field, read by its watcher.
     */
    private EditText bemerkungEditText;
    private TextView        gpsView, lagerortView, partienumView, wbbesView, partieView,
            aufnahmeartView, pnrView;
    private RelativeLayout  wbLayout;

    /**
     * The pile being edited; initDaos fills it with defaults, and loadPolterFromIntent may replace
     * it.
     */
    TimberLot               polter;

    /**
     * Stays -1 unless this activity's preferences hold a positive "MEINEDATEN" value; it is passed
     * to the map launcher.
     */
    private long            userDataId = -1;
    /**
     * Remains -1 until an "ID" extra is read; updatePolter and isNewPolter both use it.
     */
    private long            polterId   = -1;

    /**
     * Needs wbbesView, which only refreshHeader() assigns. The owner's display name is stored in
     * the pile's owner field and shown.
     */
    private void updateWaldbesitzer() {
        ForestOwnerContact owner = new ForestOwnerContact();

        // A positive numeric lot number takes the owner id from that lot's waldbesitzerId. A non-numeric
        // one uses the current owner. Zero, negative or a missing owner id keeps the empty
        // contact.
        if (NumberUtils.isDecimal(polter.getPartNo())) {
            // Example: lot number "12", whose record holds waldbesitzerId "5", loads owner 5,
            // while lot number "0" fails this check and keeps the empty contact.
            if (NumberUtils.parseDouble(polter.getPartNo()) > 0) {
                ProductRecord partie = partieRepository.findPartie(polter.getPartNo());
                if (NumberUtils.parseDouble(partie.getWaldbesitzerId()) > 0) {
                    owner = ownerRepository.loadOwner(NumberUtils.parseIntOrZero(partie.getWaldbesitzerId()));
                }
            }
        } else {
            // muss Standarbesitzer fuer den Betrieb ermittelt werden
            owner = ownerRepository.loadCurrentOwner();
        }
        // The display name is written into the pile here but not saved; callers that need it
        // stored save afterwards.
        polter.setOwner(owner.getDisplayName());
        wbbesView.setText(polter.getOwner());
    }

    private void loadPolterFromIntent() {
        // Reset before reading, so an activity started without "ID" keeps -1 and the default pile
        // from initDaos.
        polterId = -1;
        if (getIntent().hasExtra("ID")) {
            polterId = getIntent().getLongExtra("ID", -1);
            polter = polterRepository.loadPolter(polterId);
        }
    }

    /**
     * Record type, species, quantity and location text are always set; number, remark and storage
     * location are set only when non-null.
     */
    private void showPolterData() {
        if (polter.getNumber() != null)
            pnrView.setText(polter.getNumber());

        if (polter.getRemark() != null) {
            // setText fires the remark watcher, so a non-empty stored remark is upserted again
            // whenever it is displayed.
            bemerkungEditText.setText(polter.getRemark());
        }

        aufnahmeartView.setText(polter.getRecordType());
        TextView speciesView = (TextView)findViewById(R.id.polterbaso);
        speciesView.setText(polter.getSpeciesLabel());

        TextView quantityView = (TextView)findViewById(R.id.poltervolst);
        quantityView.setText(polter.getQuantityDescription());

        if (polter.getStorageLocation() != null) {
            lagerortView.setText(polter.getStorageLocation());
        }
        gpsView.setText(polter.getLocationText());
    }

    private void initDaos() {
        Context ctx = getApplicationContext();
        ownerRepository = new OwnerRepository(ctx);
        polterRepository = new PolterRepository(ctx);
        partieRepository = new PartieRepository(ctx);

        // getPreferences reads this activity's own preferences file, so "MEINEDATEN" must be
        // stored there; a value of zero or below keeps -1.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings.getLong("MEINEDATEN", -1) > 0) {
            userDataId = settings.getLong("MEINEDATEN", -1);
        }

        polterId = -1;
        // The defaults of number "1" and the fichte species string apply only when no "ID" extra
        // replaces this pile.
        polter = new TimberLot();
        polter.setNumber("1");
        polter.setSpecies(getResources().getString(R.string.fichte));
    }

    private void setupViews() {
        wbLayout = (RelativeLayout)findViewById(R.id.rlwb);
        partieView = (TextView)findViewById(R.id.partie);
        partienumView = (TextView)findViewById(R.id.partienum);
        // The lot label, lot number and owner layout are hidden together when DeviceCheck.blocked
        // is clear; otherwise refreshHeader fills in the lot and the owner.
        ArrayList<View> hiddenViews = new ArrayList<>();
        hiddenViews.add(wbLayout);
        hiddenViews.add(partieView);
       
        hiddenViews.add(partienumView);

        aufnahmeartView = (TextView)findViewById(R.id.aufnahmeart);
        gpsView = (TextView)findViewById(R.id.gps);
        lagerortView = (TextView)findViewById(R.id.lagerort);

        pnrView = (TextView)findViewById(R.id.pnr);

        if (!DeviceCheck.blocked) {

            for (View view : hiddenViews) {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            refreshHeader();
        }
        bemerkungEditText = (EditText)findViewById(R.id.bemeingabe);
        bemerkungEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not copied, so clearing the field keeps the previous remark; each
                // non-empty change is upserted at once.
                if (s.length() > 0) {
                    polter.setRemark(bemerkungEditText.getText().toString());
                    savePolter();
                }
            }
        });

        ImageButton editValuesButton = (ImageButton)findViewById(R.id.editpoltdata);
        editValuesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts as true, so with DeviceCheck.blocked set the values can always be edited;
                // otherwise isNewPolter decides, and a false result shows a toast instead.
                boolean neu = true;

                if (!DeviceCheck.blocked) {
                    neu = polterRepository.isNewPolter(polterId);
                }

                if (neu) {
                    Intent intent = new Intent(PolterBearbeiten.this, Schaetzaufnahme.class);
                    // Schaetzaufnahme is the default, also for a null record type. The checks are
                    // not exclusive and a later match wins, e.g. a type containing both "St" and
                    // "Einz" opens Einzelstammliste.
                    if (polter.getRecordType() != null) {

                        if (polter.getRecordType().contains("Sch")) {
                            intent = new Intent(PolterBearbeiten.this, Schaetzaufnahme.class);
                        }
                        if (polter.getRecordType().contains("St")) {
                            intent = new Intent(PolterBearbeiten.this, StrichlistenAufnahme.class);
                        }
                        if (polter.getRecordType().contains("Einz")) {
                            intent = new Intent(PolterBearbeiten.this, Einzelstammliste.class);
                        }
                    }
                    intent.putExtra("ID", polterId);
                    intent.putExtra("edit", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Sie haben diesen Polter bereits an die FBG geschickt, die Werte können nicht mehr verändert werden.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton editLocationButton = (ImageButton)findViewById(R.id.editlagerplatz);
        editLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showLagerDialog();
            }
        });

        ImageButton polterNumEdit = (ImageButton)findViewById(R.id.editpoltnum);
        polterNumEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In blocked mode, number and lot are edited together through PolterNumberDialog2;
                // otherwise only the number dialog opens.
                if (DeviceCheck.blocked) {
                    showPartieDialog();
                } else {
                    showPnumDialog();
                }

            }
        });

        Button home = (Button)findViewById(R.id.homebutton);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PolterBearbeiten.this, HauptSeite.class);
                startActivity(intent);
            }
        });

        final ImageButton tolist = (ImageButton)findViewById(R.id.saveedit);

        tolist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without an explicit save; remark, location and number edits are already
                // stored when they are made.
                Intent intent = new Intent(PolterBearbeiten.this, Holz_activity.class);
                startActivity(intent);

            }
        });

    }

    private void refreshHeader() {
        // Looks up and assigns wbbesView before updateWaldbesitzer, which writes to it.
        partieView.setText(polter.getPartNo());
        wbbesView = (TextView)findViewById(R.id.wbbes);
        updateWaldbesitzer();
    }

    /**
     * The generic dialog callbacks are required by DialogActionListener and do nothing in this
     * activity.
     */
    @Override
    public void onPositive(android.support.v4.app.DialogFragment dialog, Bundle args) {
    }

    @Override
    public void onNegative(android.support.v4.app.DialogFragment dialog, Bundle args) {
    }

    @Override
    public void onNeutral(android.support.v4.app.DialogFragment dialog, Bundle args) {
    }

    @Override
    public void onLocationConfirmed(android.support.v4.app.DialogFragment dialog, String newLocation) {
        polter.setStorageLocation(newLocation);
        savePolter();
        // A null location leaves the previous text in the view.
        if (polter.getStorageLocation() != null) {
            lagerortView.setText(polter.getStorageLocation());
        }

    }

    @Override
    public void onLocationGps(android.support.v4.app.DialogFragment dialog, String newLocation) {
        MapLauncher mapLauncher = new MapLauncher(polter, newLocation, this);
        // openMapWithWaldort receives userDataId, which may still be -1; a false result shows a
        // toast saying no maps app is installed.
        if (!mapLauncher.openMapWithWaldort(userDataId)) {
            Toast.makeText(getApplicationContext(),
                    "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNumberChanged(android.support.v4.app.DialogFragment dialog, String newNumber) {
        // Only an integer above zero is accepted, e.g. "7"; null, "0", "-3" or "abc" leave the
        // pile unchanged. The change is stored under polterId, and then showPolterData refreshes
        // every field.
        if (newNumber != null && NumberUtils.isInteger(newNumber)
                && NumberUtils.parseIntOrZero(newNumber) > 0) {
            polter.setNumber(newNumber);
            pnrView.setText(polter.getNumber());
            polterRepository.updatePolter(polterId, polter);

            showPolterData();
        }

    }

    /**
     * Upserts the pile as a whole, while number and lot changes go through updatePolter with
     * polterId.
     */
    protected void savePolter() {
        polterRepository.upsertPolter(polter);
    }

    public void showPnumDialog() {
        android.support.v4.app.DialogFragment popupDialog = new PolterNumberDialog();
        popupDialog.show(getSupportFragmentManager(), "PnumDialog");
    }

    public void showLagerDialog() {
        android.support.v4.app.DialogFragment popupDialog = new LocationDialog();
        popupDialog.show(getSupportFragmentManager(), "LagerDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polterbearb);

        // Order matters: initDaos creates the repositories and the default pile,
        // loadPolterFromIntent needs the repository, and setupViews may call refreshHeader, which
        // reads the loaded pile's lot number.
        initDaos();
        loadPolterFromIntent();
        setupViews();
        showPolterData();

    }

    /**
     * PolterNumberDialog2 is opened only from showPartieDialog, which the number button calls only
     * when DeviceCheck.blocked is set; setupViews has then already run refreshHeader, so wbbesView
     * is set for updateWaldbesitzer.
     */
    @Override
    public void onPolterNumberEntered(android.support.v4.app.DialogFragment dialog, String newNumber, String partienr) {
        if (newNumber != null && NumberUtils.isInteger(newNumber)
                && NumberUtils.parseIntOrZero(newNumber) > 0) {
            polter.setNumber(newNumber);
            pnrView.setText(polter.getNumber());
            polterRepository.updatePolter(polterId, polter);
        }
        // The lot number is taken even when the pile number was rejected, so a dialog with an
        // invalid number still changes the lot.
        polter.setPartNo(partienr);

        // The owner is recomputed for the new lot before saving, so the stored owner matches the
        // lot.
        updateWaldbesitzer();
        polterRepository.updatePolter(polterId, polter);

        // Shows the new lot number and runs updateWaldbesitzer a second time for the header.
        refreshHeader();

    }

    public void showPartieDialog() {
        PolterNumberDialog2 popupDialog = new PolterNumberDialog2();
        Bundle args = new Bundle();

        // The current pile number is passed to the dialog under "PNUM".
        args.putString("PNUM", polter.getNumber());

        popupDialog.setArguments(args);
        popupDialog.show(getSupportFragmentManager(), "PolterPartieDialog");

    }
}
