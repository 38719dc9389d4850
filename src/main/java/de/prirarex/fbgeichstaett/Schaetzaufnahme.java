/*
 * Records an estimate for one timber lot. onCreate builds the repositories, loads the lot named by
 * the intent's "ID" extra, wires every spinner and text field to write into that lot and save it
 * on each change, and then fills the fields from the lot. The order matters: handleIntent needs
 * polterRepository from initServices, and populateFields needs the views from initViews. The save
 * button asks for a storage location through LocationDialog while the lot has none. Once a
 * location is known, the lot is upserted and PolterBearbeiten opens with the lot's database ID.
 */
package de.prirarex.fbgeichstaett;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Mittels dieser Klasse können Hölzer geschätzt werden.
 */
 @SuppressLint("NewApi")
public class Schaetzaufnahme extends AppCompatActivity implements
        LocationDialog.LagerSelectListener {
	
	/**
	 * The lot being edited. initServices creates a blank one and handleIntent replaces it with the
	 * loaded lot. Every listener writes into it before saving.
	 */
	TimberLot lot;
	 /**
	  * Stays -1 unless the "MEINEDATEN" preference holds a positive value, and is handed to
	  * MapLauncher in onLocationGps.
	  */
	 private long userDataId=-1L;
    
    private TextView lagerortView;
    
    private TextView polterNumberView;
    private WFSpinner speciesSpinner;
    private WFSpinner qualitySpinner;
    private WFSpinner assortmentSpinner;
    private WFSpinner unitSpinner;
    
    private EditText volumeEditText;
    private EditText pieceEditText;

    private static final String TAG = Schaetzaufnahme.class.getSimpleName();
    
    // Datenquellen für die Auswahllisten der Spinner und für die Polter
    private TreeSpeciesStore speciesStore;
    private VarietyStore varietyStore;
    private VolumeUnitRepository unitRepository;
    private PolterRepository polterRepository;
    /** true, wenn eine bestehende Schätzung bearbeitet wird */
    private boolean isEdit=false;
    
            
 
   
		/**
		 * Lädt das Polter zur ID aus dem Intent; ohne gültige ID wird zur Holzauswahl gewechselt
		 */
		private void handleIntent() {
			if (getIntent().hasExtra("ID")) {
		    	// If the extra cannot be read as a long, getLongExtra returns the default -1,
		    	// which the check below treats like a missing ID.
		    	long id = getIntent().getLongExtra("ID", -1);
		     	Log.d(TAG, "id = "+id);
		        
		    	// A zero or negative ID opens Holz_activity instead. This activity is not
		    	// finished, so it stays behind with the blank lot from initServices.
		    	if (id > 0) {	
		            lot = polterRepository.loadPolter(id);
		            // The record type is set to the estimate string on each load, so the next save
		            // stores the lot as an estimate.
		            lot.setRecordType(getResources().getString(R.string.schaetz1));
		            Log.d(TAG, "Holzart = " + lot.getSpecies());
		    	} else {
		    		Intent i = new Intent(this, Holz_activity.class);
		    		startActivity(i);
		    	}
		    } else {
		    	Intent i = new Intent(this, Holz_activity.class);
				startActivity(i);
		    }
			// Der Aufruf erfolgte per Intent mit Flag "edit", d.h. eine bereits existierende Schätzung wird bearbeitet
			if (getIntent().hasExtra("edit")) {
				isEdit=true;
			}
			
		}
		
		
		/**
		 * Speichert das Polter und öffnet die übergebene Activity mit dessen ID
		 */
		private void openActivity(Class<?> activityClass) {
			// The lot is upserted first. The ID passed on is then looked up by the lot's number
			// and part number, not taken from the lot object.
			upsertLot();
			
			Intent intentBearbeiten = new Intent(this, activityClass);
			intentBearbeiten.putExtra("ID", polterRepository.findPolterId(lot.getNumber(), lot.getPartNo()));
			startActivity(intentBearbeiten);
		}

	
	/**
	 * Handles initialization of services
	 */
	private void initServices() {	
		Context ctx = getApplicationContext();
		speciesStore = new TreeSpeciesStore(ctx);
		varietyStore = new VarietyStore(ctx);
		unitRepository = new VolumeUnitRepository(ctx);
		polterRepository = new PolterRepository(ctx);
		
		// getPreferences reads the preferences file named after this activity class, so only
		// values stored under that name are seen here.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences.getLong("MEINEDATEN", -1)>0) {
        this.userDataId=preferences.getLong("MEINEDATEN", -1);
    }
		// A blank lot gives the listeners a target even when handleIntent loads nothing.
		lot = new TimberLot();
	}
	
	private void initViews() {
		polterNumberView =  (TextView) findViewById(R.id.poltnumanz);
		speciesSpinner = (WFSpinner) findViewById(R.id.baspin);
		assortmentSpinner = (WFSpinner) findViewById(R.id.sospin);
		qualitySpinner = (WFSpinner) findViewById(R.id.guespin);
		unitSpinner = (WFSpinner) findViewById(R.id.veespin);
		// The listener below maps the selected position back to a value through getSpinnerwerte.
		unitSpinner.setupItems(unitRepository.getShortNames());
		assortmentSpinner.setvonUser(false);
		lagerortView =  (TextView) findViewById(R.id.lp);
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			  // Unlike the species, assortment and quality spinners, this one does not skip
			  // position 0. Any selection sets the unit and saves the lot.
			  String[] spinnerwerte = unitSpinner.getSpinnerwerte();
      lot.setVolumeUnit(spinnerwerte[arg2]);
      saveLot();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		speciesSpinner.setupItems(speciesStore.getSpeciesOptions());
    speciesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
      
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
          String[] spinnerwerte = speciesSpinner.getSpinnerwerte();
        // Position 0 is ignored and nothing is saved.
        if (arg2>0) {
        // Only a user selection changes the species and reloads the assortment list for it. Other
        // selections at a positive position just save the lot as it is.
        if(speciesSpinner.isUserSelecting()){
                  String species = spinnerwerte[arg2];
                  assortmentSpinner.setupItems(speciesStore.getSortOptions(species));
                  Log.d(TAG, "meinPolter.getSortiment in BaSpinner = "+lot.getAssortment());
          lot.setSpecies(species);
          Log.d(TAG, "meinPolter Holzart = "+lot.getSpecies());
  
          
        }

          saveLot();
      }
    }
    
      public void onNothingSelected(AdapterView<?> arg0) {
        
      }
    });
		// For a blank lot the species is still null here. populateFields rebuilds this list once
		// the lot has a species.
		assortmentSpinner.setupItems(speciesStore.getSortOptions(lot.getSpecies()));
        assortmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
              long arg3) {
                 String[] spinnerwerte = assortmentSpinner.getSpinnerwerte();
            // Here the selected item ID picks the value, where the other spinners use the position
            // argument.
            int s = (int) assortmentSpinner.getSelectedItemId();
            // Position 0 is skipped here, as in the species and quality spinners.
            if (s >0) {
                
              String assortmentString = spinnerwerte[s];
            Log.d(TAG, " vor Auswahl im Spinner: meinPolter.getSortiment = "+lot.getAssortment());
            // Only a user selection stores the assortment and rebuilds the quality list. Other
            // positive selections just save.
            if(assortmentSpinner.isUserSelecting()){
                
                            lot.setAssortment(assortmentString);
            Log.d(TAG, " nach Auswahl im Spinner: meinPolter.getSortiment = "+lot.getAssortment());
            
            // Gütenliste für das gewählte Sortiment
            String[] guetenListe = varietyStore.getGuetenOptions(lot.getAssortment());  
            qualitySpinner.setupItems(guetenListe);
            // The quality is set from the new quality list only when it has at least two entries.
            // With one entry or none, the old quality stays.
            if (guetenListe.length==2) {lot.setQuality(guetenListe[1]);}
            if (guetenListe.length>2) {
            lot.setQuality(guetenListe[2]);
            // Example with three qualities [x, y, z]: the lot takes z while the spinner is set to
            // x. With exactly two, the lot takes the second entry and the spinner is not moved.
            qualitySpinner.selectValue(guetenListe[0]);
            
            }
            }
              saveLot();
          }
          
          }
        
          public void onNothingSelected(AdapterView<?> arg0) {
            
          }
        });
        
    qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        String[] spinnerwerte = qualitySpinner.getSpinnerwerte();
        // Position 0 is ignored, so selecting it never changes the stored quality.
        if (arg2>0) {
          String qualityString = spinnerwerte[arg2];
          lot.setQuality(qualityString);
          saveLot();
        }
      }
        
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });		
        
		volumeEditText = (EditText) findViewById(R.id.voleing);
		volumeEditText.addTextChangedListener(new TextWatcher() {  
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }  
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }  
      
      public void afterTextChanged(Editable s) {
       // The volume is stored as raw text, so empty input is stored as an empty string.
       lot.setVolume(volumeEditText.getText().toString());
       saveLot();
      }  
    });  
        pieceEditText = (EditText) findViewById(R.id.stueckeing);
        pieceEditText.addTextChangedListener(new TextWatcher() {  
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }  
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }  
      
      public void afterTextChanged(Editable s) {
       // Pieces are stored as raw text too, and every edit saves the lot.
       lot.setPieces(pieceEditText.getText().toString());
       saveLot();
      }  
    });  
		
		ImageButton bearbeiten = (ImageButton) findViewById(R.id.saveschaetz);
        bearbeiten.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A null storage location means none has been given yet. The dialog asks for
            	// it first, and onLocationConfirmed then opens the editor.
            	if (lot.getStorageLocation()==null) {
					showLagerDialog();
	            	
	            } else {
					openActivity(PolterBearbeiten.class);
	            }
            	
            }});
        
	}
	
	/**
	 * Der Dialog mit dem Namen des Lagerorts wurde bestätigt; der Lagerort wird im Polter gespeichert und die Bearbeitung geöffnet
	 */
	@Override
	public void onLocationConfirmed(DialogFragment dialog, String lagerString) {
		// The location is stored and upserted before openActivity runs, which upserts once more
		// and then looks up the ID.
		lot.setStorageLocation(lagerString);
		upsertLot();
		lagerortView.setText(getResources().getString(R.string.lagerort) + " "+lot.getStorageLocation());
		openActivity(PolterBearbeiten.class);
	}
	/**
	 * Aktualisiert die Anzeige in den Eingabefeldern
	 */
	protected void populateFields() {
	       
		// The number is shown only when NumberUtils.parseDouble gives a value above zero.
		if (lot.getNumber() !=null && NumberUtils.parseDouble(lot.getNumber()) > 0) {
	          polterNumberView.setText(getResources().getString(R.string.polternumm) + " " + lot.getNumber());
	                Log.d(TAG, "Polternummer bleibt "+lot.getNumber());
	       
	            // With DeviceCheck.blocked, the label is replaced by one that adds the part number
	            // on its own line. This is reached only when the number itself is shown.
	            if (DeviceCheck.blocked) {
	            String partieNum = lot.getPartNo();
	            polterNumberView.setText(getResources().getString(R.string.partie) + " "+ partieNum+"\n"+
	            			getResources().getString(R.string.polternumm) + " " +lot.getNumber());
	        }
	       
	    } 
	    
		if(lot.getSpecies()!=null){
			// The species spinner is set only when editing, but the assortment list is rebuilt
			// from the species in both modes.
			if (isEdit) speciesSpinner.selectValue(lot.getSpecies());
			String[] sortOptions = speciesStore.getSortOptions(lot.getSpecies());
			assortmentSpinner.setupItems(sortOptions);
			}
      if(lot.getAssortment()!=null){
        if (isEdit) {
        	Log.d(TAG, " bei init Polter meinPolter.getSortiment = "+lot.getAssortment());
        	// Restores the stored assortment and builds the quality list for it, so the quality
        	// lookup further down can find the stored value.
        	assortmentSpinner.selectValue(lot.getAssortment());
        	Log.d(TAG, "bei init Polter  nach Einstellen von Spinner: meinPolter.getSortiment = "+ lot.getAssortment() +" soSpinner ist eingestellt auf "+assortmentSpinner.getSelectedItem());
        	String[] guetenListe = varietyStore.getGuetenOptions(lot.getAssortment());
            qualitySpinner.setupItems(guetenListe);
        } else {
      Log.d(TAG, "Baumart = "+lot.getSpecies());
      // This list is only logged. The assortment spinner keeps the items already set and is reset
      // to position 0.
      String[] neueSortenListe = speciesStore.getSortOptions(lot.getSpecies());
        // Gütenliste für das Sortiment des Polters
      String[] guetenListe = varietyStore.getGuetenOptions(lot.getAssortment());
            qualitySpinner.setupItems(guetenListe);
        for(String sorte : neueSortenListe){
        Log.d(TAG, "Sorte = " + sorte);

        }
            assortmentSpinner.setSelection(0);
      
        }
        } else {
            Log.d(TAG, "meinPolter.getSortiment = null"+ lot.getAssortment());
            // With no assortment, the quality list is fetched for null, and both spinners go back
            // to position 0.
            qualitySpinner.setupItems(varietyStore.getGuetenOptions(lot.getAssortment()));
            assortmentSpinner.setSelection(0);
        qualitySpinner.setSelection(0);
      }
    
        if(lot.getQuality()!=null){
    if (isEdit) {
    	Log.d(TAG, "meinPolter.getGuete = "+ lot.getQuality());
    	if (qualitySpinner!=null)Log.d(TAG, "gueSpinner.getSpinnerwerte() = "+ qualitySpinner.getSpinnerwerte());
      // The stored quality is put back into the spinner only in edit mode.
      qualitySpinner.selectValue(lot.getQuality());

    }
    } else {
        String[] guetenListe = varietyStore.getGuetenOptions(lot.getAssortment());
          qualitySpinner.setupItems(guetenListe);
        // A lot without a quality gets "B" as its default.
        lot.setQuality("B");
        assortmentSpinner.setSelection(0);
    qualitySpinner.setSelection(0);
    }
        Log.d(TAG, "nach gütenspinner: meinPolter.getSortiment = "+ lot.getAssortment() +" soSpinner ist eingestellt auf "+assortmentSpinner.getSelectedItem());
        // Volumeneinheit im Spinner einstellen, ohne Vorgabe "RM"
        
    if (lot.getVolumeUnit()==null) {
            unitSpinner.selectValue("RM");
        } else {
            // The stored unit is selected after setvonUser(false), as is done for the assortment
            // spinner in initViews.
            unitSpinner.setvonUser(false);
            unitSpinner.selectValue(lot.getVolumeUnit());
        }
    
    // setText fires the TextWatchers set in initViews, so restoring volume and pieces writes them
    // back into the lot and saves it.
    if (lot.getVolume()!=null) volumeEditText.setText(lot.getVolume());
    if (lot.getPieces()!=null) pieceEditText.setText(lot.getPieces());
	}

	
	/**
	 * Called from every spinner and text listener, so each change reaches the repository at once.
	 * It uses savePolter, while upsertPolter is used before leaving for the editor.
	 */
	protected void saveLot() {
		
		Log.d(TAG, "speicher Polter"+lot.getFullDescription());
		polterRepository.savePolter(lot);
		
	}
	
	protected void upsertLot() {
		polterRepository.upsertPolter(lot);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schaetzaufnahme);
		initServices();
		handleIntent();
		initViews();
		populateFields();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * The dialog reports back through onLocationConfirmed or onLocationGps, which this activity
	 * implements as LagerSelectListener.
	 */
	public void showLagerDialog() {
    // Create an instance of the dialog fragment and show it
    DialogFragment dialog = new LocationDialog();
    dialog.show(getSupportFragmentManager(), "LagerDialog");
    
	}

	@Override
	public void onLocationGps(DialogFragment dialog, String lagerortText) {
		// The map is opened for the lot with the dialog's text and userDataId. A false result is
		// shown to the user as a missing map app.
		MapLauncher launcher = new MapLauncher(lot, lagerortText, this);
		boolean mapLaunchSuccess = launcher.openMapWithWaldort(userDataId);
		
		if(!mapLaunchSuccess){
			Toast.makeText(getApplicationContext(),
					"Sie haben die Karten-App nicht installiert",
					Toast.LENGTH_LONG).show();
		}
	}
}
