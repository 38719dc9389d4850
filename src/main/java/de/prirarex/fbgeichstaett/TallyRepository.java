/*
 * Persists tally entries in the Strichlisten table and derives per-pile figures from them. A row
 * is identified by pile id, species, quality and length. saveEntry looks up that combination and
 * either updates the matching row or inserts a new one. The count, volume, species and export
 * methods select the rows of a pile and reload each one by _id through loadEntry, so TallyEntry
 * recomputes their counts and volumes with bark deductions instead of reading them from the table.
 * The database comes from AppDatabase.getInstance, and EinzelstammRepository is used here only to
 * compute volumes for export records.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

/*

damit werden die Einzelstammlisten verwaltet. Es handelt sich dabei um zusammengefasste Einzelstämme
(z.B. nur Anzahl von 44er Käfern, wenn das wichtig ist)

 */

public class TallyRepository
    {

    private SqlDatabase db;
    private EinzelstammRepository einzelstammRepository;
    private Context context;

    public TallyRepository(Context c)
        {
        this.context = c;
        this.einzelstammRepository = new EinzelstammRepository(c);
        this.db = AppDatabase.getInstance(c);
        }

    private void insertEntry(TallyEntry p)
        {
        // Only the five stored columns are written; the derived count and volume are not stored.
        ContentValues values = new ContentValues();
        values.put("Polterid_st", p.getPileId());
        values.put("Baumart_st", p.getSpecies());
        values.put("Guete_st", p.getQuality());
        values.put("Laenge_st", p.getLength());
        values.put("Messwerte", p.getMeasurements());
        db.insert("Strichlisten", values);
        }

    private void updateEntry(TallyEntry p, long rowid)
        {
        String[] args =
                {"" + rowid};
        ContentValues values = new ContentValues();
        values.put("Polterid_st", p.getPileId());
        values.put("Baumart_st", p.getSpecies());
        values.put("Guete_st", p.getQuality());
        values.put("Laenge_st", p.getLength());
        values.put("Messwerte", p.getMeasurements());
        // Only the row whose _id equals rowid changes, and all five columns are overwritten.
        db.update("Strichlisten", values, "_id = ?", args);
        }

    public void deleteEntry(long id)
        {
        // The id is joined into the SQL text, and the condition holds only for the row whose _id
        // equals id.
        String condition = "_id - " + id + " == 0";
        this.db.delete("Strichlisten", condition, null);
        }

    public boolean existsEntry(TallyEntry e)
        {
        // Uses the same four-column key as findEntryId, and the measurements are not compared.
        String condition = "(Polterid_st = ? ) AND (Baumart_st = ? ) AND (Guete_st = ? ) AND (Laenge_st = ? )";
        String args[] =
                {"" + e.getPileId(), e.getSpecies(), e.getQuality(), e.getLength()};
        return db.exists("Strichlisten", condition, args);
        }

    public String countForPile(long polterid)
        {
        String condition = "Polterid_st - " + polterid + " == 0";
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, null, null, null, null);
        int numbers = 0;
        TallyEntry stl;
        // Each row is loaded again by its _id so its count comes from the decoded measurements;
        // with no rows the result is "0".
        if (c.moveToFirst())
            {
            while (!c.isAfterLast())
                {
                stl = loadEntry(c.getLong(c.getColumnIndex("_id")));
                stl.computeCount();
                stl.computeTotalVolume();
                numbers += NumberUtils.parseIntOrZero(stl.count());

                c.moveToNext();
                }
            }
        c.close();
        return numbers + "";
        }

    public long findEntryId(TallyEntry stl)
        {
        String condition = "(Polterid_st = ? ) AND (Baumart_st = ? ) AND (Guete_st = ? ) AND (Laenge_st = ? )";
        String args[] =
                {"" + stl.getPileId(), stl.getSpecies(), stl.getQuality(), stl.getLength()};
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, args, null, null, null);
        // -1 means no row has this key, and if several rows match, the first one returned wins.
        long id = -1;
        if (c.moveToFirst())
            {
            id = c.getLong(c.getColumnIndex("_id"));
            }
        c.close();
        return id;
        }

    public String speciesForPile(long id)
        {
        // Ids arrive sorted by species and then by quality, so species are listed in the
        // first-seen order of that sort.
        long[] ids = entryIdsForPile(id);
        ArrayList species = new ArrayList();
        TallyEntry stl;
        for (long s: ids)
            {
            stl = loadEntry(s);
            // Each species is listed only once and only if it has at least one stem; e.g. species
            // A and B give "A/B", and none gives an empty string.
            if (!species.contains(stl.getSpecies()) && NumberUtils.parseIntOrZero(stl.count()) > 0)
                species.add(stl.getSpecies());
            }
        String allSpecies = "";
        if (species.size() > 0) allSpecies += species.get(0);
        if (species.size() > 1)
            {
            for (int i = 1; i < species.size(); i++)
                {
                allSpecies = allSpecies + "/" + species.get(i);
                }
            }
        return allSpecies;
        }

    public TallyEntry loadEntry(long id)
        {
        TallyEntry s = new TallyEntry(context);
        String condition = "_id - " + id + " == 0";
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, null, null, null, null);
        // When no row matches, the returned entry keeps null fields and pile id 0.
        if (c.moveToFirst())
            {
            String laenge = c.getString(c.getColumnIndex("Laenge_st"));
            long pileId = c.getLong(c.getColumnIndex("Polterid_st"));
            String guete = c.getString(c.getColumnIndex("Guete_st"));
            String baumart = c.getString(c.getColumnIndex("Baumart_st"));
            String measurements = c.getString(c.getColumnIndex("Messwerte"));
            // Species and length are set before setMeasurements because it recomputes the volume
            // from them, and the bark deduction depends on the species.
            s.setSpecies(baumart);
            s.setQuality(guete);
            s.setLength(laenge);
            s.setMeasurements(measurements);
            s.setPileId(pileId);
            }

        c.close();
        return s;
        }

    public String totalVolumeForPile(long id)
        {
        Log.d("StrichlistenMan", "id = " + id);
        String condition = "Polterid_st - " + id + " == 0";
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, null, null, null, null);
        TallyEntry stl;
        double vol = 0;
        if (c.moveToFirst())
            {
            while (!c.isAfterLast())
                {
                stl = loadEntry(c.getLong(c.getColumnIndex("_id")));
                Log.d("StrichlistenMan", "vol = " + stl.getTotalVolume());
                // Each entry's total is already rounded to three places, so the pile total is a
                // sum of rounded values, rounded once more for output.
                vol += NumberUtils.parseDouble(stl.getTotalVolume());
                c.moveToNext();
                }
            }
        c.close();
        return NumberUtils.formatRounded(vol, 3) + "";
        }

    public String volumeShareByQuality(long id)
        {
        String label = "";
        // Each quality's volume becomes a share of the pile total rounded to a whole percent, e.g.
        // "60%A,40%B," for 1.2 and 0.8 out of 2.0, with the trailing comma. The rounded shares
        // need not add up to 100.
        double totalVol = NumberUtils.parseDouble(this.totalVolumeForPile(id));
        ArrayList<String> quals = qualitiesForPile(id);
        // Qualities come ascending from qualitiesForPile, so the labels appear in that order.
        for (int i = 0; i < quals.size(); i++)
            {
            double vol = 0;
            TallyEntry stl;
            String condition = "(Polterid_st = ? ) AND (Guete_st= ?)";
            String args[] =
                    {"" + id, quals.get(i)};
            Cursor c = this.db.query("Strichlisten",
                                     null, condition, args, null, null, null);
            if (c.moveToFirst())
                {
                while (!c.isAfterLast())
                    {
                    stl = loadEntry(c.getLong(c.getColumnIndex("_id")));
                    vol += NumberUtils.parseDouble(stl.getTotalVolume());
                    c.moveToNext();
                    }
                label = label + (int) NumberUtils.round(vol / totalVol * 100, 0) + "%" + quals.get(i) + ",";
                }
            c.close();
            }
        return label;
        }

    public ArrayList<String> qualitiesForPile(long polterid)
        {
        ArrayList<String> qualities = new ArrayList<>();
        String condition = "Polterid_st - " + polterid + " == 0";
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, null, null, null, "Guete_st ASC");
        if (c.moveToFirst())
            {
            while (!c.isAfterLast())
                {
                String quality = c.getString(c.getColumnIndex("Guete_st"));
                // SQL sorts by quality, and null qualities and repeats are dropped here, so the
                // list is distinct and ascending.
                if (quality != null && !qualities.contains(quality))
                    qualities.add(quality);
                c.moveToNext();
                }
            }
        c.close();
        return qualities;
        }

    public void saveEntry(TallyEntry se)
        {
        // The four-column key is looked up first, so saving the same species, quality and length
        // for a pile again replaces that row instead of adding a second one.
        long id = findEntryId(se);
        if (se.count() != null && NumberUtils.parseIntOrZero(se.count()) >= 0)
            {
            if (id >= 0)
                updateEntry(se, id);
            else
                insertEntry(se);
            }
        }

    public ArrayList<ExportEntry> buildExportEntries(long polterid, TimberLot p)
        {
        BarkDeductionRepository barkDeductions = new BarkDeductionRepository(context);
        ArrayList<ExportEntry> out = new ArrayList<ExportEntry>();
        String condition = "Polterid_st - " + polterid + " == 0";
        Cursor cursor = this.db.query("Strichlisten",
                                      null, condition, null, null, null, null);
        TallyEntry se;
        if (cursor.moveToFirst())
            {
            while (!cursor.isAfterLast())
                {
                se = loadEntry(cursor.getLong(cursor.getColumnIndex("_id")));
                // Stored measurements are read here as ";"-separated "diameter-count" pairs, e.g.
                // "40-3;" gives diameter 40 with count 3.
                String[] pairs = se.getMeasurements().split(";");
                for (int i = 0; i < pairs.length; i++)
                    {
                    String[] parts = pairs[i].split("-");
                    int num = NumberUtils.parseIntOrZero(parts[1]);
                    if (num > 0)
                        {
                        int rawDia = NumberUtils.parseIntOrZero(parts[0]);
                        // The bark deduction applies only to the diameter class. The unreduced
                        // diameter parts[0] is passed on as well.
                        rawDia -= barkDeductions.getDeduction(se.getSpecies(), rawDia);
                        // Each positive pair becomes one record numbered by its 1-based position
                        // among the pairs and filled from the lot and the entry.
                        // EinzelstammRepository computes its volume, and the ExportEntry carries
                        // the pair's count.
                        StammRecord e = new StammRecord(i + 1, polterid + "", p.getNumber(), se.getSpecies(), p.getAssortment(),
                                                        "0", se.getLength(), parts[0] + "",
                                                        VolumeCalculator.diameterClass(rawDia),
                                                        se.getQuality(), "0");
                        einzelstammRepository.computeVolume(e);
                        ExportEntry ee = new ExportEntry(e, num);
                        out.add(ee);
                        }
                    }
                cursor.moveToNext();
                }
            }
        cursor.close();
        return out;
        }

    public long[] entryIdsForPile(long id)
        {
        ArrayList<Long> ids = new ArrayList<>();
        String condition = "Polterid_st - " + id + " == 0";
        Cursor c = this.db.query("Strichlisten",
                                 null, condition, null, null, null, "Baumart_st, Guete_st ASC");
        if (c.moveToFirst())
            {
            while (!c.isAfterLast())
                {
                ids.add(c.getLong(c.getColumnIndex("_id")));
                c.moveToNext();
                }
            }
        c.close();
        // Copies the boxed ids into a primitive array, and a pile with no rows gives an empty
        // array.
        long[] out = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++)
            out[i] = ids.get(i);
        return out;
        }
    }
