/*
 * Manages the list of storage locations kept in StorageLocationStore. Tapping a row toggles that
 * location's selection, and the add button saves a new location named from the text field. After
 * each change, loadList builds a new cursor and adapter and scrolls back to the first visible
 * position recorded before the change. The activity passes itself to the adapter as its Marker. An
 * empty store shows managed dialog 717.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

public class LagerortListe extends Activity implements Marker {

    private StorageLocationAdapter adapter;
    private Cursor cursor;
    private StorageLocationStore lagerortStore;
    private ListView lagerortList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lagerortliste);
        lagerortStore = new StorageLocationStore(this);
        lagerortList = (ListView) findViewById(R.id.list);
        int pos = lagerortList.getFirstVisiblePosition();
        loadList(pos);
        lagerortList.setClickable(true);
        lagerortList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        int pos = lagerortList
                                .getFirstVisiblePosition();
                        // id is the row id supplied by the adapter, not the list position.
                        lagerortStore.toggleSelection(id);
                        loadList(pos);
                    }
                });
        final EditText neuLagerField = (EditText) findViewById(
                R.id.neuLager);
        Drawable background = neuLagerField.getBackground();
        // mutate gives this field its own drawable state, so the green tint does not spread to
        // other views that share the same background.
        background.mutate().setColorFilter(
                getResources().getColor(R.color.DarkSeaGreen),
                PorterDuff.Mode.SRC_ATOP);
        ImageButton insertNeuerLagerOrtButton = (ImageButton) findViewById(R.id.confneuLager);
        insertNeuerLagerOrtButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // An empty name is ignored, but a name made only of spaces is saved as it
                        // is.
                        if (neuLagerField.getText()
                                .toString().length() > 0) {
                            int pos = lagerortList
                                    .getFirstVisiblePosition();
                            LimitSettings lager = new LimitSettings();
                            lager.setName(neuLagerField.getText()
                                    .toString());
                            lagerortStore.save(lager);
                            neuLagerField.setText("");
                            loadList(pos);
                        }
                    }
                });
        Button home = (Button) findViewById(R.id.holzlisthome);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeintent = new Intent(LagerortListe.this, HauptSeite.class);
                startActivity(homeintent);
            }
        });
    }

    /**
     * Closes the previous cursor before querying again, so only the newest cursor stays open.
     * setSelection runs only when rows exist and pos is non-negative, and it brings back the
     * earlier scroll position.
     */
    private void loadList(int pos) {
        if (cursor != null) {
            cursor.close();
        }
        cursor = lagerortStore.queryAll();
        adapter = new StorageLocationAdapter(this,
                                             cursor,
                                             this);
        lagerortList.setAdapter(adapter);
        if (adapter.isEmpty()) {
            showDialog(717);
        } else {
            if (pos >= 0) {
                lagerortList.setSelection(pos);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 717) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.keineLagerorte);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor opened by the last loadList call.
        cursor.close();
    }
}
