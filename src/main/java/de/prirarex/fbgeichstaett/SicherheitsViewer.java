/*
 * Shows a screen whose button opens the safety PDF in an external viewer. The PDF is kept in
 * StorageHelper's Aushaltung directory and is passed as a FileProvider content URI, with a toast
 * when no app can show PDFs.
 */
package de.prirarex.fbgeichstaett;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class SicherheitsViewer extends AppCompatActivity {
	
	 private Button flyerButton;
	
	private void openSafetyPdf() {
		StorageHelper sh = new StorageHelper(this);
		File sDir = sh.getAushaltungDir();
		String spath = sDir.getAbsolutePath();
		
		// Whether the file exists is not checked before the intent is sent.
		File file = new File(spath, "richtigretten.pdf");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority must match a FileProvider declared for the app, and the file must lie
		// under one of that provider's configured paths, or getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(this,
				"de.prirarex.fbgeichstaett.fileprovider", file), "application/pdf");
		// The viewer is not kept in the back stack once the user leaves it, and may read the file.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			// The chooser itself always starts, so a missing viewer is found here.
			if (intent.resolveActivity(getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			startActivity(Intent.createChooser(intent, "Open File"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					this,
					"Sie haben keine App installiert, mit der man .pdf-Dateien anschauen kann",
					Toast.LENGTH_LONG).show();
		}
	}
	
	 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sicherheit);
    
    flyerButton = (Button) findViewById(R.id.sicherflyer);
    flyerButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
    openSafetyPdf();
  }});
}
}
