/*
 * Shows the private forest owners from OwnerRepository in a ContactCursorAdapter list and opens
 * WaldbesitzerAufnahme to add or edit one. The list is built in onCreate and again in every
 * onResume, so on first start loadList runs twice and the second run closes the first cursor. A
 * PAR extra turns on pick mode, which the adapter receives and which hides the new-owner button.
 * Dialog 717 reports an empty list and dialog 718 a single owner.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class VPListe extends android.support.v7.app.AppCompatActivity implements ContactCursorAdapter.ContactEditListener {
	/**
	 * Static, so shared across instances; onCreate rebinds it to the current layout.
	 */
	private static ListView wbList=null;
	private Button newOwnerButton;
	private ContactCursorAdapter vpAdapter;
	private OwnerRepository ownerRepository;
	private boolean pickMode = false;

	/* Erzeuge den Inhalt des Dialog-Fensters abhängig von der ID*/
	@Override
	protected Dialog onCreateDialog(int id) {


		// The framework builds each ID's dialog once for showDialog; both dialogs here have only
		// an OK button, which just closes them.
		switch (id)
		{			
			case 717:
					AlertDialog.Builder ergebnisdialog = new AlertDialog.Builder(this);
					ergebnisdialog.setTitle(R.string.vpeingabe);
					ergebnisdialog.setMessage(R.string.keineVp);
					ergebnisdialog.setCancelable(true);
					ergebnisdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							return;// keine Bearbeitung nötig
						}
					});
					
					return ergebnisdialog.create();
			case 718:
				AlertDialog.Builder dialogImport = new AlertDialog.Builder(this);
				dialogImport.setTitle(R.string.vpeingabe);
				dialogImport.setMessage(R.string.nureineVp);
				dialogImport.setCancelable(true);
				dialogImport.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						return;// keine Bearbeitung nötig
					}
				});
				
				return dialogImport.create();
		}
		return super.onCreateDialog(id);
	}

	private void loadList() {
        // The cursor of the list shown before is closed first.
        if (wbList.getAdapter() != null) {
            ((ContactCursorAdapter) wbList.getAdapter()).getCursor().close();
        }

        Cursor owners = ownerRepository.queryPrivateOwners();

        // More than one owner hides the new-owner button; exactly one shows dialog 718, and an
        // empty list shows 717 below.
        if (owners.getCount()>1) {
			newOwnerButton.setVisibility(Button.INVISIBLE);
		} 
		if (owners.getCount()==1)
		{
			showDialog(718);
		}

		vpAdapter = new ContactCursorAdapter(this,owners, pickMode);
        wbList.setAdapter(vpAdapter);

		if (vpAdapter.isEmpty()) {
			showDialog(717);

			
		} 
		
	}

	@Override
    public void onEdit(long contactId) {
			// call contact edit screen
			Intent editIntent = new Intent(this, WaldbesitzerAufnahme.class);
			// VER and WBId both carry the contact ID here, while the new-owner button passes VER
			// as the boolean true.
			editIntent.putExtra("VER", contactId);
			editIntent.putExtra("WBId", contactId);
			
			this.startActivity(editIntent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vpliste);

		ownerRepository = new OwnerRepository(this);

		wbList = (ListView) findViewById(R.id.wblist);

		Intent intent = getIntent();
	    if (intent.hasExtra("PAR"))
	    {
	    	pickMode = true;
	    }
		
		newOwnerButton = (Button) findViewById(R.id.neuWbknopf);
		newOwnerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				Intent intent = new Intent(VPListe.this, WaldbesitzerAufnahme.class);
				intent.putExtra("VER",true);

				startActivity(intent);

			}
		});
			

		if (pickMode)
		{
			newOwnerButton.setVisibility(Button.INVISIBLE);
		}
		
		Button homebutton = (Button) findViewById(R.id.homebutton);
		homebutton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(VPListe.this, HauptSeite.class);
				startActivity(intent);

			}
		});
		
		loadList();
	}

	@Override
	public void onPause() {

		super.onPause();
		// The adapter is dropped on pause and rebuilt by loadList in onResume.
		vpAdapter = null;
	}

	@Override
	public void onResume() {

		super.onResume();
		loadList();

	}

}
