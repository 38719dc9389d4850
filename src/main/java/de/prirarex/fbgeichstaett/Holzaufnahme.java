/*
 * Runs the form for starting a new timber pile (polterRec) and hands it to one of three recording
 * activities. onCreate calls initDatabase, initPolterNummer and setupListeners in that order: the
 * first creates the repositories and the default record that the other two read and change. Each
 * recording button goes through openAufnahme, which shows a confirm dialog if the number and
 * Partie pair is already stored, and otherwise saves the pile and starts the chosen activity with
 * its number and id. When DeviceCheck.blocked is set, the Partie spinner and owner fields are
 * shown, and each Partie choice reloads the owner through loadWaldbesitz. Otherwise those views
 * are hidden and the owner is taken from the current owner.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class Holzaufnahme extends android.support.v7.app.AppCompatActivity implements DialogActionListener {

    private EditText polterNummerEingabe;
    private static final String TAG =
            Holzaufnahme.class.getSimpleName();
    private TextView partienrButton, wbnamButton, wbnrButton;
    private ForestOwnerContact forestOwnerContact;
    TimberLot polterRec;
    TimberLot lastPolterRec;
    private String polterText;
    private TextView wbnrEing, wbnam;
    private OwnerRepository ownerRepository;
    private PolterRepository polterRepository;
    private PartieRepository partieRepository;
    private WFSpinner partieSpinner;
    private String neueNummer;

    /**
     * Copies the owner of the selected Partie into the name and number fields and into the pile's
     * owner. If the pile has no Partie or the Partie has no owner id, the previous
     * forestOwnerContact is kept, which bindViews sets before the first call.
     */
    private void loadWaldbesitz() {
        if (polterRec.getPartNo() != null) {
            ProductRecord gp = partieRepository.findPartie(
                    polterRec.getPartNo());
            if (gp.getWaldbesitzerId() != null) {
                forestOwnerContact = ownerRepository.loadOwner(NumberUtils.parseIntOrZero(gp.getWaldbesitzerId()));
            }
        }
        wbnam.setText(forestOwnerContact.getKey());
        wbnrEing.setText(forestOwnerContact.getPhoneLabel());
        // The owner comes from the display name when there is no WbNr, otherwise from
        // its key.
        if (forestOwnerContact.getWbNr() == null) {
            polterRec.setOwner(forestOwnerContact.getDisplayName());
        } else {
            polterRec.setOwner(forestOwnerContact.getKey());
        }
    }

    /**
     * Proposes the next pile number as the last stored pile's number plus one, so a last pile
     * numbered "41" gives "42". With no stored pile (id 0 or less), the "1" set in initDatabase
     * stays. In both cases the Partie starts as the ohnePartie string, which bindViews replaces
     * when the block flag is set.
     */
    private void initPolterNummer() {
        long lastPolterId = polterRepository.getLastPolterId();
        Log.d(TAG, "lastPolterId = " + lastPolterId);
        if (lastPolterId > 0) {
            Log.d(TAG, "3. letzter Polter wird aufgerufen");
            lastPolterRec = polterRepository.loadPolter(lastPolterId);
            // The last pile's number must parse as an int, or Integer.parseInt throws a
            // NumberFormatException and onCreate fails.
            int lp = Integer.parseInt(lastPolterRec.getNumber());
            polterRec.setNumber("" + (lp + 1));
            Log.d(TAG, "setze Polternummer auf" + polterRec.getNumber());
            polterRec.setPartNo(getResources().
                    getString(R.string.ohnePartie));
        } else {
            polterRec.setPartNo(getResources().
                    getString(R.string.ohnePartie));
            Log.d(TAG, "4. Erstaufruf neuer Polter wird erstellt");
        }
        // Keeps the proposed number so that onPositive can put it back after the user has typed a
        // number that already exists.
        neueNummer = polterRec.getNumber();
        // Without the block flag the owner is the current owner's composite key. With it,
        // loadWaldbesitz later sets the owner from the chosen Partie.
        if (!DeviceCheck.blocked) {
            polterRec.setOwner(
                    ownerRepository.loadCurrentOwner().getCompositeKey());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holzaufnahme);

        initDatabase();
        initPolterNummer();
        setupListeners();
    }

    /**
     * clazz is the recording activity to open. The pile is saved first so that findPolterId can
     * find its row by number and Partie, and that id goes to the activity as "ID" together with
     * the number as "pnum".
     */
    private void openAufnahme(Class clazz) {
        Log.d(TAG, "Partienr = " + polterRec.getPartNo());
        Log.d(TAG, "Wb = " + polterRec.getOwner());
        if (polterExists()) {
            showPolterDialog();
        } else {
            savePolter();
            Intent intent = new Intent(this, clazz);
            intent.putExtra("pnum", polterRec.getNumber());
            long id = polterRepository.findPolterId(polterRec.getNumber(),
                    polterRec.getPartNo());
            intent.putExtra("ID", id);
            Log.d(TAG, " id = " + id);
            startActivity(intent);
        }
    }

    /**
     * Must run before initPolterNummer and bindViews, because it creates polterRec and the three
     * repositories they use. The new record starts with number "1" and the fichte and fixlaeng
     * strings as species and assortment.
     */
    private void initDatabase() {
        Context context = getApplicationContext();
        ownerRepository = new OwnerRepository(context);
        polterRepository = new PolterRepository(context);
        partieRepository = new PartieRepository(context);
        polterRec = new TimberLot();
        polterRec.setNumber("1");
        polterRec.setSpecies(getResources().getString(R.string.fichte));
        polterRec.setAssortment(getResources().getString(R.string.fixlaeng));
        // Start App database cleanup
        SharedPreferences settingsInit =
                getSharedPreferences("FBG-Eichstaett", 0);
        SharedPreferences.Editor editorInit = settingsInit.edit();
        // The "Is25Init" flag in the "FBG-Eichstaett" preferences makes deleteOrphans run only
        // once per install. commit writes the flag synchronously before onCreate goes on.
        boolean inited25 = settingsInit.getBoolean("Is25Init", false);
        if (!inited25) {
            Log.d("INIT", "mache cleanDB");
            polterRepository.deleteOrphans();
            editorInit.putBoolean("Is25Init", true);
            editorInit.commit();
        }
    }

    private void setupListeners() {
        bindViews();
        polterNummerEingabe = (EditText) findViewById(R.id.pnr);
        // The proposed number is put in the field before the watcher is attached, so inserting it
        // does not fire afterTextChanged.
        polterNummerEingabe.append("" + polterRec.getNumber());
        polterNummerEingabe.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so polterRec keeps the last non-empty value. For example,
                // deleting "42" one character at a time leaves the number at "4".
                if (s.length() > 0) {
                    polterText =
                            polterNummerEingabe.getText().toString();
                    polterRec.setNumber(polterText);
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before,
                                      int count) {
            }
        });
        TextView vanz = (TextView) findViewById(R.id.vanz);
        Button schaetzbutt = (Button) findViewById(R.id.schaetzbutt);
        schaetzbutt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAufnahme(Schaetzaufnahme.class);
            }
        });
        Button strichbutt = (Button) findViewById(R.id.strichbutt);
        strichbutt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAufnahme(StrichlistenAufnahme.class);
            }
        });
        Button estbutt = (Button) findViewById(R.id.estbutt);
        estbutt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAufnahme(EinzelstammAufnahme.class);
            }
        });
    }

    /**
     * Looks up the Partie and owner views and fills the spinner from the stored Partie numbers.
     * With the block flag set, it starts with an empty ForestOwnerContact so that loadWaldbesitz
     * has something to display when the Partie has no owner. It then sets the Partie from the
     * "PAR" extra or from the last Partie and loads that Partie's owner.
     */
    private void bindViews() {
        partienrButton = (TextView) findViewById(R.id.partienrknopf);
        wbnamButton = (TextView) findViewById(R.id.wbnamknopf);
        wbnrButton = (TextView) findViewById(R.id.wbnrknopf);
        partieSpinner = (WFSpinner) findViewById(R.id.partienr);
        wbnam = (TextView) findViewById(R.id.wbnameing);
        wbnrEing = (TextView) findViewById(R.id.wbnnreing);
        partieSpinner.setupItems(partieRepository.getPartienNumbers());
        ArrayList<View> visibilityViews = new ArrayList<>();
        visibilityViews.add(partienrButton);
        visibilityViews.add(wbnamButton);
        visibilityViews.add(wbnrButton);
        visibilityViews.add(partieSpinner);
        visibilityViews.add(wbnam);
        visibilityViews.add(wbnrEing);
        if (!DeviceCheck.blocked) {
            for (View visibilityView : visibilityViews) {
                visibilityView.setVisibility(View.INVISIBLE);
            }
        } else {
            forestOwnerContact = new ForestOwnerContact();
            // Holzliste passes its Partie under "PAR" when it opens this screen.
            if (getIntent().hasExtra("PAR")) {
                polterRec.setPartNo(getIntent().getStringExtra("PAR"));
            } else {
                // Without a "PAR" extra, the last Partie id is used as the Partie number, and a
                // Partie with that number is created if none exists yet.
                polterRec.setPartNo("" + partieRepository.getLastPartieId());
                long tmpid =
                        partieRepository.getPartieIdByNumber(
                                polterRec.getPartNo());
                if (tmpid < 0) {
                    ProductRecord p = new ProductRecord();
                    p.setPartienr(polterRec.getPartNo());
                    partieRepository.savePartie(p);
                }
            }
            // The stored Partie is preselected before the listener is attached. The call to
            // loadWaldbesitz below fills the owner for that Partie.
            partieSpinner.selectValue(polterRec.getPartNo());
            partieSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View view, int position,
                                long id) {
                            // The selected position indexes the value array held by the spinner,
                            // and that value becomes the pile's Partie.
                            polterRec.setPartNo(
                                    partieSpinner.getSpinnerwerte()[position]);
                            loadWaldbesitz();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
            loadWaldbesitz();
        }
    }

    /**
     * Builds the "already exists" dialog with id 1. Its message is the polterschonda text followed
     * by the current number, and the positive button carries the abbrechen label. The activity
     * reacts to that button in onPositive.
     */
    private void showPolterDialog() {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle dialogArgs = new Bundle();
        dialogArgs.putInt("DID", 1);
        dialogArgs.putString("title",
                getApplicationContext().getResources()
                .getString(R.string.app_name));
        dialogArgs.putString("message",
                getApplicationContext()
                        .getResources().getString(
                                R.string.polterschonda)
                                + polterRec.getNumber());
        dialogArgs.putString("posbut",
                getApplicationContext().getResources()
                    .getString(R.string.abbrechen));
        dialogFragment.setArguments(dialogArgs);
        dialogFragment.show(
                getSupportFragmentManager(),
                "WFDialog");
    }

    /**
     * A pile counts as existing only if both the number and the Partie match, so the same number
     * in another Partie is allowed.
     */
    protected boolean polterExists() {
        if (polterRepository.exists(polterRec.getNumber(),
                                    polterRec.getPartNo())) {
            return true;
        }
        return false;
    }

    /**
     * Fills in the default species and assortment again if either has been cleared, then passes
     * the record to upsertPolter.
     */
    protected void savePolter() {
        if (polterRec.getSpecies() == null) {
            polterRec.setSpecies(getResources().getString(R.string.fichte));
        }
        if (polterRec.getAssortment() == null) {
            polterRec.setAssortment(
                    getResources().getString(R.string.fixlaeng));
        }
        polterRepository.upsertPolter(polterRec);
    }

    @Override
    public void onPositive(android.support.v4.app.DialogFragment dialog, Bundle args) {
        // Restores the number proposed in initPolterNummer. setText fires the watcher, which
        // writes the same value into polterRec again.
        polterRec.setNumber(neueNummer);
        polterNummerEingabe.setText(polterRec.getNumber());
    }

    @Override
    public void onNeutral(android.support.v4.app.DialogFragment dialog, Bundle args) {
        // Do nothing
    }

    @Override
    public void onNegative(android.support.v4.app.DialogFragment dialog, Bundle args) {
        // Do nothing
    }
}
