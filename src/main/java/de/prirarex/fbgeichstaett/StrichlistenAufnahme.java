/*
 * Records one tally list of diameter counts for a timber pile and keeps the pile's totals in step.
 * onCreate runs initState, initViews and loadFromIntent in that order. loadFromIntent either picks
 * or creates the list to show from the intent extras, or hands over to StlListProPolter and
 * finishes. Spinner changes for species, quality or length save the current list and then switch
 * to the stored list for the new combination. Diameter edits coming from the list adapter are
 * merged into the encoded measurements, saved at once, and followed by refreshList, whose
 * updateHeader recomputes and stores the pile totals.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Records a tally list for one pile. currentStrich holds one list's encoded diameter-count
 * entries. Every edit is merged through strichCodec and saved right away, and the pile totals are
 * then recomputed.
 */
public class StrichlistenAufnahme extends android.support.v7.app.AppCompatActivity implements SelectionListener, StammCallback, NumberInputDialog.NumberDialogListener, LocationDialog.LagerSelectListener {

    /**
     * Diameter last touched by onEdited or onStammChanged; the delete button does nothing while it
     * is -1 or 0.
     */
    private int selectedDiameter = -1;
    private String lastLength;
    private TextView polterText, pieceCountText;
    private TextView diameterText;
    private long polterId;
    private ImageButton deleteButton;
    private TimberLot currentPolter;
    private TallyEntry currentStrich;
    private TextView singleVolumeText;
    private TallyRepository strichStore;
    private PolterRepository polterRepository;
    /**
     * Stays -1 unless the MEINEDATEN preference holds a positive value; onLocationGps passes it on
     * to MapLauncher.
     */
    private long myDataId = -1;
    private TreeSpeciesStore speciesProvider;
    private VarietyStore qualityProvider;
    /**
     * Set while the free-length NumberInputDialog is open, so choosing the free-length entry again
     * does not open a second one; onNumberEntered clears it.
     */
    private  boolean lengthDialogShown=false;
    private ListView diameterList;
    private android.support.v4.app.FragmentManager fragmentManager;
    StrichCodec strichCodec;
    private  Context appContext;
    /**
     * Static, so shared by all instances of this activity; initViews rebinds them to the current
     * layout on each creation.
     */
    private static  WFSpinner speciesSpinner, qualityClassSpinner, lengthSpinner;

    // gemeinsame Initialisierung der Instanzvariablen
    private void initState()
    {
        appContext = getApplicationContext();
        polterRepository = new PolterRepository(this);
        strichStore = new TallyRepository(this);

        speciesProvider = new TreeSpeciesStore(this);
        qualityProvider = new VarietyStore(this);

        // A stored 0 or negative value leaves myDataId at -1.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences.getLong("MEINEDATEN", -1) > 0) {
            myDataId = preferences.getLong("MEINEDATEN", -1);
        }
        strichCodec = new StrichCodec();
        fragmentManager = getSupportFragmentManager();
        // currentPolter starts as a placeholder with default record type, species and assortment;
        // loadFromIntent replaces it when the intent carries a pile ID, but initViews reads its
        // assortment before that happens.
        currentPolter=new TimberLot();
        currentStrich=new TallyEntry(appContext);

        currentPolter.setRecordType(getResources().getString(R.string.strich1));
        currentPolter.setSpecies(getResources().getStringArray(R.array.baumarten)[1]);
        currentPolter.setAssortment(getResources().getStringArray(R.array.sortenlang)[1]);
    }

    // Daten aus dem Intent übernehmen Strichdatensatz aus Datenbank holen
    // bzw erzeugen
    private void loadFromIntent() {
        boolean vorbereiten = false;

        // NEU or Stl_ID means a specific list is wanted, which turns off the automatic
        // open-or-redirect further down.
        if (getIntent().hasExtra("NEU")) {
            vorbereiten = true;
        }
        if (getIntent().hasExtra("Stl_ID")) {
            vorbereiten = true;
        }
        // hat Intent eine Polter_ID? Dann geht es um eine neuen Strich für
        // eine bestehende Partie
        if (getIntent().hasExtra("ID")) {
            // The following lines build a probe entry with length 4.0 formatted to two places,
            // this pile, quality B and the species of the placeholder lot from initState, since
            // the stored pile is only loaded below; findEntryId then looks for a stored list with
            // that key.
            polterId = getIntent().getExtras().getLong("ID");

            // Suche zu diesem Polter noch eine Strichliste
            currentStrich.setLength(NumberUtils.formatRounded(4.0, 2));
            currentStrich.setPileId(polterId);
            currentStrich.setSpecies(currentPolter.getSpecies());
            currentStrich.setQuality("B");

            // ist diese Strichliste schon erfasst?
            if (strichStore.findEntryId(currentStrich) >= 0) {
                // A match replaces the probe with the stored list; otherwise the probe keeps its
                // key and gets empty measurements.
                currentStrich = strichStore.loadEntry(strichStore.findEntryId(currentStrich));
            } else {
                // erzeuge ein leeres StrichObject
                currentStrich.setMeasurements(strichCodec.emptyEncoded());
            }

            // Polterobject lesen
            currentPolter = polterRepository.loadPolter(polterId);
            currentPolter.setVolumeUnit(getResources().getString(R.string.fm));

            // A null or empty result means the pile has no stored list yet, so the probe built
            // above is what gets shown.
            long[] strichIds = strichStore.entryIdsForPile(polterId);
            // Without NEU/Stl_ID, exactly one stored list is opened directly. Two or more hand
            // over to StlListProPolter.
            if (strichIds != null && strichIds.length > 0 && !vorbereiten) {
                // Wenn es einen Strich gibt...
                    if (strichIds.length < 2){
                        // Dann öffne ihn
                        currentStrich = strichStore.loadEntry(strichIds[0]);
                    } else {
                        // The activity finishes and returns before saveEntry, so no probe list is
                        // stored and onCreate sees isFinishing and skips showDetails.
                        Intent intent = new Intent(this, StlListProPolter.class);
                        intent.putExtra("ID", polterId);
                        startActivity(intent);
                        finish();
                        return;
                    }
            }
        }

        // hat der Intent eine Strichliste_ID? Das bedeutet, dass ein vorhanden
        // er strich geöffnet wird
        if (getIntent().hasExtra("Stl_ID")) {
            // Stl_ID overrides any list chosen above because it is applied last.
            long strichId = getIntent().getExtras().getLong(
                    "Stl_ID");


            currentStrich = strichStore.loadEntry(strichId);
        }
        // Saving here stores a freshly created probe list, so later lookups and pile totals
        // include it.
        strichStore.saveEntry(currentStrich);
        // Position 18 is the same scroll target that updateStrich and onNumberEntered use after
        // switching lists.
        refreshList(18, -1);

        TextView polterInfo = (TextView) findViewById(R.id.polterinfos);
        polterInfo.setText(getResources().getString(R.string.polternumm) + " "
                + currentPolter.getNumber());

        // With DeviceCheck.blocked set, the part number is put in front of the pile number.
        if (DeviceCheck.blocked) {
            polterInfo.setText(getResources().getString(R.string.partie) + " "
                    + currentPolter.getPartNo() + " "
                    + getResources().getString(R.string.polternumm) + " "
                    + currentPolter.getNumber());
        }

    }

    /**
     * Pushes the loaded list's fields into the widgets; selectValue appends any value a spinner
     * lacks, so a stored length of 3.5 appears as a new 3.5m entry.
     */
    private void showDetails() {
        if (currentStrich.getSpecies() != null) {
            speciesSpinner.selectValue(currentStrich.getSpecies());
        }

        if (currentStrich.getQuality() != null) {
            qualityClassSpinner.selectValue(currentStrich
                    .getQuality());
        }

        if (currentStrich.count() != null) {
            pieceCountText.setText(currentStrich.count());
        }

        if (currentStrich.getLength() != null) {
            lengthSpinner.selectValue(currentStrich
                    .getLength()+"m");
        }



    }

    /**
     * scrollPosition is the list position to scroll to; selectedRow is the row to mark, with -1 for
     * none. The adapter is rebuilt from the encoded measurements on every call, and updateHeader
     * then writes the pile back to storage.
     */
    private void refreshList(int scrollPosition, int selectedRow) {


        // A new adapter is built on each call rather than updated, so the marked row and the
        // scroll position are applied again right after.
        final StrichListAdapter adapter = new StrichListAdapter(this,
                 currentStrich.getMeasurements(), this);
        adapter.setSelected(selectedRow);
        diameterList.setAdapter(adapter);

        diameterList.setSelection(scrollPosition);
        updateHeader();
    }

    private void initViews() {

        diameterList = (ListView) findViewById(R.id.durchmesserlist);
        singleVolumeText = (TextView) findViewById(R.id.einzanz);

        polterText = (TextView) findViewById(R.id.polt);
        pieceCountText = (TextView) findViewById(R.id.stueckanz);

        lengthSpinner = (WFSpinner) findViewById(R.id.langanz);


        deleteButton = (ImageButton) findViewById(R.id.st2deleteknopf);
        diameterText = (TextView) findViewById(R.id.ldmanz);
        diameterText.setText("");

        // Löschtaste für Durchmesserwerte
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDiameter is the last diameter touched in onEdited/onStammChanged and stays
                // -1 until then. Each press lowers its count by one, e.g. diameter 30 with count 5
                // becomes "30-4", and nothing happens at count 0.
                if (selectedDiameter > 0) {
                    // countOf takes the diameter as text, so the int is turned into a string
                    // first.
                    int zahl = currentStrich.countOf(""+selectedDiameter);

                    if (zahl > 0) {
                        String eintrag = (selectedDiameter) + "-" + (zahl-1);

                        String[] passed = strichCodec.mergeEntry(currentStrich.getMeasurements(), eintrag);
                        currentStrich.setMeasurements(strichCodec.encode(passed));

                        // The list is saved before the refresh, which keeps the visible scroll
                        // position and marks row selectedDiameter - 13, e.g. row 17 for diameter
                        // 30.
                        strichStore.saveEntry(currentStrich);

                        // Aktualisiere die Liste
                        refreshList(
                                diameterList.getFirstVisiblePosition(),
                                selectedDiameter - 13);
                    }
                }

            }
        });

        speciesSpinner = (WFSpinner) findViewById(R.id.stspinestba);
        speciesSpinner.setupItems(speciesProvider.getSpeciesOptions());
        speciesSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Index 0 is skipped, so only a real choice switches lists.
                        String[] spinnerwerte = speciesSpinner.getSpinnerwerte();

                        if (position > 0) {
                            // The current list is saved while it still carries the old species;
                            // updateStrich then loads or creates the list for the new species with
                            // the same pile, length and quality.
                            strichStore.saveEntry(currentStrich);
                            currentStrich.setSpecies(spinnerwerte[position]);
                            updateStrich(currentStrich);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

		/* Gütenspinner */
        qualityClassSpinner = (WFSpinner) findViewById(R.id.stguklasse);

        // The options come from the assortment of the placeholder lot from initState, because
        // initViews runs before loadFromIntent loads the pile.
        qualityClassSpinner.setupItems(qualityProvider.getGuetenOptions(
                currentPolter.getAssortment()));

        qualityClassSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // The position is read from the spinner itself instead of from the
                        // callback argument; index 0 is ignored as with the species spinner.
                        int sPos = qualityClassSpinner
                                .getSelectedItemPosition();
                        String[] spinnerwerte = qualityClassSpinner.getSpinnerwerte();
                        if (sPos > 0) {
                            // Same save-then-switch order as for species, keyed now by the new
                            // quality.
                            strichStore.saveEntry(currentStrich);
                            currentStrich.setQuality(spinnerwerte[sPos]);
                            updateStrich(currentStrich);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
        ImageButton saveButton = (ImageButton) findViewById(R.id.st2savek);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a storage location, the storage dialog runs first, and onLocationConfirmed opens
                // PolterBearbeiten. Otherwise it opens directly.
                if (currentPolter.getStorageLocation() == null) {
                    showStorageDialog();
                } else {
                    Intent intent = new Intent(StrichlistenAufnahme.this, PolterBearbeiten.class);
                    intent.putExtra("edit", true);
                    intent.putExtra("ID", polterId);
                    startActivity(intent);
                }
            }
        });

        ((TextView) findViewById(R.id.einzanz)).setText(currentPolter.getVolume());
        lengthSpinner.setupItems(getResources().getStringArray(R.array.langen));

        lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int sPos = lengthSpinner
                        .getSelectedItemPosition();

                String[] spinnerwerte = lengthSpinner.getSpinnerwerte();

                // The isUserSelecting check keeps programmatic selectValue calls, as in
                // showDetails and onNumberEntered, from switching lists.
                if (sPos>0 && lengthSpinner.isUserSelecting()) {
                    strichStore.saveEntry(currentStrich);


                    // An entry containing and. asks for a free length through NumberInputDialog,
                    // whose answer arrives in onNumberEntered; every other entry sets the length
                    // directly.
                    if (spinnerwerte[sPos].contains("and.")) {
                        if (!lengthDialogShown) {
                            showLengthDialog();
                        }
                    }else{
                    // 4m and 5m map to 4 and 5; any other entry has every m removed, so 2.5m
                    // becomes 2.5.
                    if (spinnerwerte[sPos].equals("4m")){
                        currentStrich.setLength("4");
                    }else if (spinnerwerte[sPos].equals("5m")){
                        currentStrich.setLength("5");
                    } else {

                        String uebernehmen = spinnerwerte[sPos].replace("m","");
                        currentStrich.setLength(uebernehmen);
                    }
                        // Runs only for fixed lengths; the free-length path switches lists in
                        // onNumberEntered instead.
                        updateStrich(currentStrich);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });
    }

    /**
     * If existsEntry finds a stored list matching the entry, that stored list replaces it and the
     * passed measurements are dropped; otherwise the entry gets empty measurements and is stored
     * as a new list.
     */
    private void updateStrich(TallyEntry strich) {

        if (strichStore.existsEntry(strich)) {
            strich = strichStore.loadEntry(strichStore.findEntryId(strich));
        } else {
            strich.setMeasurements(strichCodec.emptyEncoded());
            strichStore.saveEntry(strich);
        }
        currentStrich=strich;
        // Scrolls to position 18 with no row marked.
        refreshList(18, -1);

    }

    /**
     * Pile species, volume, pieces and quality share are recomputed from the store for polterId,
     * and savePolter writes them at once, so every refresh also updates the stored pile.
     */
    private void updateHeader() {
        currentPolter.setRecordType(getResources().getString(R.string.strich));
        currentPolter.setSpecies(strichStore.speciesForPile(polterId));
        currentPolter.setVolume(strichStore.totalVolumeForPile(polterId));
        currentPolter.setPieces(strichStore.countForPile(polterId));
        currentPolter.setQuality(strichStore.volumeShareByQuality(polterId));
        currentPolter.setAssortment(getResources().getStringArray(R.array.sortenlang)[1]);


        savePolter();

        // polterText shows the pile's total volume to three decimals, while pieceCountText shows
        // only the current list's count.
        polterText.setText(NumberUtils.formatRounded(
                NumberUtils.parseDouble(strichStore.totalVolumeForPile(polterId)), 3));
        pieceCountText.setText(currentStrich.count());
    }

    private void showLengthDialog() {

        // The flag is set before show, so a repeated selection while the dialog is coming up does
        // not open a second one.
        lengthDialogShown = true;
        android.support.v4.app.DialogFragment newFragment = new NumberInputDialog();
        Log.d("STL", " zeige Dialog");
        newFragment.show(this.fragmentManager, "LaengDialog");
    }

    @Override
    public void onSelected(int position, String zahl) {
        // Called by the list adapter; the row position travels with the diameter into the dialog
        // arguments.
        showNoticeDialog(zahl, position);
    }

    @Override
    public void onLocationConfirmed(android.support.v4.app.DialogFragment dialog, String location) {
        // Same destination as the save button; the location is stored first so PolterBearbeiten
        // loads the pile with it.
        currentPolter.setStorageLocation(location);
        savePolter();
        Intent intent = new Intent(StrichlistenAufnahme.this,PolterBearbeiten.class);
        intent.putExtra("edit", true);
        intent.putExtra("ID", polterId);
        startActivity(intent);
    }

    @Override
    public void onNumberEntered(android.support.v4.app.DialogFragment dialog, String zahl) {

        // A value equal to lastLength changes nothing: the dialog stays open and
        // lengthDialogShown stays true.
        if (NumberUtils.parseDouble(zahl) - NumberUtils.parseDouble(lastLength) != 0) {

            // The list is saved under its old length before setLength, then the list for the new
            // length is loaded or created the same way as in updateStrich.
            strichStore.saveEntry(currentStrich);
            currentStrich.setLength(zahl);

            if (strichStore.existsEntry(currentStrich)) {
                currentStrich = strichStore.loadEntry(strichStore.findEntryId(currentStrich));
            } else {
                currentStrich.setMeasurements(strichCodec.emptyEncoded());
                strichStore.saveEntry(currentStrich);
            }

            // Spinner auf die neue Länge setzen
            lengthSpinner.setvonUser(false);
            // userSelecting was cleared just above, so WFSpinner.setSelection does not call the
            // listener and the length listener's isUserSelecting check fails; otherwise selecting
            // the new value would save and switch lists again.
            Log.d("STL", "num changed");
            lengthSpinner
                    .selectValue(currentStrich.getLength() + "m");

            refreshList(18, -1);
            // Dialog schließen


            dialog.dismiss();
            // Cleared only after a changed value, so the free-length entry can open the dialog
            // again.
            lengthDialogShown=false;
        }
    }

    public void showNoticeDialog(String zahl, int position) {

        // The arguments Durchmesser and pos carry the tapped diameter and its row.
        DiameterInputDialog newFragment = new DiameterInputDialog();
        Bundle uebergabe = new Bundle();
        uebergabe.putString("Durchmesser", zahl);
        uebergabe.putInt("pos", position);
        newFragment.setArguments(uebergabe);
        newFragment.show(this.fragmentManager, "NoticeDialog");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strichliste);

        // initState must run first, because initViews reads the repositories, providers and
        // placeholder lot it creates.
        initState();

        initViews();

        // loadFromIntent needs diameterList from initViews, since it calls refreshList.
        loadFromIntent();
        // loadFromIntent finishes the activity when the pile has several lists and
        // StlListProPolter takes over; the rest of setup is skipped then.
        if (isFinishing()) {
            return;
        }

        showDetails();

        // A second refresh after showDetails scrolls to position 42.
        refreshList(42, -1);

    }

    @Override
    public void onLocationGps(android.support.v4.app.DialogFragment dialog, String location) {

        // The map is opened for this pile with the location text and myDataId; a false result
        // shows a toast saying the map app is not installed.
        MapLauncher landkarte = new MapLauncher(currentPolter, location,this);
        if (!landkarte.openMapWithWaldort(myDataId)) {
            Toast toast = Toast.makeText(getApplicationContext(), "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG);
            toast.show();

        }
    }

    protected void savePolter()
    {
        // Called on every refresh through updateHeader and after a storage location is chosen.
        polterRepository.upsertPolter(currentPolter);
    }

    public void showStorageDialog() {
        // fetch a new dialogfragment and open it
        android.support.v4.app.DialogFragment newFragment = new LocationDialog();
        newFragment.show(getSupportFragmentManager(), "LagerDialog");
    }
    @Override
    public void onEdited(int position, String diameter,  String count) {

        // The stored count is one more than the current count, e.g. diameter 30 with count 3
        // gives "30-4". A non-numeric count parses as 0 and becomes 1.
        String wertKey= diameter+"-"+(NumberUtils.parseIntOrZero(count)+1);

        // A non-numeric diameter gives 0, which keeps the delete button inactive.
        selectedDiameter = NumberUtils.parseIntOrZero(diameter);


        diameterText.setText(diameter);

        // Volumen des aktuellen Eintrags lesen
        singleVolumeText
                .setText(NumberUtils.formatRounded(
                        NumberUtils.parseDouble(currentStrich.volumeOf(diameter)), 3));

        // singleVolumeText was filled before this merge, so it shows the volume from before the
        // increment.
        String[] passed = strichCodec.mergeEntry(currentStrich.getMeasurements(), wertKey);
        currentStrich.setMeasurements(strichCodec.encode(passed));

        strichStore.saveEntry(currentStrich);

        // Aktualisiere die Liste
        refreshList(diameterList.getFirstVisiblePosition(),
                position);
    }

    @Override
    public void onStammChanged( String count,
                               String diameter, int position) {


        // count is the new absolute count for the diameter, e.g. "30" and "7" give "30-7".
        // Non-integer input is ignored.
        if (NumberUtils.isInteger(count)) {

            // The single volume is read before the merge, so it reflects the old count.
            singleVolumeText
                    .setText(NumberUtils.formatRounded(
                            NumberUtils.parseDouble(currentStrich.volumeOf(diameter)), 3));
            String wertKey= diameter+"-"+count;
            selectedDiameter = NumberUtils.parseIntOrZero(diameter);

            String[] passed = strichCodec.mergeEntry(currentStrich.getMeasurements(), wertKey);
            currentStrich.setMeasurements(strichCodec.encode(passed));

            strichStore.saveEntry(currentStrich);

            // Aktualisiere die Liste
            refreshList(diameterList.getFirstVisiblePosition(),
                    position);
        }

    }

}
