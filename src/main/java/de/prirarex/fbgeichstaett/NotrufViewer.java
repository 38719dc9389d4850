/*
 * Opens the rescue flyer PDF from the app's Aushaltung directory in an outside PDF viewer. The
 * file is shared through a FileProvider content URI with a temporary read grant. If no app can
 * show a PDF, the user gets a toast instead.
 */
package de.prirarex.fbgeichstaett;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class NotrufViewer extends android.support.v7.app.AppCompatActivity {

    private Button flyerButton;

    private void openFlyerPdf() {
        StorageHelper storageHelper =
                new StorageHelper(NotrufViewer.this);
        String workdir = storageHelper.getAushaltungDir()
                .getAbsolutePath();
        File file = new File(workdir,
                "richtigretten.pdf");
        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws an IllegalArgumentException.
        pdfOpenintent.setDataAndType(FileProvider.getUriForFile(this,
                "de.prirarex.fbgeichstaett.fileprovider", file), "application/pdf");
        // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI.
        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack after the user leaves it.
        pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser itself always starts, so a missing viewer is found here.
            if (pdfOpenintent.resolveActivity(getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            startActivity(Intent.createChooser(pdfOpenintent, "Open File"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Sie haben keine App installiert, mit der man .pdf-Dateien anschauen kann",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notruf);
        flyerButton = (Button) findViewById(R.id.buttonflyer);
        flyerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFlyerPdf();
            }
        });
    }
}
