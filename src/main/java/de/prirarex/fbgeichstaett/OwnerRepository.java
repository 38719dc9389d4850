/*
 * Stores forest owner contacts in the "Waldbesitzer" table and exports them as CSV. The WB_bin_ich
 * column gives each row a role: 1 for the current owner, 2 for the rows listPrivateOwners reads, 0
 * for inactive rows, and null for unassigned rows. Each insert and update method writes the same
 * ten columns; they differ only in the role they set and the rows their where clause picks.
 * loadCurrentOwner links the roles: when exactly one row has a role below 2, it writes that
 * contact with role 1 into every row whose role is null. exportCsv takes its content from buildCsv
 * and must run before getExportPaths.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class OwnerRepository {

    private SqlDatabase database;
    private StorageHelper fileStore;
    private Context context;
    /**
     * Set only by exportCsv, which must run before getExportPaths.
     */
    private File exportFile;

    public OwnerRepository(Context context){
        this.context = context;
        database = AppDatabase.getInstance(context);
        fileStore = new StorageHelper(context);
    }

    public void deleteOwner(long id){
        // Matches the row whose _id equals id; for id 5 the clause is "_id - 5 == 0".
        String whereClause = "_id - "+Long.toString(id)+" == 0";
        database.delete("Waldbesitzer",whereClause,null);
    }

    /**
     * Writes the whole table as CSV into the app's private files dir, then copies it into the
     * "meine Daten" dir. The file name joins WbNr, name and timestampNow().
     */
    public void exportCsv(long ownerId){
        String dateiname;
        File file;
        ForestOwnerContact owner = loadOwner(ownerId);
        // File.separator becomes "_" so a "/" in WbNr or the name cannot point into a
        // subdirectory: WbNr "12/3" gives "Daten_12_3_...". For an unknown ownerId, loadOwner
        // returns an empty contact, and the name starts "Daten_null_null_".
        dateiname = ("Daten_"+owner.getWbNr()+"_"+owner.getLastName()+"_"+timestampNow() + ".csv").replace(File.separator, "_");
        file = new File(context.getFilesDir(), dateiname);

        try {
            // These three bytes are the UTF-8 byte order mark, written raw before the writer wraps
            // the stream. The writer uses the platform default charset, which on Android is UTF-8.
            byte[] bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bom);
            OutputStreamWriter out = new OutputStreamWriter(fos);

            StringBuilder sb = new StringBuilder();
            sb.append(buildCsv());
            out.append(sb.toString());
            out.close();
            fos.close();
        } catch (Throwable t) {
            // A write failure is only logged, and the copy below still runs on whatever file
            // exists.
            Log.d("exportWB", "catch t"+ t.getMessage());
        }
        fileStore.exportFile(file.getName(), fileStore.getMeineDatenDir());
        // exportFile points at the copy in the "meine Daten" dir, not at the file in the private
        // dir.
        exportFile = new File(fileStore.getMeineDatenDir(),file.getName());
    }

    public String[] getExportPaths(){
        // Returns a one-element array holding the absolute path of the copy made by the last
        // exportCsv call.
        return new String[]{exportFile.getAbsolutePath()};
    }

    public long findOwnerId(ForestOwnerContact contact){
        String selection =  "WbNr" + " = ? ";
        String[] selectionArgs = {contact.getWbNr()};
        Cursor cursor = database.query("Waldbesitzer", null, selection, selectionArgs,
                null, null, null);
        // Returns -1 when no row has this WbNr; when several do, the first row the query returns
        // wins.
        long wb_id;
        if(cursor.moveToFirst()){
            wb_id = cursor.getLong(cursor.getColumnIndex("_id"));
        }else{
            wb_id = -1;
        }
        cursor.close();
        return wb_id;
    }

    public ArrayList<ForestOwnerContact> listPrivateOwners(){
        ArrayList<ForestOwnerContact> privateContacts = new ArrayList<>();
        // "(WB_bin_ich - 2) == 0" selects role 2 only, sorted by Name. Each row is then reloaded
        // by _id through loadOwner, so each contact costs one more query.
        Cursor cursor = database.query("Waldbesitzer", null, "(WB_bin_ich - 2 ) == 0", null,
                null, null, "Name ASC");
        if(cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                privateContacts.add(loadOwner(cursor.getLong(cursor.getColumnIndex("_id"))));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return privateContacts;
    }

    public ArrayList<ForestOwnerContact> listOtherOwners(){
        ArrayList<ForestOwnerContact> contacts = new ArrayList<>();
        // "< 0" selects roles below 2, that is 0 and 1. A null role gives a null comparison and is
        // left out.
        Cursor cursor = database.query("Waldbesitzer", null, "(WB_bin_ich - 2 ) < 0", null, null,
                null, "Name ASC");
        if(cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ForestOwnerContact contact = loadOwner(cursor.getLong(cursor.getColumnIndex("_id")));
                contacts.add(contact);
                Log.d("DB","wb added " + contact.getKey());
                cursor.moveToNext();
            }
        }
        cursor.close();
        return contacts;
    }

    /**
     * Never returns null. When no row has this id, the contact comes back with no fields set.
     * role is "0" here and "1" in loadCurrentOwner.
     */
    public ForestOwnerContact loadOwner(long id){
        // Only the first matching row is read. Titel is not read, so the title stays unset.
        String whereClause = "_id - " + Long.toString(id) + " == 0";
        ForestOwnerContact currentOwner = new ForestOwnerContact();
        Cursor cursor = database.query("Waldbesitzer",null, whereClause,null,null,null,null);
        if(cursor.moveToFirst()){
            currentOwner.setWbNr(cursor.getString(cursor.getColumnIndex("WbNr")));
            currentOwner.setLastName(cursor.getString(cursor.getColumnIndex("Name")));
            currentOwner.setFirstName(cursor.getString(cursor.getColumnIndex("Vorname")));
            currentOwner.setStreet(cursor.getString(cursor.getColumnIndex("Strasse")));
            currentOwner.setCity(cursor.getString(cursor.getColumnIndex("Ort")));
            currentOwner.setPostalCode(cursor.getString(cursor.getColumnIndex("PLZ")));
            currentOwner.setPhone(cursor.getString(cursor.getColumnIndex("Telefon1")));
            currentOwner.setEmail(cursor.getString(cursor.getColumnIndex("email1")));
            currentOwner.setRemark(cursor.getString(cursor.getColumnIndex("WB_Bemerkung")));
            currentOwner.setRole("0");
        }
        cursor.close();
        return currentOwner;
    }

    public long findCurrentOwnerId(){
        String selection =  "WB_bin_ich = ? ";
        String[] selectionArgs = {"1"};
        // Compares WB_bin_ich with the bound value "1" and returns the first such row's _id, or -1
        // if there is none.
        Cursor cursor = database.query("Waldbesitzer", null, selection, selectionArgs, null, null, null);
        long wb_id;
        if(cursor.moveToFirst()){
            wb_id = cursor.getLong(cursor.getColumnIndex("_id"));
        }else{
            wb_id = -1;
        }
        cursor.close();
        return wb_id;
    }


    /**
     * Not read-only: loadCurrentOwner can write to the table. The result is true when the contact
     * found has a name.
     */
    public boolean hasCurrentOwner(){
        loadCurrentOwner();
        return loadCurrentOwner().getLastName() != null;
    }

    public long insertCurrentOwner(ForestOwnerContact contact){
        ContentValues values = new ContentValues();
        values.put("WbNr", contact.getWbNr());
        values.put("Titel", contact.getTitle());
        values.put("Vorname", contact.getFirstName());
        values.put("Name", contact.getLastName());
        values.put("Strasse", contact.getStreet());
        values.put("PLZ", contact.getPostalCode());
        values.put("Ort", contact.getCity());
        values.put("Telefon1", contact.getPhone());
        values.put("email1", contact.getEmail());
        values.put("WB_Bemerkung", contact.getRemark());
        // Role 1 marks the new row as the current owner; insertOtherOwner and insertInactiveOwner
        // differ only in setting 2 and 0. Returns whatever database.insert returns.
        values.put("WB_bin_ich", "1");
        return database.insert("Waldbesitzer",values);
    }

    public long insertOtherOwner(ForestOwnerContact contact){
        ContentValues values = new ContentValues();
        values.put("WbNr", contact.getWbNr());
        values.put("Titel", contact.getTitle());
        values.put("Vorname", contact.getFirstName());
        values.put("Name", contact.getLastName());
        values.put("Strasse", contact.getStreet());
        values.put("PLZ", contact.getPostalCode());
        values.put("Ort", contact.getCity());
        values.put("Telefon1", contact.getPhone());
        values.put("email1", contact.getEmail());
        values.put("WB_Bemerkung", contact.getRemark());
        values.put("WB_bin_ich", "2");
        return database.insert("Waldbesitzer",values);
    }

    public long insertInactiveOwner(ForestOwnerContact contact){
        ContentValues values = new ContentValues();
        values.put("WbNr", contact.getWbNr());
        values.put("Titel", contact.getTitle());
        values.put("Vorname", contact.getFirstName());
        values.put("Name", contact.getLastName());
        values.put("Strasse", contact.getStreet());
        values.put("PLZ", contact.getPostalCode());
        values.put("Ort", contact.getCity());
        values.put("Telefon1", contact.getPhone());
        values.put("email1", contact.getEmail());
        values.put("WB_Bemerkung", contact.getRemark());
        values.put("WB_bin_ich", "0");
        return database.insert("Waldbesitzer",values);
    }

    /**
     * Formats the current time as "yyyyMMdd_hhmmss" for use in file names.
     */
    public String timestampNow() {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(now);
        String date = DateFormat.format("yyyyMMdd_hhmmss", cal).toString();
        return date;
    }

    public ForestOwnerContact loadCurrentOwner(){
        ForestOwnerContact entity = new ForestOwnerContact();
        ArrayList<ForestOwnerContact> otherOwners = listOtherOwners();
        // If exactly one row has role 0 or 1, it becomes the current owner, even when its stored
        // role is 0. With none or several, the code falls through to the role 1 query.
        if(otherOwners.size() == 1){
            entity = otherOwners.get(0);
            // The role is raised to "1" only in memory. updateUnassignedOwner writes to the rows
            // whose role is null, not to this contact's own row, and copies this contact's fields
            // into them, including the Titel that loadOwner left unset.
            entity.setRole("1");
            updateUnassignedOwner(entity);
        }else{
            // If no row has role 1, an empty contact is returned. hasCurrentOwner relies on its
            // name then being null.
            Cursor cursor = database.query("Waldbesitzer",null,"WB_bin_ich - 1 == 0",null,null,null,null);
            if(cursor.moveToFirst()){
                entity.setWbNr(cursor.getString(cursor.getColumnIndex("WbNr")));
                entity.setLastName(cursor.getString(cursor.getColumnIndex("Name")));
                entity.setFirstName(cursor.getString(cursor.getColumnIndex("Vorname")));
                entity.setStreet(cursor.getString(cursor.getColumnIndex("Strasse")));
                entity.setCity(cursor.getString(cursor.getColumnIndex("Ort")));
                entity.setPostalCode(cursor.getString(cursor.getColumnIndex("PLZ")));
                entity.setPhone(cursor.getString(cursor.getColumnIndex("Telefon1")));
                entity.setEmail(cursor.getString(cursor.getColumnIndex("email1")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("WB_Bemerkung")));
                entity.setRole("1");
            }
            cursor.close();
        }
        return entity;
    }


    public Cursor queryPrivateOwners(){
       // Uses the same filter and order as listPrivateOwners but returns the open Cursor, which
       // the caller must close.
       return database.query("Waldbesitzer",null,"(WB_bin_ich - 2 ) == 0",null,null,null,"Name ASC");
    }

    public Cursor queryOtherOwners(){
        // Uses the same filter as listOtherOwners, roles 0 and 1; the returned Cursor is the
        // caller's to close.
        return database.query("Waldbesitzer",null,"(WB_bin_ich - 2 ) < 0",null,null,null,"Name ASC");
    }


    public void updateCurrentOwner(ForestOwnerContact entity){
        ContentValues values = new ContentValues();
        values.put("WbNr", entity.getWbNr());
        values.put("Titel", entity.getTitle());
        values.put("Vorname", entity.getFirstName());
        values.put("Name", entity.getLastName());
        values.put("Strasse", entity.getStreet());
        values.put("PLZ", entity.getPostalCode());
        values.put("Ort", entity.getCity());
        values.put("Telefon1", entity.getPhone());
        values.put("email1", entity.getEmail());
        values.put("WB_Bemerkung", entity.getRemark());
        values.put("WB_bin_ich", "1");
        // Updates every row with role 1, so if several exist, all of them get these values.
        String whereClause = "WB_bin_ich - 1 == 0";
        database.update("Waldbesitzer",values,whereClause,null);
    }

    public void updateOtherOwner(ForestOwnerContact entity, long id){
        // Rewrites the row with this _id and sets role 2, whatever role it had before.
        String whereClause = "_id - "+Long.toString(id)+" == 0";
        ContentValues values = new ContentValues();
        values.put("WbNr", entity.getWbNr());
        values.put("Titel", entity.getTitle());
        values.put("Vorname", entity.getFirstName());
        values.put("Name", entity.getLastName());
        values.put("Strasse", entity.getStreet());
        values.put("PLZ", entity.getPostalCode());
        values.put("Ort", entity.getCity());
        values.put("Telefon1", entity.getPhone());
        values.put("email1", entity.getEmail());
        values.put("WB_Bemerkung", entity.getRemark());
        values.put("WB_bin_ich", "2");
        database.update("Waldbesitzer",values,whereClause,null);
    }

    public void updateInactiveOwner(ForestOwnerContact entity, long id){
        // Same as updateOtherOwner, but sets role 0.
        String whereClause = "_id - "+Long.toString(id)+" == 0";
        ContentValues values = new ContentValues();
        values.put("WbNr", entity.getWbNr());
        values.put("Titel", entity.getTitle());
        values.put("Vorname", entity.getFirstName());
        values.put("Name", entity.getLastName());
        values.put("Strasse", entity.getStreet());
        values.put("PLZ", entity.getPostalCode());
        values.put("Ort", entity.getCity());
        values.put("Telefon1", entity.getPhone());
        values.put("email1", entity.getEmail());
        values.put("WB_Bemerkung", entity.getRemark());
        values.put("WB_bin_ich", "0");
        database.update("Waldbesitzer",values,whereClause,null);
    }

    public void updateUnassignedOwner(ForestOwnerContact entity){
        ContentValues values = new ContentValues();
        values.put("WbNr", entity.getWbNr());
        values.put("Titel", entity.getTitle());
        values.put("Vorname", entity.getFirstName());
        values.put("Name", entity.getLastName());
        values.put("Strasse", entity.getStreet());
        values.put("PLZ", entity.getPostalCode());
        values.put("Ort", entity.getCity());
        values.put("Telefon1", entity.getPhone());
        values.put("email1", entity.getEmail());
        values.put("WB_Bemerkung", entity.getRemark());
        values.put("WB_bin_ich", "1");
        // Fills every row whose role is null with this contact and role 1. When no role is null,
        // nothing changes.
        String whereClause = "WB_bin_ich is Null";
        database.update("Waldbesitzer",values,whereClause,null);
    }

    public String buildCsv(){
        Cursor cursor = database.query("Waldbesitzer",null,null,null,null,null,null);
        boolean firstRecord = cursor.moveToFirst();
        // The header lists nine columns, leaving out Titel and WB_bin_ich. Every row is written,
        // whatever its role.
        String csv = "WbNr;Vorname;Name;Strasse;PLZ;Ort;Telefon1;email1;WB_Bemerkung" + "\n";
        if(firstRecord){
            while(!cursor.isAfterLast()){
                // Fields are joined with ";", and a tab goes before the PLZ and Telefon1 values. A
                // null column is appended as the text "null".
                csv += cursor.getString(cursor.getColumnIndex("WbNr")) + ";" +
                        cursor.getString(cursor.getColumnIndex("Vorname")) + ";" +
                        cursor.getString(cursor.getColumnIndex("Name")) + ";" +
                        cursor.getString(cursor.getColumnIndex("Strasse")) + ";\t" +
                        cursor.getString(cursor.getColumnIndex("PLZ")) + ";" +
                        cursor.getString(cursor.getColumnIndex("Ort")) + ";\t" +
                        cursor.getString(cursor.getColumnIndex("Telefon1")) + ";" +
                        cursor.getString(cursor.getColumnIndex("email1")) + ";" +
                        cursor.getString(cursor.getColumnIndex("WB_Bemerkung")) + "\n";
                cursor.moveToNext();
            }
        }
        cursor.close();
        return csv;
    }
}
