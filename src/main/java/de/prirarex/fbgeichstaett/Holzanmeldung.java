/*
 * Records wood registrations: spinners and text fields write into the static currentAnmeldung, and
 * confirm converts the volume to FM and saves it. The list below shows pending reports from
 * WoodReportRepository through a cursor that refreshList replaces after each change. When a
 * registration matches an older report, saveAnmeldung opens a ListChoiceDialogFragment; the dialog
 * reports the chosen position through onItemSelected3 into dialogAction, and onQuantityConfirmed
 * then acts on it. The edit button opens a harvest dialog that ends in a CSV export and an email
 * with attachments. onCreate must call initData before initViews, because the views read
 * speciesHelper, the arrays and currentAnmeldung.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Holzanmeldung extends AppCompatActivity implements
        IdCallback, ListChoiceDialogFragment.ListChoiceListener {
    /**
     * Static, so the registration in progress is shared by every instance of this activity. The
     * listeners change it piece by piece and confirm replaces it after each save.
     */
    private static WoodRegistration currentAnmeldung;
    private TreeSpeciesStore speciesHelper;
    private WoodReportRepository holzDatabase;
    /**
     * Backs the list adapter. refreshList closes and replaces it, and onPause closes it.
     */
    private Cursor cursor;
    private ListView listView;
    private HarvestListAdapter adapter;
    private String[] monate, sorten, baumarten, jahre;
    private Button homeButton;
    private ImageButton editButton, confirmButton;
    private WFSpinner sortenSpinner, baumartSpinner, jahrSpinner, monatSpinner, veSpinner;
    private EditText mengeInput, bemerkungInput;
    private OwnerRepository meineDaten;
    /**
     * Stays -1 unless initData finds a positive stored id; it is passed to buildMailBody and
     * exportCsv.
     */
    private long meineDatenId = -1;
    /**
     * Last position chosen in either dialog, set by onItemSelected3; -1 until the first choice.
     * onQuantityConfirmed branches on 0, 1 and 2.
     */
    private int dialogAction;

    private Uri toFileUri(String path) {
        File file = new File(path);
        return FileProvider.getUriForFile(
                this,
                "de.prirarex.fbgeichstaett.fileprovider",
                file
        );
    }

    private void sendEmail() {
        // Without a current owner, a toast asks for the owner data and the method returns before
        // it builds any attachment or intent.
        if (!meineDaten.hasCurrentOwner()) {
            Toast.makeText(
                    this,
                    "Bitte geben Sie zuerst Ihre Daten in der Rubrik meine Daten ein. Danke!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        String[] dateien = holzDatabase.getAttachmentPaths();
        ArrayList<Uri> attachments = new ArrayList<Uri>();

        // Every path from getAttachmentPaths becomes a FileProvider content URI, in the same
        // order.
        for (int i = 0; i < dateien.length; i++) {
            Uri uri = toFileUri(dateien[i]);
            attachments.add(uri);
        }

        PermissionManager licenseManager = PermissionManager.getInstance(this);
        // If permissions are missing, they are requested and the method returns. Nothing in this
        // method resumes the send afterwards.
        if (!licenseManager.hasPermissions(this)) {
            licenseManager.requestMissingPermissions();
            return;
        }

        Intent emailIntent = new Intent();
        ForestOwnerContact eigen = meineDaten.loadCurrentOwner();
        // ACTION_SEND_MULTIPLE with an ArrayList under EXTRA_STREAM attaches all URIs at once. The
        // subject carries the owner's WB number, and the body comes from buildMailBody for
        // meineDatenId.
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Holzanmeldung_" + eigen.getWbNr());
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"mail@association.example"});
        emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                "An die Holzvermarktung Musterstadt: " + holzDatabase.buildMailBody(meineDatenId)
        );
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        startActivity(Intent.createChooser(emailIntent, "Holzanmeldung per e-mail senden"));
    }

    private void checkAndOpenHarvestDialog() {
        // The harvest dialog opens only when the stored volume total is above zero; otherwise a
        // toast asks for a quantity first.
        if (holzDatabase.sumVolume() > 0) {
            showHarvestDialog();
        } else {
            Toast.makeText(this, "Bitte geben Sie zuerst eine Holzmenge ein. Danke!", Toast.LENGTH_LONG).show();
        }
    }

    private void initData() {
        speciesHelper = new TreeSpeciesStore(this);
        // Index 0 is a label, followed by the current year and the next; when the clock reads year
        // N, the entries are "Jahr", N and N+1.
        jahre = new String[3];
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        calendar.setTimeInMillis(System.currentTimeMillis());
        String dateToString = DateFormat.format("yyyy", calendar).toString();
        int dateToInt = NumberUtils.parseIntOrZero(dateToString) + 1;
        jahre[0] = "Jahr";
        jahre[1] = dateToString;
        jahre[2] = dateToInt + "";

        monate = getResources().getStringArray(R.array.monate);
        sorten = getResources().getStringArray(R.array.sortenlang);
        baumarten = getResources().getStringArray(R.array.baumarten);
        // Defaults take index 1 of each array, which fits the listeners below that ignore position
        // 0 as a label entry.
        currentAnmeldung = new WoodRegistration(null, null, monate[1], jahre[1],
                sorten[1], baumarten[1], null, null, null, null, null);
        // The unit starts as RM, so applyRmConversion converts the first entry even if the unit
        // spinner is never touched.
        currentAnmeldung.setVolumeUnit("RM");
        dialogAction = -1;
        holzDatabase = new WoodReportRepository(this);
        meineDaten = new OwnerRepository(this);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        // Only a positive stored id is accepted; a missing key or 0 leaves meineDatenId at -1.
        if (prefs.getLong("MEINEDATEN", -1) > 0) {
            meineDatenId = prefs.getLong("MEINEDATEN", -1);
        }
    }

    private void initViews() {
        homeButton = (Button) findViewById(R.id.homefbg);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Holzanmeldung.this, HauptSeite.class);
                startActivity(intent);
            }
        });

        Button btnZuHolz = (Button) findViewById(R.id.zuHolz);
        btnZuHolz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Holzanmeldung.this, Holz_activity.class);
                startActivity(intent);
            }
        });

        veSpinner = (WFSpinner) findViewById(R.id.veangabe);
        veSpinner.setupItems(getResources().getStringArray(R.array.ve));
        veSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the unit is noted here, as a WFSpinner may report one choice more than once;
                // confirm converts RM and SRM to FM through applyRmConversion.
                currentAnmeldung.setVolumeUnit(veSpinner.getSpinnerwerte()[arg2]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        jahrSpinner = (WFSpinner) findViewById(R.id.jahrspin);
        jahrSpinner.setupItems(jahre);
        jahrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the label, so picking it keeps the year chosen before.
                if (arg2 > 0) {
                    String[] jahrsw = jahrSpinner.getSpinnerwerte();
                    currentAnmeldung.setYear(jahrsw[arg2]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        monatSpinner = (WFSpinner) findViewById(R.id.monatspin);
        monatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    // Indexes the resource array monate rather than the spinner's own values, so
                    // spinner positions must line up with that array.
                    currentAnmeldung.setMonth(monate[arg2]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sortenSpinner = (WFSpinner) findViewById(R.id.sospin);
        sortenSpinner.setupItems(speciesHelper.getSortOptions(currentAnmeldung.getTreeSpecies()));
        baumartSpinner = (WFSpinner) findViewById(R.id.baspin);
        baumartSpinner.setupItems(speciesHelper.getSpeciesOptions());

        baumartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String[] baumsw = baumartSpinner.getSpinnerwerte();
                // Acts only above position 0 and when isUserSelecting returns true; otherwise
                // neither the sort list nor the species changes.
                if (arg2 > 0 && baumartSpinner.isUserSelecting()) {
                    // The sort options depend on the species, so the list is rebuilt before the
                    // species is stored.
                    sortenSpinner.setupItems(speciesHelper.getSortOptions(baumsw[arg2]));
                    currentAnmeldung.setTreeSpecies(baumsw[arg2]);

                    // An assortment containing "Fix" is replaced by index 1 of the rebuilt list,
                    // the first entry after the label.
                    if (currentAnmeldung.getAssortment().contains("Fix")) {
                        currentAnmeldung.setAssortment(sortenSpinner.getSpinnerwerte()[1]);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sortenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String[] sortensw = sortenSpinner.getSpinnerwerte();
                // The index comes from getSelectedItemId rather than the callback position; 0 is
                // skipped as the label entry.
                int spinnerIndex = (int) sortenSpinner.getSelectedItemId();

                if (spinnerIndex > 0 && sortenSpinner.isUserSelecting()) {
                    currentAnmeldung.setAssortment(sortensw[spinnerIndex]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        confirmButton = (ImageButton) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume is converted before saving so that RM and SRM entries are stored as
                // FM. The new registration keeps month, year, assortment and species, and resets
                // volume, remark and the unit to RM.
                applyRmConversion(currentAnmeldung.getVolumeUnit());
                saveAnmeldung();
                currentAnmeldung = new WoodRegistration(null, null,
                        currentAnmeldung.getMonth(), currentAnmeldung.getYear(), currentAnmeldung.getAssortment(),
                        currentAnmeldung.getTreeSpecies(), null, null, null, null, "RM");
                // Year and month ignore position 0, so resetting their spinners does not clear the
                // month and year carried into the new registration.
                baumartSpinner.setSelection(0);
                sortenSpinner.setSelection(0);
                jahrSpinner.setSelection(0);
                monatSpinner.setSelection(0);
                veSpinner.setSelection(0);
                // setText fires the volume TextWatcher, so the new registration's volume becomes
                // the placeholder text until the user types. applyRmConversion strips "Menge" from
                // such a value.
                mengeInput.setText(getResources().getString(R.string.menge));
                // The remark watcher ignores empty text, so this reset leaves the new
                // registration's remark unset.
                bemerkungInput.setText("");
                refreshList();
            }
        });

        editButton = (ImageButton) findViewById(R.id.editpoltdata);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndOpenHarvestDialog();
            }
        });

        mengeInput = (EditText) findViewById(R.id.volein);
        mengeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching clears the placeholder, not a typed quantity. Returning false lets normal
                // touch handling and focus continue.
                if (mengeInput.getText().toString().equals(getResources().getString(R.string.menge))) {
                    mengeInput.setText("");
                }
                return false;
            }
        });
        mengeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the whole field into the volume as text, including the
                // placeholder when it is restored.
                currentAnmeldung.setVolume(mengeInput.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }
        });

        listView = (ListView) findViewById(R.id.listean);
        // This first call fills the list before onResume calls refreshList again; the second call
        // closes this cursor.
        refreshList();
        bemerkungInput = (EditText) findViewById(R.id.bemeingabe);
        bemerkungInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field keeps the last non-empty remark in
                // the registration.
                if (s.length() > 0) {
                    currentAnmeldung.setRemark(bemerkungInput.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * Each refresh closes the cursor before it and opens a new one; onPause closes the current one.
     */
    private void refreshList() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = holzDatabase.queryPending();
        // The override below forwards only below API 11, so on newer systems this class closes
        // cursors itself.
        startManagingCursor(cursor);
        // The activity is also passed to the adapter; its onIdChosen deletes a report by id and
        // refreshes the list.
        adapter = new HarvestListAdapter(this, cursor, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onQuantityConfirmed(android.support.v4.app.DialogFragment dialog, String alteMenge, String neueMenge, String datum) {
        // A non-null new quantity comes from the overwrite dialog. Position 0 adds the old
        // quantity to the new one, while 1 and 2 keep the new one as it is. Each of the three
        // stores the result as FM through addCorrection with the old report's date.
        if (neueMenge != null) {
            currentAnmeldung.setVolume(neueMenge);
            Log.d("nachDialog", "alte Menge = " + alteMenge + " neue Menge = " + currentAnmeldung.getVolume());

            if (dialogAction == 0) {
                Log.d("von Dialog", "zusatz");
                currentAnmeldung.addVolume(alteMenge);
                currentAnmeldung.setVolumeUnit("FM");
                holzDatabase.addCorrection(currentAnmeldung, datum);

            }
            if (dialogAction == 1) {
                Log.d("von Dialog", "korektur");
                currentAnmeldung.setVolumeUnit("FM");
                holzDatabase.addCorrection(currentAnmeldung, datum);
            }
            if (dialogAction == 2) {
                Log.d("von Dialog", "noch mal");
                currentAnmeldung.setVolumeUnit("FM");
                holzDatabase.addCorrection(currentAnmeldung, datum);
            }
            Log.d("von Dialog", "nichts");
        } else {
            // A null quantity is the harvest path. Position 1 marks thinning before the CSV export
            // and email, and every other position skips straight to them.
            if (dialogAction == 1) {
                // Harvester
                Log.d("von Dialog", "harvester");
                holzDatabase.setThinning(true);
            }
            // Anmeldung exportieren und per Mail verschicken
            holzDatabase.exportCsv(meineDatenId);

            sendEmail();

        }
        refreshList();
    }

    @Override
    public void onIdChosen(long id) {
        // The id comes back from the list adapter; the report is deleted and the list reloaded at
        // once.
        holzDatabase.deleteReport(id);
        refreshList();

    }

    public void showHarvestDialog() {
        // Unlike showOverwriteDialog, no message, quantities or date are passed.
        // onQuantityConfirmed treats the resulting null quantity as the harvest and send path.
        ListChoiceDialogFragment choiceDialog = new ListChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", getResources().getString(R.string.brauchD));
        args.putStringArray("optionen", getResources().getStringArray(R.array.harvestopt));
        choiceDialog.setArguments(args);
        choiceDialog.show(getSupportFragmentManager(), "ListDialog");
    }

    protected void saveAnmeldung() {
        // Blank volumes are not saved at all. Otherwise there are three cases: a matching pending
        // report is merged, a similar older report triggers a dialog, and anything else is
        // inserted.
        if (NumberUtils.isNonBlank(currentAnmeldung.getVolume())) {
            Log.d("ANMELDUNG", "Anmeldung wird bearbeitet");
            if (holzDatabase.hasPendingReport(currentAnmeldung)) {
                Log.d("ANMELDUNG", "Anmeldung gibts neu");
                long existing = holzDatabase.findPendingId(currentAnmeldung);
                WoodRegistration existingReport = holzDatabase.loadReport(existing);
                // The pending report's volume is added to the new one, and that report is updated
                // rather than a second row inserted.
                currentAnmeldung.addVolume(existingReport.getVolume());
                holzDatabase.updateReport(currentAnmeldung);
            } else {
                // Nothing is saved on this branch. Any write happens later in onQuantityConfirmed,
                // once the user answers the dialog.
                if (holzDatabase.hasLikeReport(currentAnmeldung)) {
                    Log.d("ANMELDUNG", "Anmeldung gibts alt");
                    long alteAnmeldung = holzDatabase.findIdLike(currentAnmeldung);
                    WoodRegistration alteReport = holzDatabase.loadReport(alteAnmeldung);
                    String[] alterreport = new String[5];
                    String dat = alteReport.getDate();
                    // Datum liegt als yyyyMMdd vor dem ersten "_"
                    String[] datumsteile = dat.split("_");
                    // The digits are rearranged from year-month-day to day.month.year. A first
                    // part shorter than eight characters makes substring throw.
                    String jahrtmp = datumsteile[0].substring(0, 4);
                    String monattmp = datumsteile[0].substring(4, 6);
                    dat = datumsteile[0].substring(6, 8) + "." + monattmp + "." + jahrtmp;
                    alterreport[0] = dat;
                    alterreport[1] = alteReport.getAssortment();
                    alterreport[2] = alteReport.getVolumeUnit();
                    alterreport[3] = alteReport.getVolume();
                    alterreport[4] = alteReport.getMonth() + " " + alteReport.getYear();
                    // The message reads: intro, date, quantity, unit, assortment, then the "für"
                    // text with month and year, then the closing text.
                    String nachricht = getResources().getString(R.string.mess1) + " "
                            + alterreport[0] + " " + alterreport[3]
                            + " " + alterreport[2] + " " + alterreport[1] + " "
                            + getResources().getString(R.string.fuer) + " " + alterreport[4] + " "
                            + getResources().getString(R.string.gemeldet);
                    String alteMenge = alterreport[3];
                    String datum = alterreport[0];
                    String neueMenge = currentAnmeldung.getVolume();
                    showOverwriteDialog(nachricht, alteMenge, neueMenge, datum);

                } else {
                    Log.d("ANMELDUNG", "Anmeldung wird eingefügt");

                    holzDatabase.insertReport(currentAnmeldung);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holzanmeld);
        initData();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the cursor opened by refreshList; onResume opens a fresh one through refreshList.
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();

    }

    protected void applyRmConversion(String unit) {
        // Units other than RM and SRM, such as FM, leave the volume untouched. unit must not be
        // null, and initData sets RM at the start.
        if (unit.equals("RM") || unit.equals("SRM")) {
            String volume = currentAnmeldung.getVolume();
            // A null volume is left as it is, and the unit stays RM or SRM.
            if (volume != null) {
                if (volume.contains("Menge"))
                    volume = volume.replace("Menge", "");
                // Factor 0.71 converts RM to FM, so 10 RM becomes about 7.1 FM, and 0.4 SRM, so
                // 10 SRM becomes 4 FM, rounded to two decimals.
                volume = NumberUtils.formatRounded(NumberUtils.parseDouble(volume) * (unit.equals("RM") ? 0.71 : 0.4), 2);
                currentAnmeldung.setVolume(volume);
                currentAnmeldung.setVolumeUnit("FM");
            }
        }
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // From API 11 on, nothing is registered, and cursors are closed only by refreshList and
        // onPause.
        if (Build.VERSION.SDK_INT < 11)
            super.startManagingCursor(c);
    }

    /**
     * The old quantity, new quantity and date passed here come back as the arguments of
     * onQuantityConfirmed after the user chooses.
     */
    public void showOverwriteDialog(String message, String alt, String neu, String rep) {
        ListChoiceDialogFragment choiceDialog = new ListChoiceDialogFragment();
        Bundle args = new Bundle();
        Log.d("vorDialog", "alte Menge = " + alt);
        args.putString("message", message);
        args.putString("alteMenge", alt);
        args.putString("datum", rep);
        args.putString("neueMenge", neu);
        args.putString("title", getResources().getString(R.string.achtung));
        args.putStringArray("optionen", getResources().getStringArray(R.array.optionen));
        choiceDialog.setArguments(args);
        choiceDialog.show(getSupportFragmentManager(), "ListDialog");
    }

    @Override
    public void onItemSelected3(int position) {
        // Stores the chosen position for onQuantityConfirmed, which runs after this and reads it.
        dialogAction = position;
    }

}
