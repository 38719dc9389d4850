/*
 * Edits the second page of a lot: its processing type from a spinner, and the processing and
 * skidding contractors from two text fields. onCreate creates the repositories and an empty
 * ProductRecord. It then replaces that record with the one stored under the number in the "PAR"
 * extra, or fills in defaults when the extra is absent. Finally it binds the views and copies the
 * record's non-null fields into them. Spinner and text edits change only the in-memory record; it
 * is written to the repository only when one of the two buttons is pressed, and each button then
 * leaves for another screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PartieAufnahme2 extends android.support.v7.app.AppCompatActivity {

	private Button   zuschlagButton;

	private Button   zuPartienButton;

	private EditText aufarbeitungEditText;

	private EditText rueckungEditText;

	private TextView partieLabel;

	private WFSpinner   aufarbeitungSpinner;

	private PartieRepository partieDao;
	private SurchargeRepository zuschlagDao;

	private ProductRecord partie;

	/**
	 * Needs initDaos() first. "PAR" carries the lot's number, not its id.
	 */
	private void loadPartie() {
		if (getIntent().hasExtra("PAR")) {
			Log.d("PARTIE2", "Partienr. angekommen");
			String pnr = getIntent().getStringExtra("PAR");
			// The repository's record for that number replaces the empty ProductRecord made in
			// initDaos; nothing else in this activity loads the lot.
			partie = partieDao.findPartie(pnr);
			Log.d("PARTIE2", "Rückung = " + partie.getDienstleisterRueckung());
		} else {
			Log.d("PARTIE2", " keine Partienr. angekommen");
			// Without "PAR", the number is the last id as text, without adding one, and the type
			// defaults to "Hand".
			partie.setPartienr("" + partieDao.getLastPartieId());
			partie.setAufarbeitungsart("Hand");
		}
	}

	/**
	 * Runs after setupViews because it writes into the views that method looks up; a null field
	 * leaves its view as the layout set it.
	 */
	private void fillFields() {
		if (partie.getPartienr() != null)
			partieLabel.setText(partie.getPartienr());

		if (partie.getAufarbeitungsart() != null) {
			aufarbeitungSpinner.selectValue(partie.getAufarbeitungsart());
		}
		if (partie.getDienstleisterAufarbeitung() != null) {
			aufarbeitungEditText.setText(partie.getDienstleisterAufarbeitung());
		}

		if (partie.getDienstleisterRueckung() != null) {
			rueckungEditText.setText(partie.getDienstleisterRueckung());
		}

	}

	/**
	 * Only the two buttons call this, so a typed contractor or a spinner choice stays in memory
	 * until one of them is pressed; unlike the first lot screen, no id is read back after saving.
	 */
	private void savePartie() {
		partieDao.savePartie(partie);
	}

	private void initDaos() {
		partieDao = new PartieRepository(this);
		zuschlagDao = new SurchargeRepository(this);
		partie = new ProductRecord();
	}

	private void setupViews() {

		RelativeLayout nameaufarbRL = (RelativeLayout)findViewById(R.id.rlnameaufabr);
		RelativeLayout nameRueckRL = (RelativeLayout)findViewById(R.id.rlnamerueck);
		partieLabel = (TextView)findViewById(R.id.partiespin);

		aufarbeitungSpinner = (WFSpinner)findViewById(R.id.aufarbtyp);
		aufarbeitungSpinner.setupItems(getResources().getStringArray(R.array.aufarbtyp));
		aufarbeitungSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// position indexes the spinner's own value array, so the stored type is the entry
				// at the chosen position, e.g. position 0 stores the array's first entry.
				String[] aufarb = aufarbeitungSpinner.getSpinnerwerte();
				partie.setAufarbeitungsart(aufarb[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		zuschlagButton = (Button)findViewById(R.id.zuschlauf);

		zuschlagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saved first so the next screen finds the current values under this number.
				savePartie();

				// With no surcharges stored under this lot number, the entry screen for a first
				// surcharge opens; with one or more, the surcharge list opens. Both screens get
				// the number as "PAR".
				if (zuschlagDao.getSurchargesByLotNumber(partie.getPartienr()).isEmpty()) {
					Intent intent = new Intent(PartieAufnahme2.this, ZuschlagAufnahme.class);
					intent.putExtra("PAR", partie.getPartienr());
					startActivity(intent);
				} else {
					Intent intent = new Intent(PartieAufnahme2.this, ZuschlagListe.class);
					intent.putExtra("PAR", partie.getPartienr());
					startActivity(intent);
				}
			}
		});

		zuPartienButton = (Button)findViewById(R.id.zuPartien);
		zuPartienButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePartie();
				// The list screen is started without extras; it reloads its numbers whenever it
				// resumes.
				Intent intent = new Intent(PartieAufnahme2.this, Partieliste.class);
				startActivity(intent);

			}
		});

		aufarbeitungEditText = (EditText)findViewById(R.id.diesntlaufarbeing);
		aufarbeitungEditText.requestFocus();
		aufarbeitungEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is not copied, so clearing the field keeps the previous processing contractor.
				if (s.length() > 0) {
					String aufarbeitung = aufarbeitungEditText.getText().toString();
					partie.setDienstleisterAufarbeitung(aufarbeitung);

				}
			}
		});

		rueckungEditText = (EditText)findViewById(R.id.dienstlrueckeing);
		rueckungEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is not copied, so clearing the field keeps the previous skidding contractor.
				if (s.length() > 0) {
					String rueckung = rueckungEditText.getText().toString();
					partie.setDienstleisterRueckung(rueckung);

				}
			}
		});
	}

	// ****************Activity Life Cycle************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partie2);

		// Order matters: loadPartie needs the repository from initDaos, and fillFields needs both
		// the loaded record and the views bound by setupViews.
		initDaos();
		loadPartie();
		setupViews();
		fillFields();

	}
}
