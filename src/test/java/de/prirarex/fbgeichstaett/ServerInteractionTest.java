/*
 * Runs ServerInteraction against a WaldbauernServer started in-process with the records from
 * stubs/waldbauern.xml, reached through the ServerUrl preference. Requests finish off the main
 * thread, so every check polls with waitFor. stub.records holds each record's XML keyed by member
 * number, which lets the test see what the app uploaded.
 */
package de.prirarex.fbgeichstaett;

import static de.prirarex.fbgeichstaett.InfoScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The member list on the stand-in member server (stubs/WaldbauernServer) on this machine. */
public class ServerInteractionTest extends AppTestBase {

    @Test
    public void fetchesListTapFlipsLicenceOnServerAndSendResendsSelectedEntry() throws Exception {
        // Port 0 lets the system choose a free port; it is read back from stub.server for the URL.
        WaldbauernServer stub = new WaldbauernServer(0, new String(Files.readAllBytes(Paths.get("stubs/waldbauern.xml")), "UTF-8"));
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("FBG-Eichstaett", Context.MODE_PRIVATE).edit()
                    .putString("ServerUrl", "http://localhost:" + stub.server.getAddress().getPort() + "/waldbauern").commit();
            ServerInteraction screen = Robolectric.buildActivity(ServerInteraction.class).setup().get();
            ListView list = screen.findViewById(R.id.wblist);
            screen.findViewById(R.id.startRequest).performClick();   // nothing selected yet: nothing sent

            View fetch = screen.findViewById(R.id.getResponse);
            assertEquals(View.VISIBLE, fetch.getVisibility());
            fetch.performClick();
            // The server file yields two list entries.
            waitFor(() -> list.getAdapter().getCount() == 2);
            ListEntry huber = (ListEntry) list.getAdapter().getItem(0);
            assertEquals("17 Huber, Josef", huber.toString());
            assertEquals("1017", huber.getMitgliedsnummer());
            assertEquals("4", huber.getSdId());

            // Tapping an entry flips its licence and uploads the whole record, the first name
            // included. The list is then fetched again, so item 0 becomes a new object.
            shadowOf(list).performItemClick(0);
            waitFor(() -> stub.records.get("17").contains("<lizensiert>1</lizensiert>")
                    && stub.records.get("17").contains("<vorname>Josef</vorname>"));
            assertEquals(2, stub.records.size());
            waitFor(() -> list.getAdapter().getItem(0) != huber);
            assertTrue("fetched after the upload", ((ListEntry) list.getAdapter().getItem(0)).isLizensiert());

            // Removing the record shows that startRequest sends the selected entry again in full.
            stub.records.remove("17");
            screen.findViewById(R.id.startRequest).performClick();
            waitFor(() -> stub.records.containsKey("17") && stub.records.get("17").contains("<lizensiert>1</lizensiert>"));

            // A path the server does not serve makes the next send fail with a 404 toast.
            RuntimeEnvironment.getApplication().getSharedPreferences("FBG-Eichstaett", Context.MODE_PRIVATE).edit()
                    .putString("ServerUrl", "http://localhost:" + stub.server.getAddress().getPort() + "/keine").commit();
            screen.findViewById(R.id.startRequest).performClick();
            waitFor(() -> "Fehler: response = 404".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            stub.server.stop(0);
        }
    }
}
