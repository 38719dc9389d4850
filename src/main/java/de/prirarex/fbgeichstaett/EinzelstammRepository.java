/*
 * Stores, loads and summarises the single-stem rows of one table, where each row belongs to a
 * polter through PolterId and is numbered by Stammnummer. populatePolter derives a polter's
 * volume, piece count, grade shares, species text and assortment from these rows and writes them
 * onto a TimberLot; the volume must be set before the grade shares, which divide by it. saveStamm
 * fills in defaults, then either updates the row found for the polter and stem number or inserts a
 * new one, and returns its _id. computeVolume derives a stem's volume from its diameter, bark
 * deduction and length.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Datenbankzugriff auf die Einzelstammliste
public class EinzelstammRepository {
    /**
     * Used for string resources and handed to TreeSpeciesStore and VolumeCalculator.
     */
    private Context context;
    private SqlDatabase db;
    /**
     * Bark deduction lookup, used only by computeVolume.
     */
    private BarkDeductionRepository barkTable;
    /**
     * Fixed in the constructor; every query, insert, update and delete of stem rows uses this
     * name.
     */
    private String tableName;
private static final String LOG_TAG = EinzelstammRepository.class.getSimpleName();

    public EinzelstammRepository (Context context) {
        this.context = context;
        this.tableName = "Einzelstammmliste";
        this.db = AppDatabase.getInstance(context);
        this.barkTable = new BarkDeductionRepository(context);
    }

    /**
     * Adds up Volumen_EST over all rows of the polter and returns the total as text rounded to
     * three places, for example rows 0.5 and 0.25 give 0.75; with no rows the total is 0.
     */
    private String sumVolumeByPolter(String polterId) {
        double stammVolumen=0;
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId == ?",
                new String[]{polterId},
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String volumenEST = cursor.getString(cursor.getColumnIndex("Volumen_EST"));
                stammVolumen += NumberUtils.parseDouble(volumenEST);
                cursor.moveToNext();
            }
        }
        cursor.close();
        String summe = NumberUtils.formatRounded(stammVolumen,3);
        return summe;
    }

    /**
     * Returns each grade's share of the polter volume as text like "20% A, 80% B, ", with a
     * trailing separator. The denominator is container.getVolume(), so populatePolter must set the
     * volume first. Rows come sorted by Guete, so equal grades are adjacent and one running sum
     * per grade is enough; with no rows the result is empty.
     */
    private String buildGueteSummary(long PolterID, TimberLot container) {
        ArrayList<String> guete = new ArrayList<String>();
        ArrayList<Double> anteil = new ArrayList<Double>();
        double gesamtvolumen = NumberUtils.parseDouble(container.getVolume());
        double alterVol=0;
        String erg="";
   //erst mal alles Polterholz nach Güte sortiert holen
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId == ?",
                new String [] {""+PolterID},
                null,
                null,
                "Guete ASC"
        );

      //jeden güte-Bereich in einen Eintrag stecken. Alte Güten-Bereiche hochzählen
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String volumenEST = cursor.getString(cursor.getColumnIndex("Volumen_EST"));
                double ActVol=NumberUtils.parseDouble(volumenEST);
                // überprüfen, ob Guete schon vorher aufgetreten ist
                String Guete_EST = cursor.getString(cursor.getColumnIndex("Guete"));
                // The first row seeds the grade list, so the contains branch below counts it
                // instead of closing an empty group.
                if(guete.isEmpty()) {
                    guete.add(Guete_EST);
                }
                if (guete.contains(Guete_EST)){
                    alterVol +=ActVol;
                } else { // bei neuer Güte
                    // A new grade closes the previous group: its sum goes to anteil at the same
                    // index as its grade, and the current row starts the new sum. Trace: A 0.2, B
                    // 0.3, B 0.5 gives grades [A, B] and sums [0.2, 0.8].
                    guete.add(Guete_EST);
                    anteil.add(alterVol);
                    alterVol=ActVol;
                }
                cursor.moveToNext();
            }
            // The last group has no following grade to close it, so its sum is added after the
            // loop; without this, anteil would be one entry shorter than guete.
            anteil.add(alterVol);
            cursor.close();
        }
       // Anteile der Güten am Gesamtvolumen zusammenbauen
        for (int j = 0; j < guete.size(); j++) {
            // Each share is the group sum divided by the total, times 100, rounded to a whole
            // percent; with a total of 1.0 the sums 0.2 and 0.8 give 20% and 80%.
            erg += (int)NumberUtils.round(anteil.get(j)/gesamtvolumen*100,0)+ "% "+guete.get(j)+", ";
        }
    return erg;
    }

    // Anzahl der Stämme eines Polters bestimmen
    private String countStammGroups(String polterId) {
        // Counts a row only when its parsed Stammnummer differs from the previous row's, so
        // directly repeated numbers count once. posAlt starts at 0, so a first row numbered 0 or
        // unparseable is not counted. The query has no ORDER BY, so repeats that are not adjacent
        // count again; 1, 1, 2, 1 gives 3.
        int anzahl = 0;
        int posAlt = 0;
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId == ?",
                new String[]{polterId},
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String sPos = cursor.getString(cursor.getColumnIndex("Stammnummer"));
                int pos =NumberUtils.parseIntOrZero(sPos);
                if ((pos-posAlt) != 0) {
                    anzahl++;
                }
                cursor.moveToNext();
                posAlt=pos;
            }
        }
        cursor.close();
        String stueckzahl =Integer.toString(anzahl);
        return stueckzahl;
    }

    // Summen und Beschreibungen des Polters aus seinen Einzelstämmen setzen
    public TimberLot populatePolter(TimberLot container, long polterId) {
        // Volume is set before buildGueteSummary because that method divides by
        // container.getVolume(); the unit is set to FM.
        String summe = sumVolumeByPolter(""+polterId);
        String stueckzahl = countStammGroups(""+polterId);
        container.setVolumeUnit("FM");
        container.setVolume(summe);
        container.setPieces(stueckzahl);
        String erg = buildGueteSummary(polterId, container);
        container.setQuality(erg);

        // Species text is computed from the rows; without rows it is the default species resource.
        String holzart= getBaumartSummary (polterId);
        container.setSpecies (holzart);

        TreeSpeciesStore speciesStore = new TreeSpeciesStore(context);
        String strippedSpecies = speciesStore.stripSuffix(container.getSpecies());

        Log.d(LOG_TAG, "Holzart = "+strippedSpecies);

        // The assortment is the second entry of the options for the species without its suffix, so
        // the options array needs at least two entries.
        String[] sortOptions = speciesStore.getSortOptions(strippedSpecies);
        container.setAssortment(sortOptions [1]);

        return container;
    }

    /**
     * Removes one stem row by its _id; the polter's totals in Holzliste are not recalculated here.
     */
    public void deleteStamm(long id) {
      db.delete(tableName, "_id == ?", new String[]{Long.toString(id)});
    }


    /**
     * Deletes every stem row of the polter, then resets the Holzliste row whose _id equals
     * polterId: the piece count becomes "0", and volume and volume method become empty text. The
     * same polterId serves as the Holzliste _id here.
     */
    public void deletePolterStaemme(long polterId) {
        // erst die Staemme aus der Staemmeliste
        db.delete(tableName, "PolterId == ?", new String[]{Long.toString(polterId)});
        // dann den Poltereintrag in der Holzliste
        ContentValues cv = new ContentValues();
        cv.put("Stueck","0");
        cv.put("Volumen","");
        cv.put("Volumenermittlung","");
        db.update ("Holzliste",
                cv,
                "_id == ?",
                new String[]{Long.toString(polterId)});
    }

    /**
     * Arguments are bound in placeholder order, polterId first, even though stammIndex is the
     * first parameter.
     */
    public boolean existsStamm(String stammIndex, String polterId) {
        return db.exists(tableName, "(PolterId == ?) AND (Stammnummer == ?)",
                new String[]{polterId, stammIndex});
    }

    /**
     * Returns the _id of each stem of the polter in species order, or null rather than an empty
     * array when there are none, so callers must check for null.
     */
    public long[] getIdsByPolter(long polterId) {
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId == ?",
                new String[]{""+polterId},
                null,
                null,
                "Baumart_EST ASC"
        );

        long[] ids = null;
        if (cursor.moveToFirst()) {
            // Get count to initialize array.
            ids = new long[cursor.getCount()];
            int i = 0;
            while (!cursor.isAfterLast()) {
                ids[i] = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.moveToNext();
                i++;
            }
        }

        cursor.close();
        return ids;
 }

 // Stämme eines Polters holen, nach Stammnummer aufsteigend sortiert
    public StammRecord[] getStaemmeSorted(long polterId) {
        // Collects the polter's rows through queryStaemmeByPolter and loads each by _id with a
        // further query. It sorts them by Stammnummer ascending and returns them as an array,
        // which is empty when the polter has none.
        StammRecord actStamm;
        int i;
        Cursor cursor = queryStaemmeByPolter(polterId);
        ArrayList<StammRecord> stammListe = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                actStamm = this.getStammById(cursor.getLong(cursor.getColumnIndex("_id")));
                stammListe.add(actStamm);
                Log.d("ESTMAN","füege ESt "+ actStamm.describe()+ "hinzu");
                cursor.moveToNext();
            }
        }
        cursor.close();
// jetzt nach Stammnummer sortieren
        Collections.sort(stammListe, new Comparator<StammRecord>() {
            @Override
            public int compare(StammRecord est1, StammRecord est2) {
                // The difference of the numbers gives the sign the comparator needs; equal numbers
                // keep their relative order because Collections.sort is stable.
                return est1.getStammnummer() - est2.getStammnummer();
            }
        });
        int len=stammListe.size();
        StammRecord[] Staemme = new StammRecord[len];
        for (i = 0; i <len; i++) {
            Staemme[i] = stammListe.get(i);
            Log.d("ESTMAN2","füege ESt "+ Staemme[i].describe()+ "hinzu");
        }

        return Staemme;
    }

    public StammRecord getStammById(long id) {
        // Starts from a blank record, so an unknown id yields stammnummer 0 and null fields rather
        // than null. Sorte is not read and stays null.
        StammRecord stamm = new StammRecord(0,null,null,null,null,null,null,null,null,null,null);
        Cursor cursor = db.query(
                tableName,
                null,
                "_id == ?",
                new String[]{Long.toString(id)},
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            int polterIdIndex = cursor.getColumnIndex("PolterId");
            int stammnrIndex = cursor.getColumnIndex("Stammnummer");
            int baumArtIndex = cursor.getColumnIndex("Baumart_EST");
            int staerkeklasseIndex = cursor.getColumnIndex("Stärkeklasse");
            int volumenEstIndex = cursor.getColumnIndex("Volumen_EST");
            int durchmesserIndex = cursor.getColumnIndex("Durchmesser");
            int laengeIndex = cursor.getColumnIndex("Laenge");
            int gueteIndex = cursor.getColumnIndex("Guete");
            int klSnIndex = cursor.getColumnIndex("Kl_St");

            stamm.setPolterId(cursor.getString(polterIdIndex));
            stamm.setStammnummer(cursor.getInt(stammnrIndex));
            stamm.setBaumart(cursor.getString(baumArtIndex));
            stamm.setStaerkeklasse(cursor.getString(staerkeklasseIndex));
            stamm.setVolumenEst(cursor.getString(volumenEstIndex));
            stamm.setDurchmesser(cursor.getString(durchmesserIndex));
            stamm.setLaenge(cursor.getString(laengeIndex));
            stamm.setGuete(cursor.getString(gueteIndex));
            stamm.setKlSt(cursor.getString(klSnIndex));
        }

        cursor.close();
        return stamm;
    }


    /**
     * Rows are sorted by _id descending and the cursor moves to the first row, so this returns the
     * highest _id of the polter. It returns -1 when there are none.
     */
    public long getLastIdByPolter(String polterId) {
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId =?",
                new String[]{polterId},
                null,
                null,
                "_id DESC"
        );
        long id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    public long findStammId(StammRecord stamm) {
        // Returns -1 when polterId is null, the number is negative, or no row matches; with
        // several matching rows the first one returned wins.
        long id = -1;
        Log.d(LOG_TAG,"Polterid = "+stamm.getPolterId()+" Stammnr = "+stamm.getStammnummer());
        if ((stamm.getPolterId()!=null) && (stamm.getStammnummer()>=0)) {
            Cursor cursor = db.query (
                    tableName,
                    null,
                    "(PolterId == ?) AND (Stammnummer == ?)",
                    new String[]{stamm.getPolterId(),"" + stamm.getStammnummer()},
                    null, null, null);
            if (cursor.moveToFirst()) {
                Log.d(LOG_TAG,"cursor da");
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Joins the distinct species of the polter with "/" in first-seen order, which follows the
     * Baumart_EST sort of getIdsByPolter; for example A, A, B gives "A/B". Without rows it returns
     * the default species string resource.
     */
    public String getBaumartSummary(long PolterNum) {
        String HolzartLang;
        long[] estIds = this.getIdsByPolter(PolterNum);
        HolzartLang=context.getResources().getString(R.string.fichte);
        if (estIds != null) {
            ArrayList<String> Sorten = new ArrayList<>();
      // Holzarten ins Array einfügen
            for (long id : estIds) {
                StammRecord k=this.getStammById(id);
                String holzart=k.getBaumart();

                if (!Sorten.contains(holzart)) {
                    Sorten.add(holzart);

                }
            }
      //Holzartenliste in einem String zusammenbauen
            if (Sorten.size()>0) HolzartLang=Sorten.get(0);
             if (Sorten.size()>1){
                for (int i=1; i<Sorten.size();i++) {
                    HolzartLang= HolzartLang+"/"+ Sorten.get(i);
                }
            }
            }
        return HolzartLang;
    }

    //eine EST speichern
    public void insertStamm(StammRecord stamm) {
        // Writes every field except sorte; the database assigns _id, so callers look it up
        // afterwards with findStammId.
        ContentValues cv = new ContentValues();
        cv.put("PolterId", stamm.getPolterId());
        cv.put("Stammnummer", stamm.getStammnummer());
        cv.put("Baumart_EST", stamm.getBaumart());
        cv.put("Stärkeklasse", stamm.getStaerkeklasse());
        cv.put("Volumen_EST", stamm.getVolumenEst());
        cv.put("Durchmesser", stamm.getDurchmesser());
        cv.put("Laenge", stamm.getLaenge());
        cv.put("Guete", stamm.getGuete());
        cv.put("Kl_St", stamm.getKlSt());

        db.insert(tableName, cv);
    }



    /**
     * Defaults the species to the default resource string and the grade to B, and maps any grade
     * containing G to B; these changes stay on est even when nothing is saved. It writes only when
     * the volume parses above zero and klSt is null, and returns the row's _id, or -1 otherwise.
     * The existence check uses the stammNummer and polterId arguments, while the id lookup uses
     * est's own fields, so both must name the same stem.
     */
    public long saveStamm(StammRecord est,String stammNummer, String polterId) {
        long newId =-1;
        Log.d(LOG_TAG,"est = "+est.describe());
        if (est.getBaumart()==null) est.setBaumart(context.getApplicationContext().getResources().getString(R.string.fichte));
        // The null default has to come first, because the contains check below needs a non-null
        // grade.
        if (est.getGuete()==null) est.setGuete("B");
        if (est.getGuete().contains("G")) {
            est.setGuete("B");
        }
        if (est.getVolumenEst()!=null) {
            if (NumberUtils.parseDouble(est.getVolumenEst()) > 0) {//sind schon Volumenangeben vorhanden?
                if (est.getKlSt() == null) {
                    Log.d(LOG_TAG, "est hat volumen");
                    if ( this.existsStamm(stammNummer, polterId)) { //der Stamm existiert schon, also aktualisieren
                        Log.d(LOG_TAG, "est aktualisisieren");
                        newId = this.findStammId(est);
                        Log.d(LOG_TAG, "aktualisiere Stamm mit id " + newId);
                        this.updateStamm(est, newId);
                    } else { // --- Der St.gibt es noch nicht, also einfügen---
                        Log.d(LOG_TAG, "füge stamm neu ein ");
                        this.insertStamm(est);
                    }
                    // Looked up again after both branches, so the new _id of an inserted row is
                    // returned too.
                    newId = this.findStammId(est);
                    Log.d(LOG_TAG, " Stamm hat id " + newId);
                }
            } else {
                Log.d(LOG_TAG, "est hat kein volumen");
            }
        }
        return newId;
    }

    // höchste Stammnummer des Polters ermitteln
    public int getMaxStammnummer(long polterId) {
        // Sorting by CAST to integer puts 10 above 9, which text order would not. The top value is
        // parsed only if it is an integer, else the result is 0, and 0 is also the result when
        // there are no rows.
        int stammnummerMax = 0;
        Cursor cursor = db.query(
                tableName,
                null,
                "PolterId=?",
                new String[]{""+polterId},
                null,
                null,
                "CAST(Stammnummer AS INTEGER) DESC"
        );

        if (cursor.moveToFirst()) {
            String stammnummer = cursor.getString(cursor.getColumnIndex("Stammnummer"));
            if (NumberUtils.isInteger(stammnummer)) {
                stammnummerMax = Integer.parseInt(stammnummer);
            }
        }
        cursor.close();
        return stammnummerMax;
    }

    public Cursor queryStaemmeByPolter(long polterId) {
        // The subtraction compares PolterId numerically, so a stored text id like "12" matches 12.
        // Rows are unsorted, and the caller owns the cursor and must close it.
        String sqlExpression =  "PolterId-" + Long.toString(polterId) + " == 0";
        return this.db.query( tableName,
                null,
                sqlExpression,
                null,
                null, //group by
                null, // having
                null // sort by
        );
    }



    public void updateStamm(StammRecord stamm, long id) {
        // Overwrites every column except sorte in the row with this _id; if no row has that _id,
        // nothing changes.
        String [] Selargs;
        Selargs = new String[] {""+id};
        ContentValues values = new ContentValues();
        values.put("PolterId", stamm.getPolterId());
        values.put("Stammnummer", stamm.getStammnummer());
        values.put("Baumart_EST", stamm.getBaumart());
        values.put("Stärkeklasse", stamm.getStaerkeklasse());
        values.put("Volumen_EST", stamm.getVolumenEst());
        values.put("Durchmesser", stamm.getDurchmesser());
        values.put("Laenge", stamm.getLaenge());
        values.put("Guete", stamm.getGuete());
        values.put("Kl_St", stamm.getKlSt());
         db.update(
         tableName,
         values,
         "_id = ?",
        Selargs
        );

    }

    // Volumen für diesen Stamm mit gesetzten Durchmesser und Länge ermitteln
    // bzw. verändern (falls gerade angepasst).
    public void computeVolume(StammRecord curEst) {
        boolean erg;
        double vmenEST;
        int rindAb;
        int dohneR;

        Log.d ("Einzelstamm", "getDurchmesser() = "+curEst.getDurchmesser()+"getLaenge() = "+curEst.getLaenge());
        // The non-short-circuit & evaluates both null checks. Volume is computed only when
        // diameter and length are both set; otherwise the record stays unchanged.
        erg = curEst.getDurchmesser() != null & curEst.getLaenge() != null;
        //wenn jetzt Durchmesser und Länge eingegeben worden sind, wird das Volumen gerechnet
        if (erg) {
            //dazu wird erst einmal die Rindenabzugstabelle gelesen
            rindAb=barkTable.getDeduction(curEst.getBaumart(),NumberUtils.parseIntOrZero(curEst.getDurchmesser()));
                Log.d ("Einzelstamm", "rindab = "+rindAb);
               double lPos = NumberUtils.parseDouble(curEst.getLaenge());
               // The bark deduction for the species and integer diameter is subtracted to get the
               // diameter under bark, in the diameter's unit.
               dohneR = NumberUtils.parseIntOrZero(curEst.getDurchmesser()) - rindAb;
                Log.d ("Einzelstamm", "dohneR = "+dohneR);
                // Cylinder volume, pi/4 times the squared diameter over 100, times length.
                // Diameter 32 with deduction 2 gives 30, so 0.3, and with length 4 this gives
                // 0.2827, stored rounded to three places as 0.283.
                vmenEST = Math.PI * 0.25 * (dohneR / 100.0) * (dohneR / 100.0) * lPos;
                // Computed before setVolumenEst, so the record it receives still carries the old
                // volume.
                curEst.setStaerkeklasse(VolumeCalculator.calculate(curEst, context));
                Log.d ("Einzelstamm", "EST-Volumen = "+vmenEST);
                curEst.setVolumenEst(""+NumberUtils.formatRounded(vmenEST,3));
                Log.d ("Einzelstamm", "getVolumenEST()"+curEst.getVolumenEst());
            }
        }
}
