package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index one file. It connects on construction, scans once connected and
 * disconnects when the scan completes.
 */
public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String filePath;

    /**
     * The media scanner client for a file path.
     *
     * @param c
     *            the context
     * @param f
     *            the file path
     */
    MediaFileScanner(final Context c, final String f) {
        filePath = f;
        connection = new MediaScannerConnection(c, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        connection.disconnect();
    }

}
