/*
 * Records single logs of one timber pile and keeps the pile totals current. onCreate must call its
 * steps in order: initDependencies builds the repositories and a blank record, readIntent loads
 * the pile and either a stored log to edit (ESTID) or a fresh record with the next free number,
 * bindViews wires the widgets using the pile assortment read before, and showStamm fills the form.
 * Length entry may carry the diameter as its last two digits; parseLengthInput and
 * splitLengthInput separate them, saveDiameter validates and computes volume, and commitStamm
 * stores the log and moves to the next number. A Klammer mode instead groups several records under
 * one number through dialogs 311 and 312, sharing klammerIndex, klammerKey and klammerSummary.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class EinzelstammAufnahme extends AppCompatActivity implements LocationDialog.LagerSelectListener {

  /**
   * View references are static, so every instance shares them; bindViews reassigns them on each
   * onCreate.
   */
  private static TextView polterLabel;
  private static EditText stammnrEdit;
  private static EditText laengeEdit;
  private static EditText durchmesserEdit;
  private static WFSpinner holzgueteSpinner;
  private static Button klammerButton;
  private static WFSpinner baumartSpinner;
  private static Button angabenButton;
  private String laengeText;
  private String stammnrText;
  private String durchmesserText;
  private String klammerSummary;
  /**
   * klammerIndex counts the parts of the current Klammer group; klammerKey is "number_index", e.g.
   * log 7, part 1 gives "7_1".
   */
  protected int klammerIndex = 0;
  protected String klammerKey = "";
  /**
   * Stays -1 until the intent supplies "ID" or the edited log's pile id.
   */
  private long polterId = -1;
  private boolean laengeGleich;
  private boolean klammerActive;
  private Button saveButton;
  /**
   * True only when an existing log was passed as ESTID; it switches saving to updateStamm and
   * shows the save button.
   */
  private boolean estMode;
  private long estPolterId = -1;

  private int stammCount = 0;
  private int durchmesser;
  private TimberLot polter;
  private StammRecord stamm;

  private EinzelstammRepository stammRepository;
  private VarietyStore holzgueteSource;
  private TreeSpeciesStore holzartHelper;
  private PolterRepository polterRepo;
  private BarkDeductionRepository barkDeductions;
  private ImageButton lagerButton;
  /**
   * Static flag, only reset in initDependencies.
   */
  private static boolean pendingSave;

  /**
   * False after readIntent falls back to the default species; the next showStamm then skips
   * selecting the species once and sets it back to true.
   */
  private boolean spinnerReady = true;

  /**
   * Passed to MapLauncher; nothing in this class assigns it after initialisation.
   */
  private long kartenId = -1;

  /**
   * Makes data the current record, resets the cached diameter to 0, binds the record to polterId
   * and refreshes header and form. Outside edit mode the diameter field is cleared before being
   * refilled from the record.
   */
  private void showStamm(StammRecord data) {
    stamm = data;
    durchmesser = 0;
    data.setPolterId("" + polterId);

    Log.d("Einzelstamm - Aufnahme", "Polternummer = " + polter.getNumber());

    showPolterHeader(polter);

    saveButton.setVisibility(View.INVISIBLE);
    if (estMode) {
      saveButton.setVisibility(View.VISIBLE);
    }
    else {
      durchmesserEdit.setText("");
    }

    // A number of 0 becomes 1, so the number field is always filled on the next line.
    if (stamm.getStammnummer() == 0) {stamm.setStammnummer(1);}
    if (stamm.getStammnummer() != 0) {stammnrEdit.setText("" + stamm.getStammnummer());}
    Log.d("Einzelstamm - Aufnahme","Polterid = "+stamm.getPolterId()+" Stammnr = "+stamm.getStammnummer());

    if (stamm.getLaenge() != null) {
      laengeEdit.setText("");
      // Writing via append after clearing puts the stored length into the field, which then takes
      // focus for the next entry.
      laengeEdit.append("" + stamm.getLaenge());
      laengeEdit.requestFocus();
    }
    else {
      laengeEdit.setText("");
    }

    if (stamm.getDurchmesser() != null) {
      durchmesserEdit.setText(stamm.getDurchmesser());
      // Integer.parseInt throws NumberFormatException if the stored diameter is not a plain
      // integer.
      durchmesser = Integer.parseInt(stamm.getDurchmesser());
    } else {durchmesserEdit.setText("");}

    // Without a species the placeholder at position 0 is shown; with one it is selected unless
    // spinnerReady is false, in which case only the flag is reset.
    if (stamm.getBaumart() == null) {
      baumartSpinner.setSelection(0);
    } else {
      if (spinnerReady) {
        baumartSpinner.selectValue(stamm.getBaumart());
      }
      else {
        spinnerReady = true;
      }
    }

    if (stamm.getGuete() != null) {
      holzgueteSpinner.selectValue(stamm.getGuete());
    }
    else {
      // Without a stored quality the first option is selected.
      holzgueteSpinner.selectValue(holzgueteSpinner.getSpinnerwerte()[0]);
    }
  }

  /**
   * Every opened screen receives the pile id as "ID".
   */
  private void openActivity(Class<?> activityClass) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("ID", polterId);
    startActivity(intent);
  }

  /* Trennt die Eingabe in Länge und Durchmesser (die letzten zwei Ziffern),
   * mit oder ohne Dezimaltrenner
   */
  private void splitLengthInput(String input, String diameterText) {
    // Without a separator the last two characters are the diameter and the rest the length: "835"
    // gives length 8 and diameter "35", written back to both fields before volume and commit.
    if ((!(input.contains(",")) && !(input.contains(".")))) {
      Log.d("Einzelstamm - Aufnahme", "Die Längeneingabe enthält kein Komma");
      double data = NumberUtils.parseDouble(input.substring(0, input.length() - 2));
      String rounded = NumberUtils.formatRounded(data, 2);
      stamm.setLaenge(rounded);
      stamm.setDurchmesser(diameterText);
      setLengthAndDiameter(rounded, diameterText);
    } else {
      // With a separator, up to two decimal digits means the input is only a length: "12,5" is
      // checked, stored and focus moves to the diameter field without committing.
      String decimalPart = NumberUtils.getDecimalPart(input);
      if (decimalPart.length() <= 2) {
        double data = NumberUtils.parseDouble(input);
        if (!checkLength(data)) {
          return;
        }
        String rounded = NumberUtils.formatRounded(data, 2);
        stamm.setLaenge(rounded);
        durchmesserEdit.requestFocus();
        return;
      }
      // More than two decimal digits: "12,535" splits into length "12,5" and diameter "35", then
      // the bark deduction toast, volume and commit follow.
      String diameter = input.substring(input.length() - 2, input.length());
      double data = NumberUtils.parseDouble(input.substring(0, input.length() - 2));
      String rounded = NumberUtils.formatRounded(data, 2);
      stamm.setLaenge(rounded);
      stamm.setDurchmesser(diameter);
      setLengthAndDiameter(rounded, diameter);
      Toast.makeText(this, getResources().getString(R.string.ra_abgezogen1) + " " +
                           barkDeductions.getDeduction(stamm.getBaumart(), NumberUtils.parseIntOrZero(stamm.getDurchmesser())) + " " +
                           getResources().getString(R.string.ra_abgezogen2), Toast.LENGTH_SHORT).show();
    }
    stammRepository.computeVolume(stamm);
    commitStamm();
  }

  /**
   * Persists the current record and then recalculates the pile from its logs and writes the pile
   * back. In edit mode the row with estId is updated; otherwise saveStamm is given the number and
   * pile id as strings.
   */
  private void saveStamm() {
    if (estMode) {
      stammRepository.updateStamm(stamm, estId);
    }
    else {
      stammRepository.saveStamm(stamm, stamm.getStammnummer() + "", polterId + "");
    }
    stammRepository.populatePolter(polter, polterId);
    polterRepo.updatePolter(polterId, polter);

  }

  /**
   * Row id of the log being edited; read only when estMode is true.
   */
  private long estId;

  /*
   * Speichert den Stammdatensatz in der Datenbank, generiert eine neue Stammnummer
   * faengt den Sonderfall ab ob ein Klammerstamm da ist
   *
   */
  private void commitStamm() {
    // In Klammer mode storing is left to the group dialogs, which insert each part themselves.
    if (klammerActive) {
      showKlammerDialog();
      return;
    }
    // A number already used in this pile shows dialog 300 and neither saves nor advances, so the
    // form keeps its values for correction.
    if (stammRepository.existsStamm(stamm.getStammnummer() + "", stamm.getPolterId())) {
      showDialog(300);
    }
    else {
      // A positive row id leads to saveStamm, which also refreshes the pile totals;
      // createNextStamm runs whether or not the insert returned a positive id.
      long stammId = stammRepository.saveStamm(stamm, stamm.getStammnummer() + "", polterId + "");
      if (stammId > 0) {
        saveStamm();
      }
      else {
        Log.d("Einzelstamm - Aufnahme"," Der id = "+stammId);
      }
      createNextStamm();
    }
  }

  /**
   * Must run before readIntent, which uses stammRepository, polterRepo, holzartHelper and the
   * blank record created here.
   */
  private void initDependencies() {
    klammerActive = false;
    laengeGleich = false;
    stammRepository = new EinzelstammRepository(this);
    holzgueteSource = new VarietyStore(this);
    polterRepo = new PolterRepository(this);
    barkDeductions = new BarkDeductionRepository(this);
    holzartHelper = new TreeSpeciesStore(this);
    polter = new TimberLot();
    stamm = new StammRecord(0, null, null, null, null, null, null, null, null, null, null);
    durchmesser = 0;
    klammerSummary = "";
    pendingSave = false;
  }

  /**
   * Must run after readIntent: the quality options depend on the pile assortment set there and the
   * savestamm button on estMode.
   */
  private void bindViews() {
    polterLabel = (TextView) findViewById(R.id.pnr);
    stammnrEdit = (EditText) findViewById(R.id.stammnredit);
    laengeEdit = (EditText) findViewById(R.id.editlaenge);
    laengeEdit.requestFocus();
    durchmesserEdit = (EditText) findViewById(R.id.durchmesseredit);
    holzgueteSpinner = (WFSpinner) findViewById(R.id.est2holzguete);
    angabenButton = (Button) findViewById(R.id.einzelstamm2angaben);

    saveButton = (Button) findViewById(R.id.save2dit);

    final Button laengGleichButton = (Button) findViewById(R.id.laenggleich);
    laengGleichButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When on, createNextStamm copies the previous length into the next log; the label shows
        // the action the next press will take.
        if (! laengeGleich) {
          laengeGleich = true;
          laengGleichButton.setText(R.string.laengversch);
        }
        else {
          laengeGleich = false;
          laengGleichButton.setText(R.string.laengegleich);
        }
      }
    });

    baumartSpinner = (WFSpinner) findViewById(R.id.spinestba);
    baumartSpinner.setupItems(holzartHelper.getSpeciesOptions());
    baumartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @SuppressWarnings("Since15")
      @Override
      public void onItemSelected(AdapterView <?> spinnerData, View arg1, int arg2, long arg3)
      {
        String[] check = baumartSpinner.getSpinnerwerte();
        int selectedPos = baumartSpinner.getSelectedItemPosition();
        // Species is stored and saved only for positions above 0 and when isUserSelecting returns
        // true, so selectValue calls from showStamm take this path only if that method reports
        // them as user selections.
        if (selectedPos>0 && baumartSpinner.isUserSelecting()) {
          stamm.setBaumart(check[selectedPos]);
          saveStamm();
        }
      }
      @Override
      public void onNothingSelected(AdapterView <?> spinnerData) {
      }
    });

    holzgueteSpinner.setupItems(holzgueteSource.getGuetenOptions(polter.getAssortment()));
    holzgueteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @SuppressWarnings("Since15")
      @Override
      public void onItemSelected(AdapterView <?> spinData, View arg1, int arg2, long arg3)
      {

        // Quality is set on the record, including position 0, but not saved until the next commit.
        int pos = holzgueteSpinner.getSelectedItemPosition();
        String[] val = holzgueteSpinner.getSpinnerwerte();
        stamm.setGuete(val[pos]);
      }
      @Override
      public void onNothingSelected(AdapterView <?> spinData)
      {
      }
    });

    angabenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("Einzelstamm - Aufnahme", "hast geklickt");
        // The list opens only when getMaxStammnummer returns a non-zero number for this pile.
        int istStamm = stammRepository.getMaxStammnummer(polterId);
        if (istStamm != 0) {
          openActivity(Einzelstammliste.class);
        }
      }
    });

    stammnrEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                int arg3) {
        stammnrText = stammnrEdit.getText().toString();

      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                    int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {

        // One to five characters set the number directly, with values below 1 stored as 1. Exactly
        // six characters match neither branch and leave the number unchanged.
        if ((arg0.length() > 0 & arg0.length() < 6)) {
          int stammNr = Integer.parseInt(stammnrText);
          if (stammNr > 0) {stamm.setStammnummer(stammNr);}
          else stamm.setStammnummer(1);
        }
        // More than six characters are cut to six, e.g. "1234567" to "123456", checked for
        // duplicates and saved; setText then fires this watcher again with six characters, which
        // is ignored.
        if (arg0.length() > 6) {
          stammnrText = stammnrText.substring(0, 6);
          int stammNr = Integer.parseInt(stammnrText);
          if (stammRepository.existsStamm(stammNr + "", polterId + "")) {
            showDialog(300);
          } else {
            stamm.setStammnummer(stammNr);
            saveStamm();
          }
          stammnrEdit.setText(stammnrText);
        }
        arg0.length();
      }
    });

    laengeEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the length field clears it so the next entry starts empty.
        laengeEdit.setText("");
      }
    });

    laengeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        Log.d("Einzelstamm - Aufnahme", "enter pressed");
        // Returning true consumes every editor action, including Enter, after parsing.
        parseLengthInput();
        return true;
      }});

    durchmesserEdit.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
          // Only the key-down of Enter is handled; other keys, and the key-up, are passed on by
          // returning false.
          if (estMode) {
            saveAndExit();
          }
          else {
            saveDiameter();
            if (klammerActive) {
              showKlammerDialog();
            }
            else {
              commitStamm();
            }
          }
          return true;
        }
        return false;
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveAndExit();
      }
    });

    Button savestammButton = (Button) findViewById(R.id.savestamm);
    if (estMode) {savestammButton.setVisibility(View.INVISIBLE);}
    savestammButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Length is parsed first; when a combined entry already committed and advanced, the new
        // form has an empty diameter, so the second commit below is skipped.
        parseLengthInput();

        if (durchmesserEdit.getText().toString().length() > 0) {
          saveDiameter();
          if (klammerActive) {
            showKlammerDialog();
          } else {
            commitStamm();
          }
        }
      }
    });


    klammerButton = (Button) findViewById(R.id.klammer);
    klammerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both dialogs set the same state on OK, so pressing again restarts the group at index 1
        // with the current number.
        if (klammerActive) {
          showDialog(309);
        }
        else {
          showDialog(310);
        }
      }
    });

    lagerButton = (ImageButton) findViewById(R.id.est2savek);
    lagerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a storage location it is asked for first; onLocationConfirmed then opens
        // the polter editor.
        if (polter.getStorageLocation() == null) {
          openLagerDialog();
        } else {
          Intent intent = new Intent(EinzelstammAufnahme.this, PolterBearbeiten.class);
          intent.putExtra("edit", true);
          intent.putExtra("ID", polterId);
          Log.d("Einzelstamm - Aufnahme", " zumPolter polterid = " + polterId + " Polternummer = " + polter.getNumber());
          startActivity(intent);
        }
      }
    });
  }

  private void showPolterHeader (TimberLot polterTmp) {
    // The header is built from the field polter; the parameter is used only for logging. When
    // DeviceCheck.blocked is set the part number is prefixed.
    polterLabel.setText(getResources().getString(R.string.polternumm) + " " + polter.getNumber());
    if (DeviceCheck.blocked) {
      String partNr = polter.getPartNo();
      polterLabel.setText("Partie " + partNr + " " + getResources().getString(R.string.polternumm) + " " + polter.getNumber());
    }
    Log.d("Einzelstamm - Aufnahme"," auf Polter einst Stelle Polterspinner ein auf : "+polterTmp.getNumber());
  }

  /*
   * Fragt Daten im Intent des Aufrufs ab:
   * entweder wird ein bestehender Stamm (ESTID) aus der DB geholt
   * und bearbeitet oder die hochgezählte
   * Stammnummer wird angezeigt
   */
  private void readIntent() {

    // Pile changes made here (species, unit, assortment, record type, pieces) stay in memory until
    // saveStamm writes the pile through updatePolter.
    if (getIntent().hasExtra("ID")) {
      polterId = getIntent().getExtras().getLong("ID");
      Log.d("Einzelstamm - Aufnahme","RowId bekommen =  "+polterId);
      polter = polterRepo.loadPolter(polterId);

      if (polter.getSpecies() == null || polter.getSpecies().length() == 0) {
        polter.setSpecies(getResources().getString(R.string.fichte));
        spinnerReady = false;
        Log.d("Einzelstamm - Aufnahme","holzart = " + polter.getSpecies());
      }
      Log.d("Einzelstamm - Aufnahme","polterid = "+polterId+" Polternummer = "+polter.getNumber());

      polter.setVolumeUnit(getResources().getString(R.string.fm));
      Log.d("Einzelstamm - Aufnahme","holzart = " + polter.getSpecies());
      String species = holzartHelper.stripSuffix(polter.getSpecies());
      String[] assortmentOffer = holzartHelper.getSortOptions(species);
      // The assortment is the second sort option of the species after stripSuffix, so
      // getSortOptions must return at least two entries.
      polter.setAssortment(assortmentOffer[1]);
      if (polter.getRecordType() == null) {
        polter.setRecordType(getResources().getString(R.string.est));
        polter.setPieces("0");
      }
      else {
        // Any record type not containing "Ein" is replaced and its piece count reset to "0".
        if (! polter.getRecordType().contains("Ein")) {
          polter.setRecordType("Einzelstammaufnahme");
          polter.setPieces("0");
        }
      }
    }
    // ESTID overrides the pile from "ID": the edited log's own pile is loaded and polterId set to
    // it, which also makes estPolterId equal polterId.
    if (getIntent().hasExtra("ESTID")) {
      estMode = true;
      estId = getIntent().getExtras().getLong("ESTID");
      stamm = stammRepository.getStammById(estId);
      estPolterId = Long.parseLong(stamm.getPolterId());
      polter = polterRepo.loadPolter(estPolterId);
      polterId = estPolterId;
      Log.d("Einzelstamm - Aufnahme", " ESTID polterid = " + polterId + " Polternummer = " + polter.getNumber());
      // Requires the stored log to hold an integer diameter; Integer.parseInt throws otherwise.
      int diameter = Integer.parseInt(stamm.getDurchmesser());
    } else {
      // New logs take the species of the pile's last stored log, or the default species with
      // spinnerReady cleared when the pile has none.
      stamm.setStammnummer(nextStammNumber());
      long lastId = stammRepository.getLastIdByPolter(polterId + "");
      if (lastId > 0) {
        StammRecord lastStamm = stammRepository.getStammById(lastId);
        String species = lastStamm.getBaumart();
        stamm.setBaumart(species);
      } else {
        stamm.setBaumart(getResources().getString(R.string.fichte));
        spinnerReady = false;
      }
      estMode = false;
    }
  }

  /**
   * Shows dialog 300 for a duplicate number only for the first part, but continues either way: the
   * part is appended to the summary and dialog 311 follows while klammerIndex is below 2, dialog
   * 312 from 2 on, e.g. index 1 gives 311, and after its OK index 2 gives 312.
   */
  protected void showKlammerDialog() {
    if (stammRepository.existsStamm(stamm.getStammnummer() + "", stamm.getPolterId())) {
      if (klammerIndex <= 1) {
        showDialog(300);
      }
    }
    klammerSummary = klammerSummary + klammerKey + ": " + stamm.describe();
    if ( klammerIndex < 2) {
      showDialog(311);
    }
    if (klammerIndex > 1) {
      showDialog(312);
    }
  }

  /**
   * One or two characters are a bare length: both blocks below run for a single character and
   * store the same value, then focus moves to the diameter without saving.
   */
  protected void parseLengthInput() {
    laengeText = laengeEdit.getText().toString();
    int length = laengeText.length();
    // Behandelt den Fall, dass die Länge einstellig eingegeben wird
    if (length > 0 && length < 2) {
      Log.d("Einzelstamm - Aufnahme", "Die Längeneingabe ist eine Ziffer lang");
      double data = NumberUtils.parseDouble(laengeText);
      String rounded = NumberUtils.formatRounded(data, 2);
      stamm.setLaenge(rounded);
      durchmesserEdit.requestFocus();
    }
    if (length > 0 && length < 3) {
      Log.d("Einzelstamm - Aufnahme", "Die Längeneingabe ist zwei Ziffer lang");
      double data = NumberUtils.parseDouble(laengeText);
      String rounded = NumberUtils.formatRounded(data, 2);
      stamm.setLaenge(rounded);
      durchmesserEdit.requestFocus();
    }
    String diameterText;
    // Longer input ends in two diameter characters. For exactly four characters the first two are
    // checked as a length: "1235" checks 12, and since the formatted 12 does not match "35",
    // splitLengthInput receives it like three or five characters do.
    if (length > 2) {
      Log.d("Einzelstamm - Aufnahme", "Die Längeneingabe ist  mehr als zwei Ziffer lang");
      diameterText = laengeText.substring(laengeText.length() - 2, laengeText.length());
      double data;
      if (length == 4) {
        Log.d("Einzelstamm - Aufnahme", "Die Längeneingabe ist  genau vier Ziffer lang");
        data = NumberUtils.parseDouble(laengeText.substring(laengeText.length() - 4, laengeText.length() - 2));
        if (!checkLength(data)) {
          return;
        }
        String rounded = NumberUtils.formatRounded(data, 2);
        // Only when the formatted length string equals the diameter characters is the entry saved
        // directly through saveLength.
        if (rounded.equals(diameterText)) {
          stamm.setLaenge(rounded);
          Log.d("Einzelstamm - Aufnahme", "länge = " + rounded);
          saveLength(rounded, diameterText);
          return;
        }
      } else {
        Log.d("Einzelstamm - Aufnahme",
                "Die Längeneingabe ist nmehr als zwei aber nicht  genau vier Ziffer lang");
      }
      splitLengthInput(laengeText, diameterText);
    }
  }

  /**
   * Carries quality and species to a fresh record; the length is copied only with laengeGleich on.
   */
  protected void createNextStamm() {
    int currentStammnummer = stamm.getStammnummer();
    String laenge = stamm.getLaenge();
    String baumart = stamm.getBaumart();
    String guete = stamm.getGuete();


    stamm = new StammRecord(0, null, null, null, null, null, null, null, null, null, null);

    stamm.setGuete(guete);
    stamm.setBaumart(baumart);
    currentStammnummer++;
    // Next number is current plus one unless taken, then the pile maximum plus one: current 5,
    // with 6 used and maximum 9, gives 10.
    if (stammRepository.existsStamm((currentStammnummer + ""), polterId + "")){
      stammCount = stammRepository.getMaxStammnummer(polterId);
      stamm.setStammnummer(stammCount + 1);
    } else {
      stamm.setStammnummer(currentStammnummer);
    }

    if (laengeGleich) {
      stamm.setLaenge(laenge);
    }
    showStamm(stamm);
  }

  /**
   * Reads the field this.durchmesser, not the parameter; saveDiameter sets the field just before
   * calling. 0 shows a note and passes, 81 to 199 warn and pass, above 200 fail; 80 and 200 pass
   * silently.
   */
  protected boolean checkDiameter(int durchmesser) {
    if (this.durchmesser == 0) {
      Log.d("Einzelstamm - Aufnahme", "dialog 1" );
      showDialog(336); // Hinweis, dass die Stärke Null ist
    }
    if (200 > this.durchmesser && this.durchmesser > 80) {
      showDialog(304);
    }
    if (this.durchmesser > 200) {
      showDialog(305);
      return false;
    }
    return true;
  }

  public void showKeyboard() {
    InputMethodManager imeMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // toggleSoftInput toggles the keyboard, so it hides it if it is already showing.
    imeMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * saveDiameter itself re-reads the length field through parseLengthInput before the record is
   * committed or handed to the Klammer dialog.
   */
  protected void saveLength(String laenge, String diameter) {
    setLengthAndDiameter(laenge, diameter);
    saveDiameter();
    if (klammerActive){
      showKlammerDialog();
    }
    else {
      commitStamm();
    }
  }

  protected int nextStammNumber() {
    // An empty pile gives 1; next is 0 only if getMaxStammnummer returns -1, which is also mapped
    // to 1.
    int next = stammRepository.getMaxStammnummer(polterId) + 1;
    if (next == 0) {
      next = 1;
    }
    return next;
  }

  protected void setLengthAndDiameter(String laenge, String diameter) {
    // Only the fields change; the record is updated by the callers.
    laengeEdit.setText(laenge);
    durchmesserEdit.setText(diameter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.estneuaufnahme);
    initDependencies();
    readIntent();
    bindViews();
    showStamm(stamm);

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog.Builder builder;
    switch(id) {
    case 300:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(getResources().getString(R.string.estalert) + " " + stamm.getStammnummer());
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.stammnummeraend, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

      AlertDialog alert = builder.create();
      return alert;
    case 302:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(R.string.sehrlang);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

      alert = builder.create();
      return alert;
    case 303:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(R.string.zulang);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

      alert = builder.create();
      return alert;
    case 304:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(R.string.sehrdick);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });
      alert = builder.create();
      return alert;
    case 305:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(R.string.zudick);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Confirming the too-thick warning empties the diameter field for a new entry.
                  durchmesserText = "";
                  durchmesserEdit.setText(durchmesserText);}
              });
      alert = builder.create();
      return alert;
    case 309:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(getResources().getString(R.string.klammerst));
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  klammerActive = true;
                  klammerIndex = 1;
                  klammerKey = stamm.getStammnummer() + "_" + klammerIndex;
                }
              });
      builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
      });
      alert = builder.create();
      return alert;
    case 310:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(getResources().getString(R.string.klammerst));
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  klammerIndex = 1;
                  klammerActive = true;
                  klammerKey = stamm.getStammnummer() + "_" + klammerIndex;
                }
              });
      builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
      });
      alert = builder.create();
      return alert;
    case 311:
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.klstaufn);
      builder.setMessage(klammerSummary);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.nextKlSt, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Stores the current part under its key, increments the index and rebuilds the
                  // key from the number prefix, e.g. "7_1" stored, the next part gets "7_2" with
                  // the same number, pile, quality and species.
                  stamm.setKlSt(klammerKey);
                  klammerIndex++;
                  String[] rand = klammerKey.split("_");
                  klammerKey = rand[0] + "_" + klammerIndex;
                  klammerActive = true;
                  stammRepository.insertStamm(stamm);
                  saveStamm();
                  StammRecord next = new StammRecord(0, null, null, null, null, null, null, null, null, null, null);
                  next.setPolterId(polterId + "");
                  next.setStammnummer(stamm.getStammnummer());
                  klammerKey = rand[0] + "_" + klammerIndex;
                  next.setKlSt(klammerKey);
                  next.setGuete(stamm.getGuete());
                  next.setBaumart(stamm.getBaumart());
                  showStamm(next);
                }
              });
      alert = builder.create();
      return alert;
    case 312:
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.klstaufn);
      builder.setMessage(klammerSummary);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.nextKlSt, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  stamm.setKlSt(klammerKey);
                  klammerIndex++;
                  String[] rand = klammerKey.split("_");
                  klammerKey = rand[0] + "_" + klammerIndex;
                  klammerActive = true;
                  stammRepository.insertStamm(stamm);
                  saveStamm();
                  StammRecord next = new StammRecord(0, null, null, null, null, null, null, null, null, null, null);
                  next.setPolterId(polterId + "");
                  next.setStammnummer(stamm.getStammnummer());
                  next.setKlSt(klammerKey);
                  next.setGuete(stamm.getGuete());
                  next.setBaumart(stamm.getBaumart());
                  showStamm(next);
                }
              });
      // Finishing stores the last part, leaves Klammer mode, clears key, summary and index, and
      // advances past the group's number.
      builder.setNegativeButton(R.string.fertig, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          stamm.setKlSt(klammerKey);
          stammRepository.insertStamm(stamm);
          saveStamm();
          klammerActive = false;
          klammerKey = "";
          klammerSummary = "";
          klammerIndex = 0;
          createNextStamm();
        }
      });
      alert = builder.create();
      return alert;
    case 336:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(getResources().getString(R.string.strnull));
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
              });
      alert = builder.create();
      return alert;
    case 337:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Einzelstamm - Aufnahme");
      builder.setMessage(getResources().getString(R.string.ausnull));
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.ok, new
              DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
              });
      alert = builder.create();
      return alert;

    }
    return super.onCreateDialog(id);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPrepareDialog(int id,Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case 311:
    case 312:
      ((AlertDialog)dialog).setMessage(klammerSummary);
      return;
    }
  }

  @Override
  public void onResume() {

    super.onResume();
    // Showing the keyboard on each resume lets measuring continue straight after returning from
    // another screen.
    showKeyboard();
  }

  public void openLagerDialog() {
    // The result comes back through onLocationConfirmed or onLocationGps, since this activity
    // implements LagerSelectListener.
    DialogFragment dialog = new LocationDialog();
    Bundle args = new Bundle();

    dialog.show(getSupportFragmentManager(), "LagerDialog");
  }

  @Override
  public void onLocationConfirmed(DialogFragment dialog, String name) {
    // The chosen location is saved with the pile before the editor opens, so the editor reads it
    // from storage.
    polter.setStorageLocation(name);
    polterRepo.savePolter(polter);
    Intent intent = new Intent(this, PolterBearbeiten.class);
    intent.putExtra("edit", true);
    intent.putExtra("ID", polterId);
    startActivity(intent);
  }

  @Override
  public void onLocationGps(DialogFragment dialog, String name) {
    MapLauncher mapLauncher = new MapLauncher(polter, name, this);
    // A false result from openMapWithWaldort shows the toast that no map app is installed.
    if (!mapLauncher.openMapWithWaldort(kartenId)) {
      Toast.makeText(getApplicationContext(), "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
    }
  }

  protected void saveAndExit() {
    boolean existiert = stammRepository.existsStamm(stamm.getStammnummer() + "", stamm.getPolterId() + "");
    // In edit mode estPolterId equals polterId, so dialog 300 never blocks there; for new logs a
    // used number shows it and skips saving. The list opens in both cases.
    if (estPolterId != polterId && existiert){
      showDialog(300);
    } else {
      parseLengthInput();
      saveDiameter();
      saveStamm();
    }
    openActivity(Einzelstammliste.class);
  }

  /**
   * Zero only shows a note and returns focus to the length field. 23 to 49 warns; above 50 clears
   * the length and gives false. Exactly 22 and 50 pass silently.
   */
  protected boolean checkLength(double data) {
    boolean valid = true;
    if (data == 0) {
      showDialog(336); // Hinweis, dass der Wert Null ist
    }
    if (data > 0) {
      // Stores the raw field text as length, not the checked value; callers overwrite it with the
      // rounded value afterwards.
      stamm.setLaenge(laengeText);
      if (50 > data & data > 22) {
        showDialog(302);
      }
      if (data > 50) {
        showDialog(303);
        valid = false;
        laengeText = "";
        laengeEdit.setText(laengeText);
        stamm.setLaenge(laengeText);
      }
      // Deduction toast and volume run only for lengths above 0 up to 50.
      if (valid) {
        Toast.makeText(this, getResources().getString(R.string.ra_abgezogen1) + " " +
                barkDeductions.getDeduction(stamm.getBaumart(), NumberUtils.parseIntOrZero(stamm.getDurchmesser())) + " " +
                getResources().getString(R.string.ra_abgezogen2), Toast.LENGTH_SHORT).show();
        stammRepository.computeVolume(stamm);
      }
    }
    else {
      laengeEdit.requestFocus();
    }
    return valid;
  }

  protected void saveDiameter() {
    // Non-integer text leaves the record unchanged and skips all checks.
    durchmesserText = durchmesserEdit.getText().toString();
    if (NumberUtils.isInteger(durchmesserText)) {
      // The field is set first because checkDiameter reads it rather than its argument.
      durchmesser = NumberUtils.parseIntOrZero(durchmesserText);
      if (checkDiameter(durchmesser)) {
        // The species defaults before the bark deduction lookup, which is keyed on species and
        // diameter.
        if (stamm.getBaumart() == null) {
          stamm.setBaumart(getResources().getString(R.string.fichte));
        }
        int abzug = barkDeductions.getDeduction(stamm.getBaumart(), durchmesser);
        Toast.makeText(this, getResources().getString(R.string.ra_abgezogen1) + " " +
                abzug + " " +
                getResources().getString(R.string.ra_abgezogen2), Toast.LENGTH_SHORT).show();
        stamm.setDurchmesser(durchmesser + "");

        if (laengeEdit.getText() != null) {
          // Re-parses the length so a combined entry is split before the volume is computed from
          // both values.
          parseLengthInput();
        }
        Log.d("Einzelstamm - Aufnahme","jetzt berechne ich das Volumen");
        stammRepository.computeVolume(stamm);
        Log.d("Einzelstamm - Aufnahme","nach Brechenung volumen ist: " + stamm.getVolumenEst());
      }
    }
  }

}
