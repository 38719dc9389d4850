/*
 * Edits one forest owner record held in owner and persists it through OwnerRepository. onCreate
 * picks the record from DeviceCheck.blocked and the intent extras WBId, NEUWB and VER, and gives
 * it a role string "0", "1" or "2". saveRecord later uses that role to choose which repository
 * insert or update to call. bindViews wires text watchers that copy each field into owner and save
 * at once. It also wires buttons that validate and return to HauptSeite, export and mail the data,
 * or open LagerortListe. fillFields then shows owner's values in the views.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for entering or editing a forest owner. Every field edit is copied into owner and
 * stored at once through saveRecord.
 */
public class WaldbesitzerAufnahme extends android.support.v7.app.AppCompatActivity implements DialogActionListener {
    /**
     * Created in onCreate before owner is read; every load, save and export on this screen goes
     * through it.
     */
    private OwnerRepository repository;
    /**
     * Record being edited; onCreate may replace it several times, and the watchers and buttons act
     * on whatever it holds when they fire.
     */
    private ForestOwnerContact owner;
    /**
     * -1 means no stored row is known. Mode "0" stores the id returned by insertInactiveOwner,
     * mode "1" overwrites it on each save with findCurrentOwnerId, and mode "2" passes it
     * unchanged to updateOtherOwner.
     */
    private long recordId = -1;

    // UI references
    private ImageButton saveButton, sendButton;
    private EditText nameInput, firstNameInput, numberInput, streetInput, cityInput, zipInput, phoneInput, emailInput, extraInput, descriptionInput;

    /**
     * Runs once from onCreate, after owner and repository are settled, because every listener here
     * calls them; it must come before fillFields, which writes into the views found here.
     */
    private void bindViews() {
        nameInput = findViewById(R.id.waldbesitznameeing);
        // Each watcher below follows the same pattern: copy the field into owner, then save. So
        // every keystroke, and every setText in fillFields, causes a repository write.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = nameInput.getText().toString();

                if (value != null) {
                    owner.setLastName(value);
                    saveRecord();
                }
            }
        });

        firstNameInput = findViewById(R.id.waldbesitzvornameeing);
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = firstNameInput.getText().toString();

                if (value != null) {
                    owner.setFirstName(value);
                    saveRecord();
                }
            }
        });

        numberInput = findViewById(R.id.waldbesitznreingabe);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = numberInput.getText().toString();

                if (value != null) {
                    // Changing the number also changes what the save button demands, because the
                    // "V" rule tests owner's WbNr.
                    owner.setWbNr(value);
                    saveRecord();
                }
            }
        });


        streetInput = findViewById(R.id.waldbesitzstrasseleing);
        streetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = streetInput.getText().toString();

                if (value != null) {
                    owner.setStreet(value);
                    saveRecord();
                }
            }
        });


        cityInput = findViewById(R.id.waldbesitzorteing);
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = cityInput.getText().toString();

                if (value != null) {
                    owner.setCity(value);
                    saveRecord();
                }
            }
        });


        zipInput = findViewById(R.id.waldbesitzplzeing);
        zipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = zipInput.getText().toString();

                if (value != null) {
                    owner.setPostalCode(value);
                    saveRecord();
                }
            }
        });


        phoneInput = findViewById(R.id.waldbesitzteleing);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = phoneInput.getText().toString();

                if (value != null) {
                    owner.setPhone(value);
                    saveRecord();
                }
            }
        });


        emailInput = findViewById(R.id.wbmaileing);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = emailInput.getText().toString();

                if (value != null) {
                    owner.setEmail(value);
                    saveRecord();
                }
            }
        });


        descriptionInput = findViewById(R.id.wbbeming);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = descriptionInput.getText().toString();

                if (value != null) {
                    owner.setRemark(value);
                    saveRecord();
                }
            }
        });


        // Validation happens only on this tap; the watchers have already saved every edit, so a
        // failed check shows a dialog but leaves the stored data as typed.
        saveButton = findViewById(R.id.saveschaetz);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes containing "V" require a third field besides the two checked for
                // everyone else.
                if ((String.valueOf(owner.getWbNr()).contains("V")) && (!NumberUtils.isNonBlank(owner.getLastName()) || !NumberUtils.isNonBlank(owner.getPhone()) || !NumberUtils.isNonBlank(owner.getEmail()))) {

                    // A null WbNr becomes "null" through String.valueOf, which has no "V", so it
                    // falls to the general check. Example: WbNr "V12" with name and phone set but
                    // an email that isNonBlank rejects opens this dialog, while "123" with the
                    // same data passes.
                    showIncompleteVpDialog();
                } else if (!NumberUtils.isNonBlank(owner.getLastName()) || !NumberUtils.isNonBlank(owner.getPhone())) {
                    showIncompleteWbDialog();
                } else {
                    // Saves once more before leaving, so the current owner is written even if no
                    // field changed; HauptSeite is started on top without finishing this screen.
                    saveRecord();
                    Intent intent = new Intent(WaldbesitzerAufnahme.this, HauptSeite.class);
                    startActivity(intent);
                }
            }
        });

        sendButton = findViewById(R.id.wbsend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The export for recordId runs before sendEmail so that the paths read there
                // through getExportPaths belong to this export; if permissions are missing the
                // export still runs but nothing is sent.
                repository.exportCsv(recordId);
                sendEmail();
            }
        });

        // Opens LagerortListe with no extras and without closing this screen.
        Button lagerbutton = findViewById(R.id.lagerortauswahl);
        lagerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WaldbesitzerAufnahme.this, LagerortListe.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Shown when a WbNr containing "V" lacks a required field. ConfirmDialogFragment gets its
     * texts under the keys title, message and posbut; DID is 150 here against 149 in
     * showIncompleteWbDialog, and the title differs too.
     */
    private void showIncompleteVpDialog() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DID", 150);
        bundle.putString("title", getApplicationContext().getResources().getString(R.string.vpeingabe));
        bundle.putString("message", getApplicationContext().getResources().getString(R.string.vpunvollst));
        bundle.putString("posbut", getApplicationContext().getResources().getString(R.string.abbrechen));
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "WFDialog");
    }

    /**
     * General counterpart for a missing name or phone, using the same keys, fragment type and tag
     * "WFDialog" as the "V" dialog.
     */
    private void showIncompleteWbDialog() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DID", 149);
        bundle.putString("title", getApplicationContext().getResources().getString(R.string.app_name));
        bundle.putString("message", getApplicationContext().getResources().getString(R.string.wbunvollst));
        bundle.putString("posbut", getApplicationContext().getResources().getString(R.string.abbrechen));
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "WFDialog");
    }

    /**
     * Null fields are skipped, so their views keep the layout default and trigger no save. Each
     * non-null field's setText fires its watcher, so a record with n non-null fields is saved up
     * to n more times while loading.
     */
    private void fillFields() {
        if (owner.getWbNr() != null)
            numberInput.setText(owner.getWbNr());

        if (owner.getLastName() != null)
            nameInput.setText(owner.getLastName());

        if (owner.getFirstName() != null)
            firstNameInput.setText(owner.getFirstName());

        if (owner.getTitle() != null)
            extraInput.setText(owner.getTitle());

        if (owner.getStreet() != null)
            streetInput.setText(owner.getStreet());

        if (owner.getCity() != null)
            cityInput.setText(owner.getCity());

        if (owner.getPostalCode() != null)
            zipInput.setText(owner.getPostalCode());

        if (owner.getPhone() != null)
            phoneInput.setText(owner.getPhone());

        if (owner.getEmail() != null)
            emailInput.setText(owner.getEmail());

        if (owner.getRemark() != null)
            descriptionInput.setText(owner.getRemark());
    }

    // Save owner after edits
    private void saveRecord() {

        // Roles are tested with contains in this order, so "0" wins over "1" and "2". Example: a
        // new owner from NEUWB (role "0", recordId -1) is inserted on the first keystroke and gets
        // an id, and later keystrokes update that row. If no role matches, nothing is saved.
        if (owner.getRole().contains("0")) {
            if (recordId >= 0) {
                repository.updateInactiveOwner(owner, recordId);
            } else {
                recordId = repository.insertInactiveOwner(owner);
            }
        } else if (owner.getRole().contains("1")) {
            // In mode "1" the id is looked up afresh on every save instead of trusting recordId;
            // the return value of insertCurrentOwner is not kept, so the next save relies on
            // findCurrentOwnerId to locate the row.
            recordId = repository.findCurrentOwnerId();
            if (recordId >= 0) {
                repository.updateCurrentOwner(owner);
            } else {
                repository.insertCurrentOwner(owner);
            }
        } else if (owner.getRole().contains("2")) {
            // Mode "2" has no insert branch because onCreate either loads a stored id or inserts
            // the row and sets recordId before any view is bound.
            repository.updateOtherOwner(owner, recordId);
        }
    }

    /**
     * Attaches every export path as a content URI to one ACTION_SEND_MULTIPLE intent and lets the
     * user pick the app through a chooser. Without permissions it only requests them and returns,
     * so the user has to tap send again after granting.
     */
    private void sendEmail() {
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        if (permissionManager.hasPermissions(this)) {
            String[] exportPaths = repository.getExportPaths();
            ArrayList<Uri> streams = new ArrayList<>();
            // An empty path array still opens the chooser, just with no attachments.
            for (int i = 0; i < exportPaths.length; i++) {
                String path = exportPaths[i];
                Uri fileUri = toFileUri(exportPaths[i]);
                streams.add(fileUri);
            }
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            // String concatenation turns a null WbNr into the text "null".
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Waldbesitzerdaten_" + owner.getWbNr());

            String[] recipients = {"mail@beispielhain.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            // The signature is built by concatenation too, so a null first or last name appears as
            // "null" in the text.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "An die Waldgemeinschaft Beispielhain: Meine persönlichen Daten haben sich geändert. Bitte aktualisieren Sie dies in Ihrer Mitgliederverwaltung. Mit freundlichen Grüßen, " + owner.getFirstName() + " " + owner.getLastName());
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            // The grant flags let the receiving app read the content URIs made by toFileUri.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Intent.createChooser(emailIntent, "Meine Daten per e-mail senden"));

        } else {
            permissionManager.requestMissingPermissions();
        }
    }

    /**
     * The authority must match the FileProvider declared for the app, and the path must lie under
     * one of its configured roots, or getUriForFile throws IllegalArgumentException.
     */
    private Uri toFileUri(String path) {
        return FileProvider.getUriForFile(this, "de.prirarex.fbgeichstaett.fileprovider", new File(path));
    }

    /**
     * Order matters: the current owner in mode "1" is the default. DeviceCheck.blocked and the
     * extras below may replace owner or its mode. Views are bound only after the final owner
     * is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waldbesitz_ansicht);
        repository = new OwnerRepository(this);
        owner = repository.loadCurrentOwner();
        owner.setRole("1");
        Log.d("WB", "wb = " + owner.getKey());
        Log.d("WB", "wbisme = " + owner.getRole());
        TextView numberLabel = findViewById(R.id.waldbesitznrkopf);
        // Only when DeviceCheck.blocked is set does NEUWB start an empty owner in mode "0", and
        // only then does the absence of both extras relabel the number header with R.string.manr.
        if (DeviceCheck.blocked) {
            if (getIntent().hasExtra("WBId")) {
                recordId = getIntent().getLongExtra("WBId", -1);
                // Only ids > 0 are loaded; 0 or -1 keeps the owner already set.
                if (recordId > 0) owner = repository.loadOwner(recordId);
            } else if (getIntent().hasExtra("NEUWB")) {
                owner = new ForestOwnerContact();
                owner.setRole("0");
            } else {
                numberLabel.setText(getResources().getString(R.string.manr));
            }
        }
        // Applied again whatever DeviceCheck.blocked says, so WBId works in both cases; when
        // blocked, the same id is loaded a second time.
        if (getIntent().hasExtra("WBId")) {
            recordId = getIntent().getLongExtra("WBId", -1);
            if (recordId > 0) owner = repository.loadOwner(recordId);
        }

        if (getIntent().hasExtra("VER")) {
            numberLabel.setText(getResources().getString(R.string.vpeingabe));
            // Also applied to a owner loaded by id, so an existing record is saved through
            // updateOtherOwner.
            owner.setRole("2");
            // Covers both no WBId (recordId -1) and WBId 0. The new row is inserted at once and
            // its id found with findOwnerId, so the mode "2" update in saveRecord has a row to
            // target.
            if (recordId <= 0) {
                owner = new ForestOwnerContact();
                owner.setRole("2");
                // The first private owner gets the vp1 WbNr and every later one gets vp2.
                if (repository.listPrivateOwners().size() == 0) {
                    owner.setWbNr(getResources().getString(R.string.vp1));
                } else {
                    owner.setWbNr(getResources().getString(R.string.vp2));
                }
                repository.insertOtherOwner(owner);
                recordId = repository.findOwnerId(owner);
                Log.d("WB", "wbid für VP = " + recordId);
            }
        }

        // fillFields needs the views that bindViews looks up, so the two cannot be swapped.
        bindViews();
        Log.d("WB", "wb = " + owner.getKey());
        fillFields();
    }


    /**
     * Required by DialogActionListener; all three callbacks are empty, so nothing happens here
     * whichever button is chosen.
     */
    @Override
    public void onPositive(android.support.v4.app.DialogFragment dialog, Bundle b) {

    }

    @Override
    public void onNegative(android.support.v4.app.DialogFragment dialog, Bundle b) {

    }

    @Override
    public void onNeutral(android.support.v4.app.DialogFragment dialog, Bundle b) {

    }

}
