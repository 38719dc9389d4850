package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Screen for a lot's number, order text, yes/no choice and forest owner. Each change is written to
 * the repository right away, and the lot is handed on by its number.
 */
public class PartieAufnahme extends android.support.v7.app.AppCompatActivity  {

	private PartieRepository partieDao;
	private OwnerRepository waldbesitzerDao;
	private ProductRecord            partie;

	private Button               dienstlJaButton;

	private Button               dienstlNeinButton;

	private Button               wbEingebButton;

	private EditText             auftragEditText;

	private EditText             pnrEditText;

	private String               pnrText;

	private Button               fertigButton;

	/**
	 * Starts as true, and the code here only ever sets it to true again.
	 */
	private boolean              neuePartie = true;

	/**
	 * -1 means no stored record is known yet. savePartie() replaces it with the id looked up by
	 * number.
	 */
	private long                 partieId   = -1;



	/**
	 * Needs initDaos() first, because it writes into the empty partie created there.
	 */
	private void loadExtras() {
		if (getIntent().hasExtra("ID")) {
			partieId = getIntent().getLongExtra("ID", -1);
			Log.d("ID", "id  = " + partieId);
			// An id of zero or below leaves the empty record from initDaos() in place.
			if (partieId > 0) {
				neuePartie = true;
				partie = partieDao.loadPartieById(partieId);
			}

		} else {
			// A new lot is numbered one past the last id, e.g. a last id of 41 gives number "42".
			// It is saved at once so the number gets a stored row and an id.
			long partieNummer = (partieDao.getLastPartieId() + 1);
			partie.setPartienr("" + partieNummer);
			savePartie();
		}
		if (getIntent().hasExtra("WBID")) {
			Log.d("PARTIE", "waldbeiszter angekommen");
			long wbid = getIntent().getLongExtra("WBID", -1);
			Log.d("PARTIE", "wbid =" + wbid);

			// The owner id is kept as decimal text in waldbesitzerId. populateViews() reads it back
			// with parseIntOrZero, and values of zero or below are ignored.
			if (wbid > 0) {
				partie.setWaldbesitzerId("" + wbid);
				savePartie();
			}
		}
	}

	/**
	 * Must run after setupListeners(), because the views are looked up there.
	 */
	private void populateViews() {

		if (partie.getPartienr() != null && neuePartie)
			pnrEditText.setText(partie.getPartienr());
		if (partie.getDienstleistungAufarbeitung() != null) {
			// dienstleistungAufarbeitung holds "1" or "-1". Anything above zero highlights Yes; zero, "-1" or
			// non-numeric text highlights No.
			int dienstl = NumberUtils.parseIntOrZero(partie.getDienstleistungAufarbeitung());
			if (dienstl > 0)
				highlightYes();
			else
				highlightNo();
		}

		if (partie.getArbeitsauftrag() != null)

			auftragEditText.setText(partie.getArbeitsauftrag());

		// A missing or non-positive owner id leaves the button's own text unchanged.
		if (NumberUtils.parseIntOrZero(partie.getWaldbesitzerId()) > 0) {
			ForestOwnerContact owner = waldbesitzerDao.loadOwner(NumberUtils.parseIntOrZero(partie
			        .getWaldbesitzerId()));
			wbEingebButton.setText(owner.getDisplayName());
		}

	}

	private void savePartie() {
		partieDao.savePartie(partie);
		// The id is re-read by number after every save, so it follows number edits. This is the id
		// later passed to WBListe.
		partieId = partieDao.getPartieIdByNumber(partie.getPartienr());
	}

	private void highlightYes() {
		// setBackground is available only from API 16, so older devices get the text colours
		// alone.
		if (android.os.Build.VERSION.SDK_INT >= 16)
			dienstlJaButton.setBackground(
			        getResources().getDrawable(R.drawable.button_red));
		if (android.os.Build.VERSION.SDK_INT >= 16)
			dienstlNeinButton.setBackground(
			        getResources().getDrawable(R.drawable.button_papaya));
		dienstlJaButton.setTextColor(getResources().getColor(R.color.Red));
		dienstlNeinButton.setTextColor(getResources().getColor(R.color.Black));
	}

	private void highlightNo() {
		Log.d("ROT", "mache nein rot");
		if (android.os.Build.VERSION.SDK_INT >= 16)
			dienstlNeinButton.setBackground(
			        getResources().getDrawable(R.drawable.button_red));
		if (android.os.Build.VERSION.SDK_INT >= 16)
			dienstlJaButton.setBackground(
			        getResources().getDrawable(R.drawable.button_papaya));
		dienstlNeinButton.setTextColor(getResources().getColor(R.color.Red));
		dienstlJaButton.setTextColor(getResources().getColor(R.color.Black));
	}

	/**
	 * partie starts as an empty record so that loadExtras() can fill it when no "ID" extra
	 * arrives.
	 */
	private void initDaos() {
		partieDao = new PartieRepository(this);
		waldbesitzerDao = new OwnerRepository(this);

		partie = new ProductRecord();
	}

	private void setupListeners() {
		dienstlJaButton = (Button)findViewById(R.id.dienstlja);
		dienstlJaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ROT", "auf ja clicked");
				// Stored as text "1" or "-1", the values populateViews() interprets as yes and no.
				partie.setDienstleistungAufarbeitung("1");
				savePartie();
				highlightYes();
			}
		});
		dienstlNeinButton = (Button)findViewById(R.id.dienstlnein);
		dienstlNeinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ROT", "auf nein clicked");
				partie.setDienstleistungAufarbeitung("-1");
				savePartie();
				highlightNo();
			}
		});
		auftragEditText = (EditText)findViewById(R.id.auftrageing);
		auftragEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is not copied, so clearing the field keeps the previous work order in
				// partie.
				if (s.length() > 0) {
					String auftr = auftragEditText.getText().toString();
					partie.setArbeitsauftrag(auftr);
					savePartie();

				}

			}
		});
		pnrEditText = (EditText)findViewById(R.id.pnr);
		pnrEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pnrueng = pnrEditText.getText().toString();
				ProductRecord proto = new ProductRecord();
				proto.setPartienr(pnrueng);
				pnrText = proto.getPartienr();

				// The number follows every keystroke in memory.
				partie.setPartienr(pnrueng);

				// A save or existence check happens only at exactly 6 characters. An unknown
				// number is saved; a known one only triggers the dialog when neuePartie is false.
				if (s.length() == 6) {
					if (partieDao.existsPartie(proto)) {
						if (!neuePartie) {
							showPartieExistsDialog();
						}
					} else {
						savePartie();
					}
				}
			}

		});

		wbEingebButton = (Button)findViewById(R.id.wbeingeb);
		wbEingebButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first makes partieId match the current number before it is passed as
				// "PAR".
				savePartie();
				Intent intent = new Intent(PartieAufnahme.this, WBListe.class);
				intent.putExtra("PAR", partieId);
				startActivity(intent);
			}
		});

		fertigButton = (Button)findViewById(R.id.fertig);
		fertigButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PartieAufnahme2 receives the number, not the id, and looks the lot up by it. The
				// number must therefore be stored first.
				savePartie();
				Intent intent = new Intent(PartieAufnahme.this, PartieAufnahme2.class);
				intent.putExtra("PAR", partie.getPartienr());
				startActivity(intent);
			}
		});
	}

	private void showPartieExistsDialog() {
		ConfirmDialogFragment popupDialog = new ConfirmDialogFragment();
		Bundle args = new Bundle();

		args.putInt("DID", 1);
		args.putString("title", getApplicationContext().getResources().getString(R.string.app_name));
		args.putString("message", getApplicationContext().getResources().getString(
		        R.string.partieschonda)
		        + pnrText);
		args.putString("posbut",
		        getApplicationContext().getResources().getString(R.string.abbrechen));

		popupDialog.setArguments(args);
		popupDialog.show(getSupportFragmentManager(), "WFDialog");

	}

	// ***********Methoden der Appcompat-Activity*********************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partie);
		// Order matters: the repositories and the empty record, then the extras, then the view
		// lookups, and only then filling the views.
		initDaos();
		loadExtras();
		setupListeners();

		// Es geht weiter mit der Anzeige anderer Daten
		populateViews();

	}
}
