/*
 * Runs the info screen: a web view, a photo capture with a scaled preview, and a caption that is
 * mailed together with the photo. A capture click frees the old preview, makes a target file under
 * the user-data directory and starts the camera with a FileProvider URI. When the result comes
 * back, or when the screen resumes, a worker thread decodes the file at a size derived from the
 * display and posts it to the ImageView. The static fileUri ties capture, preview and sending
 * together. The send button attaches that file and the caption to an ACTION_SEND_MULTIPLE mail.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FBGInfo extends AppCompatActivity {
	private PermissionManager licenseManager;
	private StorageHelper storageHelper;

	private WebView webView;
	private EditText caption;
	private ImageView photoView;
	private ForestOwnerContact userProfile;
	private OwnerRepository userProfileStore;
	private final static String logTag = FBGInfo.class.getSimpleName();
	/**
	 * Mirrors the caption field through the TextWatcher. It starts empty, so sending works even
	 * when the user never typed.
	 */
	private String cap="";
	/**
	 * Holds the file-scheme URI of the latest capture target. It is static, so it outlives a
	 * recreated activity. Decoding reads its path directly, and sending turns that path back into
	 * a content URI.
	 */
	private static Uri fileUri;
	/**
	 * Holds the current preview. It is static like fileUri and is recycled before the next capture
	 * replaces it.
	 */
	private static Bitmap photoBitmap;

	/**
	 * Finds a power-of-two divisor that still leaves the image at or above the requested size.
	 * With a 4000x3000 photo and a request of 720x640, the halves are 2000 and 1500. Both stay
	 * above the request at factors 1 and 2, but 1500/4 = 375 is not above 640, so the loop stops
	 * and 4 is returned, giving 1000x750. An image already within bounds returns 1.
	 */
	private static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int height2 =height;
		int width2 = width;
		// Swaps so that height2 is the shorter side and width2 the longer. A portrait photo is
		// then measured the same way as a landscape one against reqHeight and reqWidth.
		if(width<height) {
			height2=width;
			width2=height;
		}
		int inSampleSize = 1;
		Log.d(logTag,"weite ="+reqWidth+" höhe ="+reqHeight);
		if (height2 > reqHeight || width2 > reqWidth) {

			final int halfHeight = height2 / 2;
			final int halfWidth = width2 / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Builds the target path "<composite key><timestamp>.jpg" inside a "Meine Fotos" folder under
	 * the user-data directory. The folder is created when it is missing. Only the path is
	 * returned; the camera app writes the file itself. The timestamp has second resolution.
	 */
	private File createImageFile() {

		String imageFileName = null; /* Erstellen Sie Ihren Bildnamen */
		File image = null;
		Calendar c = Calendar.getInstance(Locale.GERMAN);
		c.setTimeInMillis(System.currentTimeMillis());
		String date = DateFormat.format("yyyyMMdd_hhmmss", c).toString();


		imageFileName = userProfile.getCompositeKey() + date + ".jpg";
		File imageDirRoot = storageHelper.getMeineDatenDir();


		File imageDir = new File(imageDirRoot.getAbsolutePath() + File.separator + "Meine Fotos");
		imageDir.mkdirs();
		image = new File(imageDir.getAbsolutePath() + File.separator + imageFileName);
		return image;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions and the second decodes with the
	 * computed inSampleSize. The path comes from uri.getPath(), so this expects a file-scheme URI
	 * such as fileUri, not a FileProvider content URI.
	 */
	public static Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {



		// Hier wird die Bitmap gescannt.
		String fp = new File(uri.getPath()).getAbsolutePath();



		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels. calculateInSampleSize needs those values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fp, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		Log.d(logTag,"weite ="+reqWidth+" höhe ="+reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(fp, options);
		return bitmap;
	}


	/**
	 * The Handler is created on the calling thread, the UI thread here, so both posted Runnables
	 * touch photoView there. The worker first shows the launcher icon as a placeholder, then
	 * decodes fileUri off the main thread, then posts the result.
	 */
	private void loadImageAsync(final Uri uri) {

		final Handler handler = new Handler();


		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					handler.post(new Runnable() {
						@Override
						public void run() {

							photoView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));

						}
					});



					try {
						int screenWidth = 0;
						int screenHeight = 0;
						// The targets default to a third of the display in each direction. In
						// portrait the width becomes two thirds. For example, 1080x1920 gives
						// 720x640, which feeds the 4000x3000 example above with factor 4.
						screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels/3;
						screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels/3;

						if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							Log.d(logTag,"Portrait");
							screenWidth=getApplicationContext().getResources().getDisplayMetrics().widthPixels/3*2;
							screenHeight=getApplicationContext().getResources().getDisplayMetrics().heightPixels/3;
						}

						Log.d(logTag,"Weite "+screenWidth+"Höhe "+screenHeight);
						try {
							// On failure photoBitmap keeps its previous value.
							photoBitmap= decodeSampledBitmap(fileUri,  screenWidth,  screenHeight);
						} catch (Exception kf) {

							Log.d(logTag,"kann nicht decodieren "+kf);
						}

					} catch (Exception ij) {
						Log.d(logTag,"das geht nicht!" + ij);
						ij.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Posted even when photoBitmap is null, which leaves the view empty.
							photoView.setImageBitmap(photoBitmap);
						}
					});
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		newThread.start();

	}



	/**
	 * Wraps a file path in a content URI. The authority string must match the FileProvider
	 * declared for the app, or getUriForFile throws.
	 */
	private Uri getFileUri(String pathfoto) {
		File photoFile = new File(pathfoto);
		Uri photoURI = FileProvider.getUriForFile(this,
				"de.prirarex.fbgeichstaett.fileprovider",
				photoFile);

		return photoURI;
	}

	/**
	 * Builds the camera intent that writes to the given content URI. It sets grant flags and
	 * CLEAR_TOP.
	 */
	private Intent createCaptureIntent(Uri uri) {

		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		int intbuildVersion = Build.VERSION.SDK_INT;
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Up to SDK 23, write and read access is also granted explicitly to each package that can
		// handle the capture intent. This is in addition to the intent flags below.
		if(intbuildVersion<=23) {
			List<ResolveInfo> resolvedIntentActivities = getApplicationContext().getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo ri : resolvedIntentActivities) {
				String packageName = ri.activityInfo.packageName;
				getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


			}
		}
		captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		captureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return captureIntent;
	}

	/**
	 * Makes the target file and keeps its file URI in fileUri for decoding and sending. The camera
	 * gets the FileProvider URI of the same file. The camera starts only when some app resolves
	 * the intent.
	 */
	private void dispatchTakePicture() throws IOException {

		File imgFile = createImageFile();             // Zuerst Bild laden, Instanz wird direkt zurückgegeben
		MediaFileScanner mediaFileScanner = new MediaFileScanner(this, imgFile.getAbsolutePath());
		// Bild in der Mediendatenbank speichern
		fileUri = Uri.fromFile(imgFile); // uri holen




		Uri photoURI = getFileUri(imgFile.getAbsolutePath());
		Intent captureIntent = createCaptureIntent(photoURI);

		if (captureIntent.resolveActivity(getPackageManager()) != null) {

			// The request code 2 must match the check in onActivityResult, or the preview is never
			// loaded.
			startActivityForResult(captureIntent, 2); // irgendwas muss im requestcode stehen
		}

	}

	// Nach erfolgreicher Aufnahme wird das Foto asynchron in die Vorschau geladen.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 2 && resultCode == RESULT_OK) {
			loadImageAsync(fileUri);
		}
	}


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		storageHelper = new StorageHelper(this);
		userProfileStore = new OwnerRepository(this);
		userProfile = userProfileStore.loadCurrentOwner();
		licenseManager = PermissionManager.getInstance(this);
		if (!licenseManager.hasPermissions(this)) {
			licenseManager.requestMissingPermissions();
		}
		setContentView(R.layout.activity_info);
		initViews();

	}


	/**
	 * When an earlier capture exists in this process, the preview is decoded again. This restores
	 * it after the activity was recreated.
	 */
	@Override public void onResume() {
		super.onResume();
		if(fileUri!=null) {
			loadImageAsync(fileUri);
		}
	}

	protected void initViews() {

		photoView = (ImageView)findViewById(R.id.fotoview);
		webView = (WebView) findViewById(R.id.webview);
		ImageView ivFoto = (ImageView) findViewById(R.id.takefoto);
		ivFoto.setClickable(true);
		ivFoto.setOnClickListener(captureClickListener);

		webView.loadUrl("http://association.example/aktuelles");
		caption = (EditText) findViewById(R.id.fotobem);
		caption.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				cap = caption.getText().toString();
			}
		});
		ImageView ivSend = (ImageView) findViewById(R.id.sendfoto);
		ivSend.setClickable(true);
		ivSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A missing permission only triggers the request; the mail is still built and sent
				// below.
				if (!licenseManager.hasPermissions(FBGInfo.this)) {
					licenseManager.requestMissingPermissions();
				}

				final ArrayList<Uri> uriList = new ArrayList<Uri>();
				// A photo taken in this process is attached (else the caption goes alone); the file
				// path is turned back into a content URI, which the mail app reads through the grant flags.
				if (fileUri != null) {
					Uri photoUriList = getFileUri(fileUri.getPath());

					uriList.add(photoUriList);   // Array muss von dem Typ ArrayList<Parcelable> sein
					// um die EXTRA_STREAM-Option anwenden zu können
				}

				Intent emailIntent = new Intent();
				String zwischen = cap;
				// Only the first 20 caption characters go into the subject. "Sturmschaden am
				// Waldrand" becomes "Sturmschaden am Wald", giving
				// "Bildnachricht_<key>_Sturmschaden am Wald". The full caption goes into the body.
				if(cap.length()>20) {
					zwischen=cap.substring(0,20);
				}
				emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				String subject = "Bildnachricht_"+userProfile.getCompositeKey()+"_"+zwischen;

				String to = "office@association.example";

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
				emailIntent.putExtra(Intent.EXTRA_TEXT, "An die WBV-Musterstadt: "+cap);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// With no photo the list is empty, and only the text extras carry content.
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				startActivity(Intent.createChooser(emailIntent, "Bildnachricht per e-mail senden"));
			}
		});

	}



	/**
	 * Frees the old preview and shows the placeholder before a new capture starts, so the view
	 * never holds a recycled bitmap.
	 */
	private View.OnClickListener captureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (photoBitmap != null) {
				Log.d(logTag,"photoBitmap ist nicht null");

				// recycle releases the pixel memory immediately. Nulling the field keeps later
				// code from reusing the dead bitmap.
				photoBitmap.recycle();
				photoBitmap = null;

				photoView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
			}
			try {

				FBGInfo.this.dispatchTakePicture();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

}
