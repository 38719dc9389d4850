/*
 * Builds paths under an "FBG_Eichstaett" folder on external storage, creating each folder when it
 * is requested, and empties or fills those folders with files. Copies go through a 1024-byte
 * buffer, either from a bundled asset opened by openAsset or from the app's internal files
 * directory, and errors are printed rather than thrown. The constructor also obtains the
 * AppDatabase singleton, so the database helper exists once a StorageHelper has been made.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clearing and copying files on external storage.
 */
public class StorageHelper {
    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
        AppDatabase.getInstance(context);
    }

    /**
     * mkdir creates only the last folder and its result is ignored, so the File is returned
     * whether or not the directory exists afterwards.
     */
    public File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "FBG_Eichstaett");
        dir.mkdir();
        return dir;
    }


    /**
     * mkdirs also creates FBG_Eichstaett when it is missing, so this works on fresh storage.
     */
    public File getAushaltungDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "FBG_Eichstaett"
                + File.separator + "Aushaltung");
        dir.mkdirs();
        return dir;
    }


    public File getMeineDatenDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "FBG_Eichstaett"
                + File.separator + "meine_Daten");
        dir.mkdirs();
        return dir;
    }

    /**
     * Static, unlike its siblings, so it can be called without an instance; with mkdir it creates
     * Holzdaten only when FBG_Eichstaett already exists.
     */
    public static File getHolzdatenDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "FBG_Eichstaett"
                + File.separator + "Holzdaten");
        dir.mkdir();
        return dir;
    }



    public File getHolzanmeldungenDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
         "FBG_Eichstaett" + File.separator + "Holzanmeldungen");
        dir.mkdirs();
        return dir;
    }


    /**
     * Deletes only the direct children; File.delete fails on a subdirectory that still has
     * contents, and that result is ignored. listFiles returns null when the path is not a readable
     * directory, which leaves nothing to delete.
     */
    public void clearMeineDaten() {
        File dir = getMeineDatenDir();
        File[] files = dir.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public void clearHolzanmeldungen() {
        File dir = getHolzanmeldungenDir();
        File[] files = dir.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * The asset and the target file share the name file; when the output cannot be opened the
     * input is closed and nothing is written, otherwise the bytes are copied and both streams
     * closed.
     */
    public void copyAssetToFile(File dir, String file) {
        dir.mkdirs();
        File toFile = new File(dir, file);
        InputStream is = openAsset(file, context);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(toFile);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (is != null) is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        byte[] buf = new byte[1024];
        int length = 0;

        // transfer
        if(fos != null) {
            try {
                // read returns -1 at the end of the stream, which ends the loop, and only the
                // length actually read is written from buf.
                while ((length = is.read(buf)) > 0) {
                    fos.write(buf, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Get InputStream to access file in assets
     * @param fileName name of the file
     * @return the stream, or null if the file cannot be opened
     */
    public static InputStream openAsset(String fileName, Context context) {
        InputStream is = null;
        AssetManager am = context.getApplicationContext().getAssets();
        try {
            is = am.open(fileName);
            is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Copies a file of this name from the app's internal files directory into targetDir,
     * overwriting an existing file there; nothing is copied when either file cannot be opened.
     */
    public void exportFile(String file, File targetDir) {
        File dat = getAppDir();
        File fromDir = context.getFilesDir();
        File toFile = new File(targetDir, file);
        String fromPath = fromDir.getAbsolutePath() + File.separator + file;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fromPath);
            fos = new FileOutputStream(toFile);
        } catch (FileNotFoundException e) {
            // Reached when either stream fails to open; if only the output failed, the already
            // open input is closed before returning.
            e.printStackTrace();
            try {
                if (fis != null) fis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return;
        }

        byte[] buf = new byte[1024];
        int length = 0;
        try {
            while ((length = fis.read(buf)) > 0) {
                fos.write(buf, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }
}
