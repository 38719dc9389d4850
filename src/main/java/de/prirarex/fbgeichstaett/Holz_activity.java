/*
 * A menu screen: onCreate wires five buttons, four of which open other activities and one of which
 * opens a PDF. For the PDF, openAushaltung builds a file path under the directory from
 * StorageHelper. createFileUri turns that path into a content URI through the FileProvider
 * authority, and createPdfIntent wraps it in a view intent that carries read access. The list
 * button reads the static DeviceCheck.blocked flag at click time to pick its target.
 */
package de.prirarex.fbgeichstaett;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class Holz_activity extends AppCompatActivity {

    /**
     * The authority string must match a FileProvider registered for the app. getUriForFile throws
     * IllegalArgumentException when the file lies outside that provider's configured paths.
     */
    private Uri createFileUri(String filePath) {
        File file = new File(filePath);
        return FileProvider.getUriForFile(
                this,
                "de.prirarex.fbgeichstaett.fileprovider",
                file
        );
    }

    private Intent createPdfIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        // setFlags replaces every flag set so far, so it has to come before the addFlags calls;
        // moved after them, it would wipe NEW_TASK, CLEAR_TASK and the read grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // On API level 23 (M) and below, each activity that resolves the intent gets an explicit
        // read and write grant on the URI, on top of the read flag added to the intent below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            java.util.List<ResolveInfo> resolvedIntentActivities = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // The read grant lets whichever app receives the intent open the content URI without
        // having any storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void openAushaltung() {
        StorageHelper storage = new StorageHelper(this);
        File aushaltungDir = storage.getAushaltungDir();
        String aushaltungPath = aushaltungDir.getAbsolutePath();
        // The file name is fixed, so this button always opens this one document from the directory
        // StorageHelper returns.
        String aushaltungPdfFileName = "aushaltung2021-22.pdf";
        File aushaltungPdf = new File(aushaltungPath, aushaltungPdfFileName);
        String aushaltungPdfPath = aushaltungPdf.getAbsolutePath();

        Uri uri = createFileUri(aushaltungPdfPath);
        Intent intent = createPdfIntent(uri);

        try {
            // The chooser lets the user pick a viewer. If starting fails with
            // ActivityNotFoundException, a long toast is shown instead of crashing.
            startActivity(Intent.createChooser(intent, "Open File"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    this,
                    "Sie haben keine App installiert, mit der man .pdf-Dateien anschauen kann",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holz);

        Button btnHolzanmeld = (Button) findViewById(R.id.holzanmeld);
        btnHolzanmeld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Holz_activity.this, Holzanmeldung.class);
                startActivity(intent);
            }
        });

        Button btnholzaufn = (Button) findViewById(R.id.holzaufn);
        btnholzaufn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Holz_activity.this, Holzaufnahme.class);
                startActivity(intent);
            }
        });

        Button btnholverw = (Button) findViewById(R.id.holzverw);
        btnholverw.setOnClickListener(new View.OnClickListener() {
            // The field is reassigned on every click, so nothing from the previous tap carries
            // over.
            Intent intent;

            @Override
            public void onClick(View arg0) {
                // The flag is read on each tap, so a change to DeviceCheck.blocked takes effect on
                // the next click. When it is set, Partieliste opens instead of Holzliste.
                if (DeviceCheck.blocked) {
                    intent = new Intent(Holz_activity.this, Partieliste.class);
                } else {
                    intent = new Intent(Holz_activity.this, Holzliste.class);
                }
                startActivity(intent);
            }

        });

        Button btnholzber = (Button) findViewById(R.id.holzber);
        btnholzber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Holz_activity.this, ExportListe.class);
                startActivity(intent);
            }
        });

        Button aushaltungBtn = (Button) findViewById(R.id.aushalt);
        aushaltungBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openAushaltung();
            }
        });
    }
}
