/*
 * Lists forest owners from OwnerRepository.queryOtherOwners through OwnerListAdapter, with actions
 * for editing, deleting and, in pick mode, choosing one. Deleting takes two steps: onDelete stores
 * the ID in pendingDeleteId and shows dialog 7, whose OK button deletes that owner and reloads the
 * list. A PAR extra enables pick mode and hides the new-owner button; its long value is passed on
 * as ID when onConfirm opens PartieAufnahme. The list is rebuilt in onCreate and in each onResume.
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

/**
 * @brief Liste der Waldbesitzer
 * 
 */

public class WBListe extends android.support.v7.app.AppCompatActivity implements OwnerListAdapter.OwnerActionListener
{

	private static ListView wbList = null;
	private OwnerListAdapter wbAdapter;
	private OwnerRepository ownerRepository;
	private boolean pickMode = false;
	/**
	 * ID waiting for confirmation in dialog 7; reset to -1 after a delete.
	 */
	private long pendingDeleteId;

	

	private void loadList()
	{

		Cursor owners = ownerRepository.queryOtherOwners();

		wbAdapter = new OwnerListAdapter(this, owners, pickMode);
		wbList.setAdapter(wbAdapter);

		// An empty cursor shows dialog 717.
		if (wbAdapter.isEmpty()) {
			showDialog(717);
		} 

	}

	
	  
	@Override
    public void onEdit(long contactId) {
			// call contact edit screen
			Intent editIntent = new Intent(this, WaldbesitzerAufnahme.class);
			// Only WBId is passed here, unlike VPListe, which also sets VER.
			editIntent.putExtra("WBId", contactId);
			
			this.startActivity(editIntent);
	}
	
	@Override
    public void onDelete(long contactId)
	{

            pendingDeleteId = contactId;
            showDialog(7);
	}
	
	/**
	 * @brief Erzeuge den inhalt der Listansicht
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wbliste);

		ownerRepository = new OwnerRepository(this);
		
		
		wbList = (ListView) findViewById(R.id.wblist);

		
	    // Wurde die Liste in Pickmode gestartet?
	    Intent intent = getIntent();
	    if (intent.hasExtra("PAR"))
	    {
	    	pickMode = true;
	    }
	    
		Button newOwnerButton = (Button) findViewById(R.id.neuWbknopf);
		newOwnerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(WBListe.this,  WaldbesitzerAufnahme.class);
				intent.putExtra("NEUWB", true);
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
				Intent intent = new Intent(WBListe.this, HauptSeite.class);
				startActivity(intent);

			}
		});

		
		loadList();
	}

	/**
	 * @brief Erzeuge den Inhalt des Dialog-Fensters abhängig von der ID
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{

		// Dialogs are built once per ID and then reused, so the OK handler of dialog 7 reads
		// pendingDeleteId at click time rather than capturing it, and each delete uses the latest
		// ID.
		switch (id)
		{
		case 7:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getResources().getString(R.string.wbLoesch));
			dialog.setCancelable(true);

			dialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

                            ownerRepository.deleteOwner(pendingDeleteId);

                            // The list is reloaded right after the delete so the removed owner
                            // disappears from it.
                            loadList();

                            pendingDeleteId = -1;

						}
					});
			dialog.setNegativeButton(R.string.abbrechen,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// nichts tun
							return;
						}
					});
			return dialog.create();
		case 8:
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setTitle(R.string.app_name);
			dialog2.setMessage(getResources().getString(R.string.wbLoesch));

			dialog2.setNegativeButton(R.string.abbrechen,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// nichts tun
							return;
						}
					});
			AlertDialog alertdia2 = dialog2.create();

			return alertdia2;

		case 717:
			AlertDialog.Builder liste = new AlertDialog.Builder(this);
			liste.setTitle(R.string.app_name);
			liste.setMessage(R.string.keineWb);
			liste.setCancelable(true);
			liste.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							return;// keine Bearbeitung nötig
						}
					});

			return liste.create();
		}

		return super.onCreateDialog(id);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		wbAdapter = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadList();
	}

    @Override
    public void onConfirm(long id) {
        Intent intent = new Intent(this,  PartieAufnahme.class);

        // die WaldbesitzerID mitgeben
        intent.putExtra("WBID", id);
        // The owner ID goes out as WBID, and the long in the PAR extra goes out as ID, or -1 if
        // that extra is absent.
        intent.putExtra("ID", getIntent().getLongExtra("PAR", -1));
        startActivity(intent);

    }
}
