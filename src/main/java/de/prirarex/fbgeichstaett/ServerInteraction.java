/*
 * Lists entries from a member server and uploads single entries back to it, running each network
 * call on its own thread. fetchEntries sends a request to the server address, parses the XML reply
 * with ListEntryXmlParser and rebinds the list on the UI thread. uploadEntry serializes an entry
 * with OwnerXmlSerializer and PUTs it to the address plus the entry's id. A list tap flips the
 * entry's setLizensiert flag, uploads it and fetches again, and the fetch thread first joins the
 * latest upload thread. The fields message, errorText, uploadOk and uploadThread are written from
 * these worker threads.
 */
package de.prirarex.fbgeichstaett;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ServerInteraction extends AppCompatActivity implements Html.ImageGetter {

	private Button startButton;
	private Button responseButton;

    private CheckListAdapter2 adapter;
    private ListEntry selectedEntry;
    private ArrayList<ListEntry> entries;
    private String message;
    private String errorText;

    private ListView listView;
    private Boolean uploadOk;
    private Thread uploadThread;

	@Override
	public Drawable getDrawable(String key) {
		// The key is looked up as a drawable resource name. An unknown name yields 0, for which
		// getDrawable throws. The bounds fix the image at 30 by 30 pixels.
		int id = getResources().getIdentifier(key, "drawable", getPackageName());
		Drawable d = getResources().getDrawable(id);
		d.setBounds(0, 0, 30, 30);
		return d;
	}

	private void initSession() {
		// The repository is created only for its construction, and no reference to it is kept.
		new OwnerRepository(this);
	}

	private void initEntries() {
		// An empty list is bound first, so the list view has an adapter before any fetch returns.
		entries = new ArrayList<ListEntry>();
        bindAdapter(entries);
	}

    private void fetchEntries() {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<ListEntry> fetched = null;
                try {
                    // A running upload is awaited, so the list shows what the server stored.
                    if (uploadThread != null) uploadThread.join();
                    // No request method is set, so HttpURLConnection sends a GET.
                    String address = serverUrl();
                    URL upload = new URL(address);
                    HttpURLConnection uploadConnection = (HttpURLConnection) upload.openConnection();
                    uploadConnection.setRequestProperty("Content-Type", "text/plain");

                    ListEntryXmlParser parser = new ListEntryXmlParser();

                    InputStream in = uploadConnection.getInputStream();


                    if ((in != null)) {
                        Log.d("PARSER", "inputstream ist nicht null");
                        fetched = parser.parse(in);

                    }  else {
                        Log.d("PARSER", "inputstream ist null");
                    }

                    // Reached only when connecting and parsing succeed. On an IOException only
                    // errorText is set, and parser or interrupt errors are just printed. In every
                    // failing case fetched stays null, so the old entries stay on screen.
                    message = "";
                } catch (IOException e) {
                    errorText = "Fehler: " + e.getMessage();
                } catch (XmlPullParserException | InterruptedException e) {
                    e.printStackTrace();
                }

                final ArrayList<ListEntry> shown = fetched;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The parsed result replaces the list that the item click listener indexes
                        // by position here, on the thread that binds it.
                        if (shown != null) entries = shown;
                        bindAdapter(entries);
                    }});

            }
        }).start();
    }

    /**
     * The member server's address: the "ServerUrl" setting of the "FBG-Eichstaett" preferences,
     * else the association's server.
     */
    private String serverUrl() {
        return getSharedPreferences("FBG-Eichstaett", MODE_PRIVATE)
                .getString("ServerUrl", "http://forestry.example:9000/waldbauern");
    }

    private void uploadEntry(ListEntry entry, final String id) {

        OwnerXmlSerializer serializer = new OwnerXmlSerializer();
        final String docText = serializer.toXml(entry);

		// Each call replaces uploadThread, so a later fetch waits only for the newest upload.
		uploadThread = new Thread(new Runnable() {
			public void run() {
				String response = "";
				message = "";
				uploadOk = false;
				try {
                    // The id becomes the last path segment: id 17 gives the server address
                    // followed by "/17".
                    String address = serverUrl() + "/" + id;
                    URL upload = new URL(address);
					HttpURLConnection uploadConnection = (HttpURLConnection) upload.openConnection();
					uploadConnection.setRequestProperty("Content-Type", "application/xml");
					uploadConnection.setDoOutput(true);
                    uploadConnection.setRequestMethod("PUT");

                    OutputStreamWriter out = new OutputStreamWriter(uploadConnection.getOutputStream());
					out.write(docText);
                    out.close();
                    // getResponseCode completes the request and reads the status code.
                    response = "response = " + uploadConnection.getResponseCode();
				} catch (IOException e) {
					message += "Fehler: " + e.getMessage();
					Log.d("SERVER", message);
				}
				Log.d("SERVER", "message: " + message);
				Log.d("SERVER", "response: " + response);
                // Only HTTP 201 counts as success. After an IOException response stays empty.
                if ("response = 201".equals(response)) { // Created
                    uploadOk = true;
                } else {
                    // After an IOException the collected message is shown. Otherwise the status is
                    // shown, for example "Fehler: response = 500".
                    final String shown = message.isEmpty() ? "Fehler: " + response : message;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ServerInteraction.this, shown, Toast.LENGTH_LONG).show();
                        }});
                }

			}
		});
		uploadThread.start();
	}

    private void bindAdapter(ArrayList<ListEntry> list) {
        // Every bind builds a new adapter instead of updating the old one.
        adapter = new CheckListAdapter2(getApplicationContext(), list, getParent());
        listView.setAdapter(adapter);
    }


	private void initViews() {
		startButton = (Button) findViewById(R.id.startRequest);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // This button uploads the last tapped entry again without flipping its flag.
                // Before any tap it does nothing.
                if (selectedEntry != null) {
                    uploadEntry(selectedEntry, selectedEntry.getId());
                }
			}
		});

		responseButton = (Button) findViewById(R.id.getResponse);
		responseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                fetchEntries();
			}
		});
        listView = (ListView) findViewById(R.id.wblist);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        // The flag toggles between "0" and "1", and the entry's id becomes the URL
                        // path segment, as for startRequest.
                        ListEntry entry = entries.get(pos);
                        entry.setLizensiert(entry.isLizensiert() ? "0" : "1");
                        selectedEntry = entry;
                        uploadEntry(entry, entry.getId());
                        // Fetches once the upload has finished.
                        fetchEntries();
                    }
                });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callserver);
		
		// initViews must run before initEntries, because bindAdapter sets the adapter on listView.
		initViews();
		initEntries();
		initSession();
	}
}
