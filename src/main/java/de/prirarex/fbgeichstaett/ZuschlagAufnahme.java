/*
 * Records one Surcharge for a lot, chosen from the lot numbers in PartieRepository, and stores it
 * through SurchargeRepository. onCreate runs createHelpers, loadZuschlag, bindViews and fillFields
 * in that order. The repositories must exist before the record is loaded and the spinners are
 * filled, and views must be bound before values are shown. A type button toggles between two
 * surcharge types, each with its own name list; picking a name containing "Sonst" opens a dialog
 * whose text becomes the description. Amounts are copied into the record as typed, but the record
 * is saved only on a user lot change or by noButton, which also returns to ZuschlagListe for the
 * selected lot.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ZuschlagAufnahme extends android.support.v7.app.AppCompatActivity implements NameInputDialogFragment.NameInputListener {

    private WFSpinner pnrSpinner, zuschlagNameSpinner;
    private EditText euroTotalInput, euroFmInput, euroHInput, anzhInput;
    private TextView euroTotalLabel, euroFmLabel, euroHLabel, anzhLabel;
    private Button typeButton, noButton;
    /**
     * Record being edited; watchers and listeners write into it, but it reaches the repository
     * only through saveZuschlag.
     */
    private Surcharge zuschlag;
    private SurchargeRepository zuschlagRepository;
    private PartieRepository pnrOptions;
    /**
     * The four amount inputs and their labels, made visible together by showAllFields when a
     * "Sonst" name is picked.
     */
    private View[] fieldViews;
    /**
     * Lot number passed back to ZuschlagListe under "PAR"; set from the loaded record, the PAR
     * extra, or a user pick in the lot spinner.
     */
    private String selectedPnr;
    private long recordId = -1;

    /**
     * An ID extra loads a stored surcharge, otherwise a new one is created. A PAR extra then
     * overrides the lot and resets the type to R.string.zuschlaufar, even for a loaded record.
     * Example: ID 7 with PAR "12" loads record 7 but moves it to lot "12".
     */
    private void loadZuschlag() {

        if (getIntent().hasExtra("ID")) {
            recordId = getIntent().getLongExtra("ID", -1);
            zuschlag = zuschlagRepository.getSurcharge(recordId);
            selectedPnr = zuschlag.getLotNumber();
        } else zuschlag = new Surcharge();

        if (getIntent().hasExtra("PAR")) {
            selectedPnr = getIntent().getStringExtra("PAR");
            zuschlag.setLotNumber(selectedPnr);
            zuschlag.setType(getResources().getString(R.string.zuschlaufar));
        }
    }

    /**
     * Type is classified by whether it contains "Auf". Such types keep the default name list set
     * in bindViews; any other type switches to R.array.zuschlrueck first, so the stored
     * description is looked up in the matching list.
     */
    private void fillFields() {
        if (zuschlag.getLotNumber() != null)
            pnrSpinner.selectValue(zuschlag.getLotNumber());

        if (zuschlag.getType().contains("Auf")) {
            Log.d("ZUSCHLAGLISTE", "Typ = " + zuschlag.getType());
            typeButton.setText(getResources().getString(R.string.zuschlaufar));
        } else {
            typeButton.setText(getResources().getString(R.string.zuschlagrue));
            zuschlagNameSpinner.setupItems(getResources().getStringArray(R.array.zuschlrueck));
        }

        if (zuschlag.getDescription() != null)
            zuschlagNameSpinner.selectValue(zuschlag.getDescription());

        if (zuschlag.getTotal() != null)
            euroTotalInput.setText(zuschlag.getTotal());

        if (zuschlag.getPerFm() != null)
            euroFmInput.setText(zuschlag.getPerFm());

        if (zuschlag.getPerHour() != null)
            euroHInput.setText(zuschlag.getPerHour());

        if (zuschlag.getHours() != null)
            anzhInput.setText(zuschlag.getHours());
    }

    /**
     * The only write to SurchargeRepository; called on a user lot change and from noButton, never
     * from the amount watchers.
     */
    private void saveZuschlag() {
        zuschlagRepository.save(zuschlag);
    }

    private void createHelpers() {
        zuschlagRepository = new SurchargeRepository(this);
        pnrOptions = new PartieRepository(this);
    }

    private void bindViews() {
        euroTotalLabel = findViewById(R.id.eurogestext);
        euroFmLabel = findViewById(R.id.eurofmtext);
        euroHLabel = findViewById(R.id.eurohtext);
        anzhLabel = findViewById(R.id.anzhtext);

        euroTotalInput = findViewById(R.id.euroges);
        euroFmInput = findViewById(R.id.eurofm);
        euroHInput = findViewById(R.id.euroh);
        anzhInput = findViewById(R.id.anzh);

        fieldViews = new View[]{
                euroTotalInput,
                euroFmInput,
                euroHInput,
                anzhInput,
                euroTotalLabel,
                euroFmLabel,
                euroHLabel,
                anzhLabel

        };

        pnrSpinner = findViewById(R.id.pnrspin);
        // The list is read again on each selection to map position to lot number, so it has to
        // come back in the same order each time.
        pnrSpinner.setupItems(pnrOptions.getPartienNumbers());
        pnrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only when isUserSelecting is true does a selection change the lot and save at
                // once.
                if (pnrSpinner.isUserSelecting()) {

                    selectedPnr = pnrOptions.getPartienNumbers()[position];
                    zuschlag.setLotNumber(selectedPnr);
                    saveZuschlag();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        zuschlagNameSpinner = findViewById(R.id.zuschlname);
        zuschlagNameSpinner.setupItems(getResources().getStringArray(R.array.zuschlaufarb));
        zuschlagNameSpinner.setvonUser(false);

        typeButton = findViewById(R.id.typButton);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the button's current text, not on the record. The record's type
                // follows the new text and the name list is swapped, but the description is left
                // as it was.
                if (typeButton.getText().toString().contains("Auf")) {
                    typeButton.setText(getResources().getString(R.string.zuschlagrue));
                    zuschlag.setType(typeButton.getText().toString());
                    zuschlagNameSpinner.setupItems(getResources().getStringArray(R.array.zuschlrueck));
                } else {
                    typeButton.setText(getResources().getString(R.string.zuschlaufar));
                    zuschlag.setType(typeButton.getText().toString());
                    zuschlagNameSpinner.setupItems(getResources().getStringArray(R.array.zuschlaufarb));
                }
            }
        });

        zuschlagNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A name containing "Sonst" reveals all amount views and, only for a user pick,
                // opens the name dialog, whose result onNameEntered stores. Any other name becomes
                // the description at once.
                if (zuschlagNameSpinner.getSpinnerwerte()[position].contains("Sonst")) {
                    showAllFields();
                    if (zuschlagNameSpinner.isUserSelecting()) {
                    zuschlagNameSpinner.setvonUser(false);
                    showSonstigesDialog();
                }
                }else {
                zuschlag.setDescription(zuschlagNameSpinner.getSpinnerwerte()[position]);
                for (int i = 0; i < fieldViews.length; i++) {
                }
            }
                // Checked apart from the branch above, so a name containing "Entf" also shows the
                // per-fm input and its label.
                if (zuschlagNameSpinner.getSpinnerwerte()[position].contains("Entf")) {
                    euroFmInput.setVisibility(View.VISIBLE);
                    euroFmLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        euroTotalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each amount is parsed and reformatted to two places with formatRounded on every
                // keystroke; it is only kept in the record, not saved.
                zuschlag.setTotal(NumberUtils.formatRounded(NumberUtils.parseDouble(euroTotalInput.getText().toString()), 2));
            }
        });

        euroFmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                zuschlag.setPerFm(NumberUtils.formatRounded(NumberUtils.parseDouble(euroFmInput.getText().toString()), 2));
            }
        });

        euroHInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                zuschlag.setPerHour(NumberUtils.formatRounded(NumberUtils.parseDouble(euroHInput.getText().toString()), 2));
            }
        });

        anzhInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                zuschlag.setHours(NumberUtils.formatRounded(NumberUtils.parseDouble(anzhInput.getText().toString()), 2));
            }
        });
        for (int i = 0; i < fieldViews.length; i++) {
        }

        noButton = findViewById(R.id.nocheinznein);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is taken from the spinner's selected item right before saving,
                // replacing whatever the listeners or onNameEntered set.
                zuschlag.setDescription(zuschlagNameSpinner.getSelectedItem().toString());
                saveZuschlag();
                Intent intent = new Intent(ZuschlagAufnahme.this, ZuschlagListe.class);
                // selectedPnr may still be null when neither ID, PAR nor a lot pick has set it.
                intent.putExtra("PAR", selectedPnr);
                startActivity(intent);
            }
        });

    }

    /**
     * Makes all eight views visible; nothing in this screen hides them again.
     */
    private void showAllFields() {
        for (int i = 0; i < fieldViews.length; i++) {
            fieldViews[i].setVisibility((View.VISIBLE));
        }
    }

    private void showSonstigesDialog() {
        NameInputDialogFragment dialog = new NameInputDialogFragment();
        dialog.show(getSupportFragmentManager(), "SonstDialog");
    }

    @Override
    public void onNameEntered(android.support.v4.app.DialogFragment dialog, String name) {
        // The entered text gets the prefix "Sonstiges_" and is then selected in the name spinner,
        // after setvonUser(false) as in the name listener.
        zuschlag.setDescription("Sonstiges_" + name);
        zuschlagNameSpinner.setvonUser(false);
        zuschlagNameSpinner.selectValue(zuschlag.getDescription());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zuschlag);

        createHelpers();
        loadZuschlag();
        bindViews();
        fillFields();
    }
}
