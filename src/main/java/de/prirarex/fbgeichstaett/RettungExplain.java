/*
 * Three buttons each start one screen through startButton, with no extras: the trusted-person
 * list, the flyer viewer and the rescue screen.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Explains the rescue function and leads to the trusted persons, the rescue flyer and the
 * rescue screen.
 */
public class RettungExplain extends AppCompatActivity {

    /**
     * target is final so the click listener can use it. buttonId must exist in the rettung_explain
     * layout, which setContentView loads before these calls.
     */
    private void startButton(int buttonId, final Class<?> target) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RettungExplain.this, target));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rettung_explain);
        startButton(R.id.rettvp, VPListe.class);
        startButton(R.id.rettflyer, NotrufViewer.class);
        startButton(R.id.rettstart, Rettung.class);
    }
}
