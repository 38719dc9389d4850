/*
 * Reads and writes pile rows in the Holzliste table and keeps two child tables in step with it:
 * Einzelstammmliste, linked by PolterId, and Strichlisten, linked by Polterid_st. A pile is
 * identified by its pile number together with its part number. savePolter and upsertPolter look up
 * that pair with findPolterId and then either update the row they find or insert a new one, which
 * gets a random UUID and the status "neu". Deleting a pile removes its children through their own
 * repositories, and deleteOrphans removes children whose parent row is gone. The database handle
 * comes from AppDatabase.getInstance.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.UUID;

public class PolterRepository {
    private static final String TAG = PolterRepository.class.getSimpleName();
    private SqlDatabase database;
    private Context context;

    public PolterRepository(Context context) {
        this.context = context;
        this.database = AppDatabase.getInstance( context);
    }


    /**
     * Scans every row of both child tables and deletes each one whose parent _id is absent from
     * Holzliste. Each deletion goes through the child's repository. One existence query runs per
     * child row, so the cost grows with the size of the child tables.
     */
    public void deleteOrphans() {

        EinzelstammRepository einzelstammRepository = new EinzelstammRepository(context);

        Cursor einzelstammCursor = database.query("Einzelstammmliste",
                null, null,
                null, null, null, null);

        if(einzelstammCursor.moveToFirst()) {
            while(!einzelstammCursor.isAfterLast()) {

                String polterId = einzelstammCursor.getString(einzelstammCursor.getColumnIndex("PolterId"));
                String stammId = einzelstammCursor.getString(einzelstammCursor.getColumnIndex("_id"));

                if( !database.exists("Holzliste", "_id = ?",
                        new String [] {polterId})) {
                    einzelstammRepository.deleteStamm(Long.parseLong(stammId));
                }
                einzelstammCursor.moveToNext();
            }
        }

        TallyRepository tallyRepository = new TallyRepository(context);

        Cursor tallyCursor = database.query("Strichlisten",
                null, null,
                null, null, null, null);

        if(tallyCursor.moveToFirst()) {
            while(!tallyCursor.isAfterLast()) {

                String polterId = tallyCursor.getString(tallyCursor.getColumnIndex(
                        "Polterid_st"));
                String entryId = tallyCursor.getString(tallyCursor.getColumnIndex("_id"));

                if( !database.exists("Holzliste", "_id = ?",
                        new String [] {polterId})) {
                    tallyRepository.deleteEntry(Long.parseLong(entryId));
                }
                tallyCursor.moveToNext();
            }
        }

        // Both cursors are closed only here, so the stem cursor stays open while the tally table
        // is scanned.
        einzelstammCursor.close();
        tallyCursor.close();
    }

    /**
     * The pile row is deleted first; its stems and tally entries are then looked up by the pile id
     * and removed one at a time. A pile without children leaves both loops empty.
     */
    public void deleteRecord(long polterId) {

        EinzelstammRepository einzelstammRepository = new EinzelstammRepository(context);

        // SQLite accepts == as equality, so this matches exactly the row with this _id.
        database.delete("Holzliste",
                "_id == ?",
                new String [] {Long.toString(polterId)});

        // löscht auch die verknüpften Einzelstämme und Strichlisteneinträge
        Cursor einzelstammCursor = database.query("Einzelstammmliste",
                null, "PolterId== ?",
                new String [] {Long.toString(polterId)},
                null, null, null);

        if(einzelstammCursor.moveToFirst()) {
            while(!einzelstammCursor.isAfterLast()) {
                    einzelstammRepository.deleteStamm(einzelstammCursor.getLong(einzelstammCursor.getColumnIndex("_id")));
                einzelstammCursor.moveToNext();
            }
        }
        einzelstammCursor.close();

        TallyRepository tallyRepository = new TallyRepository(context);

        Cursor tallyCursor = database.query("Strichlisten",
                null, "Polterid_st== ?",
                new String [] {Long.toString(polterId)},
                null, null, null);

        if(tallyCursor.moveToFirst()) {
            while(!tallyCursor.isAfterLast()) {
                tallyRepository.deleteEntry(tallyCursor.getLong(tallyCursor.getColumnIndex("_id")));
                tallyCursor.moveToNext();
            }
        }
        tallyCursor.close();
    }

    public long getLastPolterId() {

        return database.getLastId("Holzliste");
    }



    /**
     * Returns the _id of the first row that matches both the pile number and the part number, or
     * -1 when none does.
     */
    public long findPolterId(String polterNo, String partNo) {
        Log.d(TAG, "Gibt es schon Polter mit  Polternr. " + polterNo + "?");

        String whereArgs [] = {polterNo, partNo };

        // The pile number alone is not unique: the same number under another part number is a
        // different row.
        return database.findFirstId("Holzliste",
                "(Polternummer = ? ) AND Partienr = ?", whereArgs) ;

    }

    /**
     * Each column goes to its own setter, as insertPolter and updatePolter write them. When no row
     * matches, an empty Polter is returned.
     */
    public TimberLot loadPolter(long recordId){
        TimberLot polter = new TimberLot();

        Cursor result = database.query("Holzliste", null, "_id == ?",
                new String [] {Long.toString(recordId)},
                null, null, null);
        // Columns are looked up by name, so the physical column order of Holzliste does not matter
        // here.
        if(result.moveToFirst()) {
            int polterNumberIndex = result.getColumnIndex("Polternummer");
            int partNoIndex =  result.getColumnIndex("Partienr");
            int assortmentIndex =  result.getColumnIndex("Sortiment");
            int volumeIndex =  result.getColumnIndex("Volumen");
            int volumeUnitIndex =  result.getColumnIndex("Volumeneinheit");

            int recordTypeIndex =  result.getColumnIndex("Volumenermittlung");
            int eastingIndex =  result.getColumnIndex("GPS_E");
            int northingIndex =  result.getColumnIndex("GPS_N");

            int pcsIndex =  result.getColumnIndex("Stueck");
            int storageLocationIndex =  result.getColumnIndex("Lagerort");
            int speciesIndex =  result.getColumnIndex("Baumart");
            int qualityIndex =  result.getColumnIndex("Qualitaet");
            int sentStatusIndex =  result.getColumnIndex("Polter_versand");
            int remarkIndex =  result.getColumnIndex("Bemerkung");
            int ownerIndex =  result.getColumnIndex("Waldbesitzer");

            polter.setNumber(result.getString(polterNumberIndex));
            polter.setPartNo(result.getString(partNoIndex));
            polter.setSpecies(result.getString(speciesIndex));
            polter.setAssortment(result.getString(assortmentIndex));
            polter.setVolume(result.getString(volumeIndex));
            polter.setVolumeUnit(result.getString(volumeUnitIndex));
            polter.setRecordType(result.getString(recordTypeIndex));
            polter.setEasting(result.getString(eastingIndex));
            polter.setNorthing(result.getString(northingIndex));
            polter.setStorageLocation(result.getString(storageLocationIndex));
            polter.setPieces(result.getString(pcsIndex));
            polter.setQuality(result.getString(qualityIndex));
            polter.setSentStatus(result.getString(sentStatusIndex));
            polter.setRemark(result.getString(remarkIndex));
            polter.setOwner(result.getString(ownerIndex));
        }

        return polter;
    }


    /**
     * Every insert gets a new random PolterGUI and is marked "neu". isNewPolter then returns true
     * for the row, and the list shows its number in red.
     */
    public void insertPolter(TimberLot polter) {
        UUID uuid = UUID.randomUUID();
        ContentValues polterContent = new ContentValues();

        polterContent.put("Polternummer", polter.getNumber());
        polterContent.put("Baumart", polter.getSpecies());
        polterContent.put("Sortiment", polter.getAssortment());
        polterContent.put("Volumen", polter.getVolume());
        polterContent.put("Volumeneinheit", polter.getVolumeUnit());
        polterContent.put("Volumenermittlung", polter.getRecordType());
        polterContent.put("GPS_N", polter.getNorthing());
        polterContent.put("GPS_E", polter.getEasting());
        polterContent.put("Qualitaet", polter.getQuality());
        polterContent.put("Lagerort", polter.getStorageLocation());
        polterContent.put("Stueck", polter.getPieces());
        polterContent.put("Bemerkung", polter.getRemark());
        polterContent.put("Partienr", polter.getPartNo());
        polterContent.put("Waldbesitzer", polter.getOwner());
        polterContent.put("PolterGUI", uuid.toString());
        polterContent.put("Polter_versand", "neu");

        database.insert("Holzliste", polterContent);
    }

    /**
     * Writes only when the volume parses to more than zero.
     * Otherwise nothing is stored.
     */
    public void savePolter(TimberLot polter) {

        Log.d(TAG, "speicher Polter imPM" + polter.getFullDescription());
        double volume = NumberUtils.parseDouble(polter.getVolume());
        // A volume of 0 or below skips the write entirely, whether or not the pile already exists.
        if (volume > 0) {
            Log.d(TAG, "volumen größer null");

            long recordId = findPolterId(polter.getNumber(), polter.getPartNo());

            // findPolterId returns -1 for no match, so only a positive id is treated as an
            // existing row.
            if (recordId > 0) {
                updatePolter(recordId, polter);
            } else {
                insertPolter(polter);
            }
        }
    }

    /**
     * Does the same lookup and write as savePolter but without the volume check, so piles with
     * zero volume are stored too.
     */
    public void upsertPolter(TimberLot polter) {
        long recordId = findPolterId(polter.getNumber(), polter.getPartNo());

        if (recordId > 0) {
            updatePolter(recordId, polter);
        } else {
            insertPolter(polter);
        }
    }

    /**
     * Returns true only when the row exists and its Polter_versand contains "neu". A missing row
     * or a null status gives false. The && chain stops early, so getString is never called on an
     * empty cursor.
     */
    public boolean isNewPolter(long polterId){

        String filter = "_id == ?";

        Cursor cursor = database.query("Holzliste",
                null, filter, new String [] {Long.toString(polterId)}, null, null, null);

        boolean neu = (cursor.moveToFirst() &&
                (cursor.getString(cursor.getColumnIndex("Polter_versand")) != null) &&
                (cursor.getString(cursor.getColumnIndex("Polter_versand")).contains("neu")));
        cursor.close();
        return neu;
    }

    /**
     * Uses the same positive-id test as savePolter.
     */
    public boolean exists(String polterNumber, String partNo) {

        return (findPolterId(polterNumber, partNo) > 0);
    }

    /**
     * Ordered by _id descending, so rows with the highest ids come first.
     */
    public Cursor queryAll() {
        return database.query("Holzliste",
                null, null, null,
                null, null, "_id DESC");
    }

    /**
     * A null part falls back to all rows, so callers can pass an unset filter.
     */
    public Cursor queryByPartie(String part) {

        if(part==null) {
            return queryAll();
        }

        String whereArgs [] = {part};

        return database.query("Holzliste",
                null, "Partienr = ?", whereArgs,
                null, null, "_id DESC");
    }

    /**
     * Writes the same columns as insertPolter except PolterGUI and Polter_versand, so an updated
     * pile keeps its identifier and its sent status.
     */
    public void updatePolter(long recordId, TimberLot polter) {
        ContentValues values = new ContentValues();

        // The id is built into the where text; for example, recordId 42 gives "_id-42== 0", which
        // holds only for the row whose _id is 42. No where arguments are passed.
        String filter = "_id-" + recordId + "== 0";

        values.put("Polternummer", polter.getNumber());
        values.put("Baumart", polter.getSpecies());
        values.put("Sortiment", polter.getAssortment());
        values.put("Volumen", polter.getVolume());
        values.put("Volumeneinheit", polter.getVolumeUnit());
        values.put("Volumenermittlung", polter.getRecordType());
        values.put("GPS_N", polter.getNorthing());
        values.put("GPS_E", polter.getEasting());
        values.put("Qualitaet", polter.getQuality());
        values.put("Lagerort", polter.getStorageLocation());
        values.put("Stueck", polter.getPieces());
        values.put("Bemerkung", polter.getRemark());
        values.put("Partienr", polter.getPartNo());
        values.put("Waldbesitzer", polter.getOwner());

        database.update("Holzliste", values, filter, null);
    }


}
