/*
 * Turns wood piles, picked by their database ids, into export files. It writes a
 * semicolon-separated summary of all piles, and per-pile lists of single logs or fixed-length
 * tallies. It also writes a list of the part numbers met in the summary, one combined XML file for
 * all piles, and one XML file per pile in an ADA/HLK/HLE record layout. Pile data comes from the
 * Holzliste table and from the pile, log, tally, part, surcharge and owner repositories, while
 * species, variety and bark deduction values come from the stores and the bark deduction
 * repository. CSV text is built as a string, written to the app's private files folder behind a
 * UTF-8 byte order mark and then handed to the storage helper for the shared wood data folder; XML
 * is streamed straight into that folder. The static part number list ties two calls together:
 * exportCsv fills it and exportPartienCsv reads it, and every new instance empties it, so the part
 * list has to follow the summary with no new exporter built in between.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Exports wood pile data to CSV and XML files.
 */

public class HolzExporter {

	/**
	 * Kept for the repositories and stores that the XML exports build per call, for
	 * VolumeCalculator, for the media scan and for the private files folder in writeCsvFile.
	 */
	private Context context;
	/**
	 * Used directly by holzlisteCsv for its Holzliste query and by markVersendet for its update.
	 */
	private AppDatabase database;
	/**
	 * Copies finished CSV files into the shared wood data folder in writeCsvFile.
	 */
	private StorageHelper storage;
	/**
	 * Resolves part numbers to part records, both for the part list and for the service prefix in
	 * the per-pile XML file names.
	 */
	private PartieRepository partieRepo;
	private PolterRepository polterRepo;
	/**
	 * Supplies the logs of a single-log pile, sorted for the CSV report and the per-pile XML and
	 * by id for the combined XML.
	 */
	private EinzelstammRepository stammRepo;
	/**
	 * Gives the surcharges of a part, which partienCsv joins into one column.
	 */
	private SurchargeRepository zuschlagRepo;
	private OwnerRepository waldbesitzRepo;
	/**
	 * Field initializers run before the constructor body, so these two start out built with a null
	 * context; the constructor then assigns new instances built with the real one.
	 */
	private TallyRepository tallyRepo = new TallyRepository(context);
	private BarkDeductionRepository rindenRechner = new BarkDeductionRepository(context);
	/**
	 * Part numbers collected by holzlisteCsv in first-seen order without duplicates and read by
	 * partienCsv. The list is static, so all instances share it, and each constructor call
	 * replaces it with an empty one.
	 */
	private static ArrayList<String> partienNummern;
	/**
	 * Log tag taken from the class name, used by the part list and the combined XML export.
	 */
	private static final String logTag = HolzExporter.class.getSimpleName();

	/**
	 * Builds every helper from the given context up front, so each export method can run without
	 * further setup.
	 */
	public HolzExporter(Context context) {
		this.context = context;
		database = AppDatabase.getInstance(context);
		storage = new StorageHelper(context);
		partieRepo = new PartieRepository(context);
		polterRepo = new PolterRepository(context);
		zuschlagRepo = new SurchargeRepository(context);
		stammRepo = new EinzelstammRepository(context);
		waldbesitzRepo = new OwnerRepository(context);
		// Drops part numbers gathered since the last exporter was built, so exportPartienCsv only
		// sees parts from this instance's exportCsv calls.
		partienNummern = new ArrayList<>();
		rindenRechner = new BarkDeductionRepository(context);
		tallyRepo = new TallyRepository(context);
	}

	/**
	 * Erzeugt den Inhalt einer semikolongetrennten CSV-Datei mit wesentlichen Daten zu einem Polter.
	 * 
	 * @param selectedPrefs Kontaktdaten des Waldbesitzers
	 * @param IDs IDs der Polter
	 * @return CSV-Inhalt
	 */

	private String holzlisteCsv(ForestOwnerContact selectedPrefs, ArrayList<Long> IDs) {
		String csv = "";

		// Header of the summary list with 14 columns. Each row appended below has to keep this
		// order, because columns are matched by position only.
		csv = "HM_WbNr;Partienr;Polternummer;Baumart;Sortiment;Volumenermittlung;Volumen;Volumeneinheit;Stück;Güte;Bemerkung;Lagerort;Breitengrad;Längengrad" + "\n";
		for (int i=0; i < IDs.size(); i++) {
			// One query per id, and only the first returned row is read, so an id without a row
			// adds nothing to the output.
			Cursor cursor =	database.query("Holzliste", null, "_id = ?",new String[]{""+IDs.get(i)}, null, null, "Polternummer ASC");
			Log.d("Excel-Export","Gibt es Polter mit id " +IDs.get(i) + " ?");
			if (cursor.moveToFirst()) {
				// A missing part number becomes an empty string here and is then kept out of the
				// part list by the length check below.
				String p = nullToEmpty(cursor.getString(cursor.getColumnIndex("Partienr")));

					Log.d("Excel-Export","Partienummer ="+p);
					Log.d("Excel-Export","Partienummer in Partie ="+partieRepo.findPartie(p).getPartienr());
					if (p.length() > 0) {

						Log.d("Excel-Export","in if ="+ p);
						// Duplicates are skipped, so several piles of one part lead to a single
						// row in the part list, in the order parts first appear.
						if (!partienNummern.contains(p)) {
							partienNummern.add(p);
							Log.d("Excel-Export","hinzugefügt ="+ p);
						}
				}


				Log.d("Excel-Export","Polter mit id " +IDs.get(i));
				String remark = nullToEmpty(cursor.getString(cursor.getColumnIndex("Bemerkung")));
				// Line breaks inside a remark would split a row in two, so each one becomes a
				// space; "nass\nRinde lose" is written as "nass Rinde lose".
				if (remark.contains("\n")) {
					remark=remark.replaceAll("\n", " ");
				}
				// Each cell below is read by column name, and a null value becomes an empty cell,
				// so a row always has 14 fields.
				csv += nullToEmpty(cursor.getString(cursor.getColumnIndex("Waldbesitzer")));	//HM_WbNr
				csv += ";" + p;									//Partienr
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Polternummer")));			//Polternummer
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Baumart")));		//Baumart
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Sortiment")));		//Sortiment
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Volumenermittlung")));//Volumenermittlung
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Volumen")));			//Volumen
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Volumeneinheit")));		//Volumeneinheit
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Stueck")));		//Stück
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Qualitaet")));	//Qualität
				csv += ";" + remark;												//Bemerkung
				csv += ";" + nullToEmpty(cursor.getString(cursor.getColumnIndex("Lagerort")));		//Lagerort
				// Both coordinates go through formatCoordinate into degrees, minutes and seconds;
				// a null, blank or "-" value leaves the cell empty.
				csv += ";" + nullToEmpty(formatCoordinate(nullToEmpty(cursor.getString(cursor.getColumnIndex("GPS_N")))));//GPS_N
				csv += ";" + nullToEmpty(formatCoordinate(nullToEmpty(cursor.getString(cursor.getColumnIndex("GPS_E")))));//GPS_E
				csv += "\n";

			}

			// Closed for every id, also when the id had no row.
			cursor.close();
		}
		
		
		// With an empty id list, or ids without rows, the result is the header line alone.
		return csv;
	}
	
	
	/**
	 * Builds the report for one pile measured as a fixed-length tally. A header block holds the
	 * contact, part, pile, species, amount and location, and one row per tally entry follows,
	 * where each row multiplies the entry's count by its single-log volume.
	 */
	private String fixlaengenCsv(ForestOwnerContact selectedPrefs, long polterId) {
		String csv = "";
		// The pile is loaded once and feeds all header values.
		TimberLot lot = polterRepo.loadPolter(polterId);
		String anbieter = lot.getOwner();

		// The header depends on the global DeviceCheck.blocked flag. When it is set, the contact
		// is written as reporting employee and the owner comes from the pile; otherwise the
		// contact itself is the owner and its phone is added.
		if (DeviceCheck.blocked) {
			csv += "Meldender Mitarbeiter: " + selectedPrefs.getWbNr() + " " +selectedPrefs.getLastName() + "\nWaldbesitzer: " + anbieter;
		} else {
			csv += "Waldbesitzer: " + selectedPrefs.getWbNr() + " " +selectedPrefs.getLastName() + "\nTel: " + selectedPrefs.getPhone();
		}

		csv += "\n\n" + "Partienr;Polternummer" + "\n" + lot.getPartNo()+";"+lot.getNumber();
		csv += "\n"+"\n";
		csv += "Baumart ;Sorte ; Güte "+ "\n";
		csv += lot.getSpecies()+";"+lot.getAssortment()+";"+lot.getQuality();
		csv += "\n"+"\n";
		csv += "Stück ;fm "+ "\n";
		csv += lot.getPieces()+";"+lot.getVolume();
		csv += "\n"+"\n";
		csv += "Lagerort;Breitengrad;Längengrad"+"\n";
		csv += lot.getStorageLocation()+";"+formatCoordinate(lot.getNorthing())+";"+formatCoordinate(lot.getEasting());
		csv += "\n"+"\n";
		// The remark line is left out for a null remark, but the blank lines after it are always
		// written.
		if(lot.getRemark() != null) {
			csv += "Bemerkung: "+lot.getRemark();
		}
		csv += "\n\n\n";
		// Column header of the tally rows: RA is the bark deduction, subtracted from the diameter
		// with bark to give the diameter without bark.
		csv += "Baumart ;Länge[m];Güte;Ø i. R.;RA;Ø o. R.;Einzelstamm(fm);Anzahl;Gesamt(fm)"+ "\n";
		// Each tally entry carries a representative log and a count.
		ArrayList<ExportEntry> exportEntries = tallyRepo.buildExportEntries(polterId, lot);
		// Without entries the report ends after the column header.
		if (exportEntries.isEmpty()) {
		} else {
			for (int i=0; i<exportEntries.size(); i++) {
				StammRecord s	= exportEntries.get(i).getStamm();
				double zeilenVolumen = 0.0;
				int rindenabzug = 0;
				String diam		= s.getDurchmesser();
				// The stored single-log volume is text, so it is parsed before it is multiplied.
				double volEst	= NumberUtils.parseDouble(s.getVolumenEst());
				// Row volume is count times single-log volume; 12 logs of 0.25 fm give 3.0 fm,
				// written rounded to three decimals.
				zeilenVolumen = Double.valueOf(exportEntries.get(i).getAnzahl());
				zeilenVolumen *= volEst;
				
				// The deduction depends on species and on the diameter read as a whole number; a
				// diameter that does not parse as an integer is looked up as 0.
				rindenabzug = rindenRechner.getDeduction(s.getBaumart(), NumberUtils.parseIntOrZero(s.getDurchmesser()));

				// Diameter without bark: 34 with a deduction of 2 gives 32.
				int durchmesserohnerinde = (NumberUtils.parseIntOrZero(diam) - rindenabzug);

				
				// Fields follow the column header: species, length, grade, diameter, deduction,
				// diameter without bark, single-log volume as stored, count and the rounded row
				// volume.
				csv += s.getBaumart() 			+ ";" + s.getLaenge()			+ ";" + s.getGuete() 	+ ";" + diam 	
				+ ";" + rindenabzug + ";" + durchmesserohnerinde + ";" +	s.getVolumenEst() + ";" +exportEntries.get(i).getAnzahl() + ";"  +  NumberUtils.formatRounded(zeilenVolumen, 3)		+ "\n";
			}
			
		}
		return csv;
	}
	

	/**
	 * Builds the report for one pile of single logs. It uses the same header block as the
	 * fixed-length report and then writes one row per log in the order given by getStaemmeSorted,
	 * each with its own bark deduction and diameter without bark.
	 */
	private String stammholzCsv(ForestOwnerContact selectedPrefs, long polterId) {
		String csv = "";
		TimberLot lot = polterRepo.loadPolter(polterId);
		String anbieter = lot.getOwner();
		// The sorted array decides row order; an empty array leaves only the headers.
		StammRecord [] staemme=stammRepo.getStaemmeSorted(polterId);

		if (DeviceCheck.blocked) {
			csv += "Meldender Mitarbeiter: " + selectedPrefs.getWbNr() + " " +selectedPrefs.getLastName() + "\nWaldbesitzer: " + anbieter;
		} else {
			csv += "Waldbesitzer: " + selectedPrefs.getWbNr() + " " +selectedPrefs.getLastName() + "\nTel: " + selectedPrefs.getPhone();
		}

		csv += "\n\n" + "Partienr;Polternummer" + "\n" + lot.getPartNo()+";"+lot.getNumber();
		csv += "\n"+"\n";
		csv += "Baumart ;Sorte ; Güte "+ "\n";
		csv += lot.getSpecies()+";"+lot.getAssortment()+";"+lot.getQuality();
		csv += "\n"+"\n";
		csv += "Stück ;fm "+ "\n";
		csv += lot.getPieces()+";"+lot.getVolume();
		csv += "\n"+"\n";
		csv += "Lagerort;Breitengrad;Längengrad"+"\n";
		csv += lot.getStorageLocation()+";"+formatCoordinate(lot.getNorthing())+";"+formatCoordinate(lot.getEasting());
		csv += "\n"+"\n";
		if(lot.getRemark() != null) {
			csv += "Bemerkung: "+lot.getRemark();
		}
		csv += "\n\n\n";

		csv += "Nr.;Baumart ;Länge[m];Güte;Ø i. R.;RA;Ø o. R.;fm;Kl_St"+ "\n";
		for (int i=0; i<staemme.length; i++) {
			StammRecord s	= staemme[i];
			String diam		= s.getDurchmesser();
			// Same deduction lookup as in the fixed-length report, with a non-integer diameter
			// read as 0.
			int rindenabzug = rindenRechner.getDeduction(s.getBaumart(), NumberUtils.parseIntOrZero(s.getDurchmesser()));

			int durchmesserohnerinde = (NumberUtils.parseIntOrZero(diam) - rindenabzug);
			// Unlike the tally rows, there is no count column here; each row is one log and starts
			// with its stem number.
			csv += s.getStammnummer()		+ ";"
				+ s.getBaumart() 		+ ";" + s.getLaenge()		+ ";" + s.getGuete() 	+ ";" + diam 	+ ";" + rindenabzug + ";" + durchmesserohnerinde 	+ ";" +	s.getVolumenEst();
			// The Kl_St field is appended only when present, so such rows have nine fields and the
			// others eight.
			if (s.getKlSt() != null) csv += ";" + s.getKlSt();
			csv += "\n";
		}
		return csv;
	}

	/**
	 * Writes the species, assortment, grade, strength class, length, diameter and volume elements
	 * inside one Holz element of the combined XML. The caller opens the Holz element and writes
	 * its header and number first, and the piece count and bark values after; stueck scales the
	 * volume, so FM is the total for all pieces of the entry.
	 */
	private void writeHolzEntry(TreeSpeciesStore speciesStore, VarietyStore varietyStore, XmlSerializer serializer, StammRecord stammRecord, TimberLot lot, int stueck) throws IOException {

		//HA
		serializer.startTag(null, "HA");
		// The species store translates the app's species into the names used by this export.
		serializer.text(speciesStore.getLatschbacherName(stammRecord.getBaumart()));
		serializer.endTag(null, "HA");

		//HS
		serializer.startTag(null, "HS");
		// The assortment code is taken from the pile, not from the log, so all logs of a pile
		// share it.
		serializer.text(sortimentCode(varietyStore, lot.getAssortment()));
		serializer.endTag(null, "HS");

		//GKL
		serializer.startTag(null, "GKL");
		serializer.text(stammRecord.getGuete());
		serializer.endTag(null, "GKL");

		//STKL
		serializer.startTag(null, "STKL");
		// VolumeCalculator formats the strength class from the log, and every "D " in that text is
		// removed before it is written.
		String staerkeklasse = VolumeCalculator.formatStaerkeklasse(stammRecord, context).replace("D ", "");
		serializer.text(staerkeklasse);
		serializer.endTag(null, "STKL");

		//LANG
		String lang = normalizeDecimal(stammRecord.getLaenge());

		// Length goes out with a dot as decimal mark; a null length becomes an empty element.
		serializer.startTag(null, "LANG");
		serializer.text(lang);
		serializer.endTag(null, "LANG");

		//DM
		serializer.startTag(null, "DM");
		// The diameter is written as stored, without the comma conversion used for length and
		// volume.
		serializer.text(stammRecord.getDurchmesser());
		serializer.endTag(null, "DM");

		//FM
		double d1= stueck;
		double d2=NumberUtils.parseDouble(stammRecord.getVolumenEst());
		serializer.startTag(null, "FM");
		// Total volume is pieces times single-log volume, rounded to three decimals: 4 × 0.3125
		// gives 1.25.
		Double brutto = d1 * d2;
		// The rounded number goes through normalizeDecimal so a comma never reaches the file.
		String festmeter = ""+NumberUtils.round(brutto, 3);
		festmeter = normalizeDecimal(festmeter);
		serializer.text(festmeter);
		serializer.endTag(null, "FM");

	}
	
		


	
	/**
	 * Replaces every comma by a dot, so "4,5" becomes "4.5"; null becomes an empty string and
	 * other text comes back unchanged.
	 */
	private String normalizeDecimal(String de) {
		if (de == null)
			de = "";
		else if (de.contains(",")) {
			de = de.replace(",", ".");
		}
		
		return de;
	}
	
	/**
	 * Maps an assortment to a short code by looking at its code from the variety store.
	 */
	private String sortimentCode(VarietyStore varietyStore, String sortiment) {

		String eldatSorte = varietyStore.getEldatsorte(sortiment);
		String code = "";
		// The order of checks matters because "LF" also contains "L". "LF" gives FL, any other
		// code containing "L" gives ST, one with "S" but no "L" gives HS, and anything else gives
		// an empty code.
		if (eldatSorte.contains("LF"))
			code = "FL";
		else if (eldatSorte.contains("L"))
			code = "ST";
		else if (eldatSorte.contains("S"))
			code = "HS";

		return code;
	}
	
	/**
	 * Spells umlauts and ß with two letters and turns path separators into underscores, so
	 * "Förster" becomes "Foerster"; null is returned as null.
	 */
	private String replaceUmlauts(String s) {
		if (s != null) {
			if (s.contains("ü")) s = s.replace("ü", "ue");
			if (s.contains("Ü")) s = s.replace("Ü", "Ue");
			if (s.contains("Ö")) s = s.replace("Ö", "Oe");
			if (s.contains("ö")) s = s.replace("ö", "oe");
			if (s.contains("Ä")) s = s.replace("Ä", "Ae");
			if (s.contains("ä")) s = s.replace("ä", "ae");
			if (s.contains("ß")) s = s.replace("ß", "ss");
			// The name goes into file names, where a path separator would point into a missing folder.
			s = s.replace(File.separator, "_");

		}
		return s;
	}
	

	/**
	 * Builds the part list from the part numbers collected by holzlisteCsv, one row per part with
	 * owner, work order, service flag, processing details and surcharges. An empty list gives only
	 * the header line.
	 */
	private String partienCsv() {

		Log.d(logTag,"expartien.size() = "+partienNummern.size());
		String csv = "";
		for (String partNr : partienNummern) {
			ProductRecord p=	partieRepo.findPartie(partNr);
			Log.d(logTag,"in Partien nr = "+p.getPartienr());
			boolean dienstLstg = false;
			String dl = "?";
			// The service field counts as yes only when it parses to a number above 0; empty or
			// non-numeric text reads as 0 and gives "nein".
			if( NumberUtils.parseIntOrZero(p.getDienstleistungAufarbeitung()) > 0) dienstLstg=true;
			if (dienstLstg) dl = "ja";
			else {
				dl = "nein";
			}
			ArrayList<Surcharge> zuschlaege = new ArrayList<Surcharge>();
			// The empty list created above is replaced by the repository result.
			zuschlaege = zuschlagRepo.getSurchargesByLotNumber(p.getPartienr());
			String zuschlagskostenbetrag = "";

			// Each surcharge is written as <description>_<amount>_<unit>, and entries are joined
			// with " und ", so two entries give "<d1>_<a1>_<u1> und <d2>_<a2>_<u2>".
			for (int i=0; i < zuschlaege.size(); i++) {
				zuschlagskostenbetrag += zuschlaege.get(i).getDescription()+"_"+zuschlaege.get(i).getBetrag()+"_"+zuschlaege.get(i).getEinheit();
				// For the last index the difference is 0 and nothing is added, so no separator
				// trails the last surcharge; with no surcharges the column stays empty.
				if((i-(zuschlaege.size()-1))==0) zuschlagskostenbetrag += "";
				else zuschlagskostenbetrag += " und ";

			}


			// The owner is loaded by the part's owner id read as an integer, and its display name
			// fills the first column, which the header calls HM_WbNr.
			csv += waldbesitzRepo.loadOwner(NumberUtils.parseIntOrZero(p.getWaldbesitzerId())).getDisplayName()+";"+ p.getPartienr()+";"+p.getArbeitsauftrag()+";"+
					dl+";"+p.getAufarbeitungsart()+";"+p.getDienstleisterAufarbeitung()+";"+p.getDienstleisterRueckung()+";"+zuschlagskostenbetrag+"\n";
		}
		// The header is put in front only after all rows are built.
		String header="HM_WbNr;Partie;Arbeitsauftrag;Dienstleistung;Aufarbeitungsart;Dienstleister_Aufarbeitung;Dienstleister_Rückung;Zuschlagskosten"+"\n";
		header+=csv;
		return header;
	}
	
	/**
	 * Writes the four leading elements of a Holz element for the pile at index h. LOS and POLTER
	 * both carry the pile number, and ID_FILE carries the joined pile ids passed as ident.
	 */
	private void writeLosHeader(ArrayList<TimberLot> polterList, String ident, XmlSerializer serializer, int h) throws IOException {

		//ID_FILE
		serializer.startTag(null, "ID_FILE");
		serializer.text(ident);
		serializer.endTag(null, "ID_FILE");

		//ID_TYPE
		serializer.startTag(null, "ID_TYPE");
		serializer.text("1");
		serializer.endTag(null, "ID_TYPE");
		//LOS
		serializer.startTag(null, "LOS");
		serializer.text(polterList.get(h).getNumber());
		serializer.endTag(null, "LOS");
		//POLTER
		serializer.startTag(null, "POLTER");
		serializer.text(polterList.get(h).getNumber());
		serializer.endTag(null, "POLTER");
	}

	/**
	 * Writes the bark elements that close a Holz element: a fixed entry type, the deduction for
	 * the log's species and diameter in two elements, a fixed deduction kind and a fresh UUID.
	 */
	private void writeRiabEntries(BarkDeductionRepository rinden, ArrayList<TimberLot> polterList, XmlSerializer serializer, int h, StammRecord stammRecord) throws IOException {
		//ENTR
		serializer.startTag(null, "ENTR");
		serializer.text("aR");
		serializer.endTag(null, "ENTR");
		//RiAb
		String rindenabzug = ""+rinden.getDeduction(stammRecord.getBaumart(), NumberUtils.parseIntOrZero(stammRecord.getDurchmesser()));
		serializer.startTag(null, "RiAb");
		serializer.text(rindenabzug);
		serializer.endTag(null, "RiAb");
		//RiAbArt
		serializer.startTag(null, "RiAbArt");
		serializer.text("c");
		serializer.endTag(null, "RiAbArt");
		//ABZUG_CM
		serializer.startTag(null, "ABZUG_CM");
		serializer.text(rindenabzug);
		serializer.endTag(null, "ABZUG_CM");
		//UUID
		serializer.startTag(null, "UUID");
		// A new random UUID per call, so every Holz element gets its own.
		serializer.text(UUID.randomUUID().toString());
		serializer.endTag(null, "UUID");
	}
	
	/** Wandelt eine Dezimalgrad-Koordinate in "Grad Minuten Sekunden" um. */
	private String formatCoordinate(String c) {
		String retval = "";
		// Null, blank text and "-" give an empty result.
		if (c!=null && !c.equals("-") && !c.trim().isEmpty()) {
			double coord = NumberUtils.parseDouble(c);
			// The casts cut toward zero. For 48.8912 the degrees are 48, 0.8912 × 60 = 53.472
			// gives 53 minutes and 0.472 × 60 gives 28.32 seconds, so the result is "48 53 28.32".
			// A negative input carries its sign into minutes and seconds as well.
			int grad = (int)coord;
			retval += grad + " ";
			coord -= grad;
			coord *= 60;
			int minute = (int)coord;
			retval += minute + " ";
			coord -= minute;
			coord *= 60;
			retval += NumberUtils.round(coord, 3);	
		}

		return retval;
	}
	
    /**
     * Converts a list of wood pile IDs to a CSV file containing the respective information.
     * Additional CSV files are created for single logs and fixed-length logs of each pile.
     * @param selectedPrefs The contact data of the forest owner.
     * @param IDs The ID of each wood pile. 
     * @return A list of file paths generated by the operation.
     */
    public ArrayList<String> exportCsv(ForestOwnerContact selectedPrefs, ArrayList<Long> IDs) {
    	String fname;
    	ArrayList<String> result = new ArrayList<String>();
    	
        // The summary comes first because it also fills the part number list that exportPartienCsv
        // reads later.
        String csv = holzlisteCsv(selectedPrefs, IDs);
        fname = writeCsvFile(csv, selectedPrefs, "Holzbereitstellung");
    	result.add(fname);
    	
    	//Für Stämme der gewählten Polter
    	for (long id : IDs) {
    		// Each pile is loaded again to decide which extra lists it gets.
    		TimberLot l = polterRepo.loadPolter(id);

			// A single-log list is written only when the pile volume is above 0 and its record
			// type contains "Einz".
			if (NumberUtils.parseDouble(l.getVolume()) > 0.0) {

				if (l.getRecordType().contains("Einz")) {
                    csv = stammholzCsv(selectedPrefs, id);
                    fname = writeCsvFile(csv, selectedPrefs, "Stammholz_" + l.getPartNo()+"_"+l.getNumber());
                    result.add(fname);
                }
			}
    		// A fixed-length list is written for any record type containing "St", whatever the
    		// volume, so the number of files depends on the piles' types.
    		if (l.getRecordType().contains("St")) {
                csv = fixlaengenCsv(selectedPrefs, id);
                fname = writeCsvFile(csv, selectedPrefs, "Fixlaengen_" + l.getPartNo()+"_"+l.getNumber());
                result.add(fname);
            }
    	}
    	// Paths come back in the order written: the summary first, then, pile by pile, its
    	// single-log and fixed-length lists.
    	return result;
    }
    

    /**
     * Erzeugt die Exportdatei des Holzdatenaustausches für "Latschbacher"
     * @param selectedPrefs Kontaktdaten des Waldbesitzers
     * @param IDs IDs der Polter
     * @return Pfad der erzeugten Datei
     */
	public String[] exportLatschbacherXml(ForestOwnerContact selectedPrefs, ArrayList<Long> IDs) {
		// One point in time feeds all date strings of the file.
		long currentTime = System.currentTimeMillis();
		String uuid = Long.toString(currentTime);
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		cal.setTimeInMillis(currentTime);
		String datumKurz	= DateFormat.format("yyyyMMdd_hhmmss", cal).toString();
		// Only the yyyyMMdd part of the formatted date is kept for the file name.
		datumKurz = datumKurz.substring(0, 8);
		String zeitstempel		= DateFormat.format("yyyy.MM.dd.hh.mm.ss", cal).toString();
		String bdate		= DateFormat.format("dd.MM.yyyy", cal).toString();
		
		//Initialisieren von Objekten

		PolterRepository polterRepo = new PolterRepository(context);
		TallyRepository tallyRepo = new TallyRepository(context);
		EinzelstammRepository stammRepo = new EinzelstammRepository(context);
		BarkDeductionRepository rindenRechner = new BarkDeductionRepository(context);
		TreeSpeciesStore speciesStore = new TreeSpeciesStore(context);
		VarietyStore varietyStore = new VarietyStore(context);
		TimberLot lot = null;
		
		ArrayList<TimberLot> polterList = new ArrayList<TimberLot>();
		
		String polterident = "";


		// hole alle Polter
		for (long id : IDs) {
			// Piles are kept in the order of IDs, so index i in polterList matches IDs.get(i) in
			// the loops below.
			lot = polterRepo.loadPolter(id);
			polterList.add(lot);
			// Joins the ids with a trailing underscore each, so ids 5 and 9 give "5_9_".
			polterident = polterident + id + "_";
		}

		// Stückzahlen aller Polter prüfen
		for (TimberLot lo : polterList) {
			int stuecke = 0;
			stuecke = NumberUtils.parseIntOrZero(lo.getPieces());

			if (lo.getRecordType() != null) {

				if (lo.getRecordType().contains("St")) {
					stuecke = NumberUtils.parseIntOrZero(lo.getPieces());
			}
				if (lo.getRecordType().contains("Einz")) {
					stuecke = NumberUtils.parseIntOrZero(lo.getPieces());
				}


		}
		}

			
		String polterBezeichnung = "";
		polterBezeichnung += nullToEmpty(selectedPrefs.getWbNr());
		// The last name is made usable in a file name, and a null WbNr becomes empty.
		polterBezeichnung += "_" + replaceUmlauts(selectedPrefs.getLastName());

		String dateiname = "";
		// The name depends only on day, WbNr and name. A second export on the same day
		// for the same member overwrites the earlier file.
		dateiname = datumKurz + "_" + polterBezeichnung + "_latschbacher" + ".xml";
		
		File dir = null;
		OutputStream fOut = null;
	    // The file goes straight into the shared wood data folder, not into the private files
	    // folder used for CSV.
	    dir = StorageHelper.getHolzdatenDir();
	    File availFile = null;
		// Failures while creating or opening the file are printed, and the export goes on with
		// fOut left null.
		try {
			availFile = new File(dir, dateiname);
			availFile.createNewFile();
			fOut = new FileOutputStream(availFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The single path is returned even when writing fails later.
		String[] names = {availFile.getAbsolutePath()};

		
		


		XmlSerializer serializer = Xml.newSerializer();
		try {
			// setOutput has to come before startDocument, and each startTag below needs its endTag
			// in nesting order, or the serializer throws one of the exceptions caught at the end.
			serializer.setOutput(fOut, "UTF-8");
			serializer.startDocument("UTF-8", Boolean.FALSE);
			//LISTE EINSTELLUNGEN
			serializer.startTag(null, "Liste");
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
			//VERSION
			serializer.startTag(null, "Version");
			serializer.text("V1.12.18.73");
			serializer.endTag(null, "Version");
			
			serializer.startTag(null, "DU_Struktur");
			serializer.text("18");
			serializer.endTag(null, "DU_Struktur");
			
			serializer.startTag(null, "PC_Name");
			serializer.text("WOODLAND_APP");
			serializer.endTag(null, "PC_Name");
			
			serializer.startTag(null, "User");
			// User carries the contact's composite key.
			serializer.text(selectedPrefs.getCompositeKey());
			serializer.endTag(null, "User");
			
			//KOPFDATEN
			serializer.startTag(null, "Kopfdaten");
			
			//LISTE
			serializer.startTag(null, "LISTE");
			// The list name is the contact's WbNr, empty when missing.
			serializer.text(nullToEmpty(selectedPrefs.getWbNr()));
			serializer.endTag(null, "LISTE");
			//DATUM
			serializer.startTag(null, "DATUM");
			serializer.text(bdate);
			serializer.endTag(null, "DATUM");
			//DU_MARK
			serializer.startTag(null, "DU_MARK");
			serializer.text("A");
			serializer.endTag(null, "DU_MARK");
			//DU_ANZAHL
			serializer.startTag(null, "DU_ANZAHL");
			serializer.text("3");
			serializer.endTag(null, "DU_ANZAHL");
			//LISTE1
			serializer.startTag(null, "LISTE1");
			serializer.text("APP" + "_" + nullToEmpty(selectedPrefs.getWbNr()));
			serializer.endTag(null, "LISTE1");
			//LISTE2
			serializer.startTag(null, "LISTE2");
			serializer.text("APP" + "_" + nullToEmpty(selectedPrefs.getLastName()));
			serializer.endTag(null, "LISTE2");
			//DU_STAT
			serializer.startTag(null, "DU_STAT");
			serializer.text("1");
			serializer.endTag(null, "DU_STAT");
			//UUID
			serializer.startTag(null, "UUID");
			serializer.text(UUID.randomUUID().toString());
			serializer.endTag(null, "UUID");
			//ID
			serializer.startTag(null, "identity_id");
			// The joined pile ids also appear as ID_FILE in every Los, Polter and Holz element
			// below.
			serializer.text(polterident);
			serializer.endTag(null, "identity_id");
			//-Ende KOPFDATEN
			serializer.endTag(null, "Kopfdaten");


			//-LOSDATEN
			serializer.startTag(null, "Losdaten");
			//ENTRY
			for (int i=0; i<polterList.size(); i++) {
				// One Los per pile in polterList order, each with the export date and its own
				// UUID.
				serializer.startTag(null, "Los");

				//ID_FILE
				serializer.startTag(null, "ID_FILE");
				serializer.text(polterident);
				serializer.endTag(null, "ID_FILE");

				//LOS
				serializer.startTag(null, "LOS");
				// LOS is "100" + WbNr + "100" + pile number. For example, WbNr "07" and
				// pile "15" give "100071001 5" without the space, that is "1000710015".
				serializer.text("100"+nullToEmpty(selectedPrefs.getWbNr())+"100"+polterList.get(i).getNumber());
				serializer.endTag(null, "LOS");

				//DATUM
				serializer.startTag(null, "DATUM");
				serializer.text(bdate);
				serializer.endTag(null, "DATUM");



				//UUID
				serializer.startTag(null, "UUID");
				serializer.text(UUID.randomUUID().toString());
				serializer.endTag(null, "UUID");

				//-Ende Los
				serializer.endTag(null, "Los");
			}
			// Ende Losdaten
			serializer.endTag(null, "Losdaten");

			//-POLTERDATEN
			serializer.startTag(null, "Polterdaten");
			// Hold the coordinates of the current pile; they are set anew for each pile below.
			String latitude = "";
			String longitude = "";
			// One Polter per pile. GRUPPE follows the record type: "Sch" gives Schicht, and "St"
			// or "Einz" gives Rund, with later checks winning; a null or other type leaves it
			// empty.
			for (int i=0; i<polterList.size(); i++) {
				String gruppe = "";
				if (polterList.get(i).getRecordType() != null) {

					if (polterList.get(i).getRecordType().contains("Sch")) {
						gruppe = "Schicht";
					}

					if (polterList.get(i).getRecordType().contains("St")) {
						gruppe = "Rund";
					}
					if (polterList.get(i).getRecordType().contains("Einz")) {
						gruppe = "Rund";

					}
				}

				// Coordinates go out in degrees, minutes and seconds, as in the CSV files.
				latitude = formatCoordinate(polterList.get(i).getNorthing());
				longitude = formatCoordinate(polterList.get(i).getEasting());

				//ENTRY
				serializer.startTag(null, "Polter");

				//ID_FILE
				serializer.startTag(null, "ID_FILE");
				serializer.text(polterident);
				serializer.endTag(null, "ID_FILE");

				//POLTER
				serializer.startTag(null, "POLTER");
				serializer.text(polterList.get(i).getNumber());
				serializer.endTag(null, "POLTER");

				//DATUM
				serializer.startTag(null, "DATUM");
				serializer.text(bdate);
				serializer.endTag(null, "DATUM");
				
				//GRUPPE
				serializer.startTag(null, "GRUPPE");
				serializer.text(gruppe);
				serializer.endTag(null, "GRUPPE");
				
				//POLTER1
				serializer.startTag(null, "POLTER1");
				serializer.text(nullToEmpty("Lagerort "+polterList.get(i).getStorageLocation()));
				serializer.endTag(null, "POLTER1");

				//POLTER2
				serializer.startTag(null, "POLTER2");
				String waldbesitzerText = nullToEmpty(" Waldbesitzer "+polterList.get(i).getOwner() + " " +nullToEmpty(polterList.get(i).getRemark()));
				// The part number is put in front only when it does not contain "ohne". The result
				// reads "Partienummer <part> Waldbesitzer <owner> <remark>".
				if (!polterList.get(i).getPartNo().contains("ohne")) {
					waldbesitzerText = "Partienummer "+polterList.get(i).getPartNo()+waldbesitzerText;
				}
				serializer.text(waldbesitzerText);
				serializer.endTag(null, "POLTER2");

				//LONGITUDE
				serializer.startTag(null, "LONGITUDE");
				serializer.text(longitude);
				serializer.endTag(null, "LONGITUDE");

				//LATITUDE
				serializer.startTag(null, "LATITUDE");
				serializer.text(latitude);
				serializer.endTag(null, "LATITUDE");
				
				//LAST
				serializer.startTag(null, "LAST");
				serializer.text("1");
				serializer.endTag(null, "LAST");
				
				//DU_STAT
				serializer.startTag(null, "DU_STAT");
				serializer.text("1");
				serializer.endTag(null, "DU_STAT");
				
				//UUID
				serializer.startTag(null, "UUID");
				serializer.text(UUID.randomUUID().toString());
				serializer.endTag(null, "UUID");

				//ID
				serializer.startTag(null, "identity_id");
				// Relies on polterList being built in IDs order, so the id here belongs to the
				// pile at index i.
				serializer.text(""+IDs.get(i));
				serializer.endTag(null, "identity_id");

				//Ende Polter
				serializer.endTag(null, "Polter");
			}
			// Ende Polterdaten
			serializer.endTag(null, "Polterdaten");

			//-HOLZDATEN 
			serializer.startTag(null, "Holzdaten");
			Log.d(logTag," latsch neu starte Holzdaten ");
			// Declared outside the loop and assigned only for piles whose type contains "St"; such
			// piles read it right after it is built.
			ArrayList<ExportEntry> exportEntries = null;
			// Per pile, Holzdaten gets one Holz element per tally entry for "St" types, one per
			// log for "Einz" types, and one for the whole pile when the group stays Schicht.
			for (int h=0; h<polterList.size(); h++) {
				
	        	ArrayList<StammRecord> staemme = new ArrayList<>();  
	        	String gruppe = "";

				// Same group rules as in Polterdaten; a null record type writes no Holz element
				// for the pile.
				if (polterList.get(h).getRecordType() != null) {

					if (polterList.get(h).getRecordType().contains("Sch")) {
						gruppe = "Schicht";
					}

					if (polterList.get(h).getRecordType().contains("St")) {
						gruppe = "Rund";
						// Tally entries for this pile, read a few lines below.
						exportEntries = tallyRepo.buildExportEntries(IDs.get(h), polterList.get(h));
					}
					if (polterList.get(h).getRecordType().contains("Einz")) {
						gruppe = "Rund";
					}



					if (gruppe.contains("Rund")) {
						Log.d(logTag," latsch neu starte Rundholz ");

						if (polterList.get(h).getRecordType().contains("St")) {
							Log.d(logTag," latsch neu starte Fixlängen ");

							if (exportEntries != null) {
								if (exportEntries.isEmpty()) {
								} else {
									// Numbers restart at 1 for each pile.
									int hnr = 1;

									for (int i = 0; i < exportEntries.size(); i++) {
										StammRecord s = exportEntries.get(i).getStamm();
										// Entries without a log are skipped and do not use up a
										// number.
										if (s != null) {

											serializer.startTag(null, "Holz");
											writeLosHeader(polterList, polterident, serializer, h);
											Log.d(logTag," latsch neu vol = "+s.getVolumenEst() );


										    //HNr
											serializer.startTag(null, "HNr");
										    serializer.text(""+hnr);
										    hnr++;
										    serializer.endTag(null, "HNr");	

											// The entry's count is passed as pieces, so FM is the
											// volume of the whole entry.
											writeHolzEntry(speciesStore, varietyStore, serializer, s, polterList.get(h), exportEntries.get(i).getAnzahl());

											serializer.startTag(null, "STUECK");
											serializer.text("" + exportEntries.get(i).getAnzahl());
											serializer.endTag(null, "STUECK");

										    //RinenabzugWerte
											writeRiabEntries(rindenRechner,polterList,serializer,h,s);

											//-Ende HOLZ
											serializer.endTag(null, "Holz");
										}
								    }
							    }
						    }
						}
						//Einzelstämme
						if(polterList.get(h).getRecordType().contains("Einz")) {
							Log.d(logTag," latsch neu starte Einzelstämme ");
							long[] idsEinzelstaemmen;
							// Logs are fetched by id one at a time; a null id array writes nothing
							// for this pile.
							idsEinzelstaemmen = stammRepo.getIdsByPolter(IDs.get(h));
							if (idsEinzelstaemmen != null) {
								for (int i=0; i<idsEinzelstaemmen.length; i++) {
									StammRecord einzelstamm = stammRepo.getStammById(idsEinzelstaemmen[i]);
									staemme.add(einzelstamm);
								}

								// Logs are gathered first and then written, one Holz element per
								// log.
								for (int i = 0; i < staemme.size(); i++) {
									StammRecord s = staemme.get(i);

									serializer.startTag(null, "Holz");

									writeLosHeader(polterList, polterident, serializer, h);

									//HNr
									serializer.startTag(null, "HNr");
									// Single logs are numbered by their own stem number, not by a
									// counter.
									serializer.text("" + s.getStammnummer());
									serializer.endTag(null, "HNr");

									//Stärke_Klasse	KLST_A
									if (s.getKlSt() != null) {
										int stueckzahl = 0;

										// The count is the part after the first underscore of
										// KlSt. "x_3" gives 3 and writes KLST_A F, "x_1" gives K,
										// and 0 or no underscore writes neither KLST element.
										if (staemme.get(i).getKlSt().split("_").length > 1)
											stueckzahl = NumberUtils.parseIntOrZero(staemme.get(i).getKlSt().split("_")[1]);

										String klammerArt = "K";
										if (stueckzahl > 1)
											klammerArt = "F";

										if (stueckzahl > 0) {
											serializer.startTag(null, "KLST_A");
											serializer.text(klammerArt);
											serializer.endTag(null, "KLST_A");

											//Stärke_Nummer	KLST_N
											serializer.startTag(null, "KLST_N");
											serializer.text("" + stueckzahl);
											serializer.endTag(null, "KLST_N");
										}
									}



									// Each single log counts as one piece, so FM equals its own
									// volume.
									writeHolzEntry(speciesStore, varietyStore, serializer, s, polterList.get(h), 1);

									serializer.startTag(null, "STUECK");
									serializer.text("" + 1);
									serializer.endTag(null, "STUECK");

									//RinenabzugWerte
									writeRiabEntries(rindenRechner, polterList, serializer, h, s);


									//-Ende HOLZ
									serializer.endTag(null, "Holz");

								} //for stämme

							}

						}
						//Ende Einzelstaemme

					}
		        }

				// Layered wood becomes one Holz element with pile-level species, assortment,
				// grade, amount and pieces, and no bark elements.
				if (gruppe.contains("Schicht")) {
					serializer.startTag(null, "Holz");

					//ID_FILE
					serializer.startTag(null, "ID_FILE");
					serializer.text(polterident);
					serializer.endTag(null, "ID_FILE");

					//ID_TYPE
					serializer.startTag(null, "ID_TYPE");
					serializer.text("1");
					serializer.endTag(null, "ID_TYPE");

					//LOS
					serializer.startTag(null, "LOS");
					serializer.text(polterList.get(h).getNumber());
					serializer.endTag(null, "LOS");

					//POLTER
					serializer.startTag(null, "POLTER");
					serializer.text(polterList.get(h).getNumber());
					serializer.endTag(null, "POLTER");

					//HA
					serializer.startTag(null, "HA");
					serializer.text(speciesStore.getLatschbacherName(polterList.get(h).getSpecies()));
					serializer.endTag(null, "HA");

					//HS
					serializer.startTag(null, "HS");
					serializer.text(sortimentCode(varietyStore, polterList.get(h).getAssortment()));
					serializer.endTag(null, "HS");

					//GKL
					serializer.startTag(null, "GKL");
					serializer.text(polterList.get(h).getQuality());
					serializer.endTag(null, "GKL");

					// The volume unit decides which elements carry the amount.
					String mengenart = polterList.get(h).getVolumeUnit();

					String liter = normalizeDecimal(polterList.get(h).getVolume());

					// For FM units the raw volume becomes the FM value unchanged.
					String masse = "" + liter;

						// Units other than FM are written as an element named after the unit and
						// then converted to FM: RM × 0.65 and SRM × 0.45, so 10 RM give 6.5 FM.
						// The factor is written as UFakt.
						if (!mengenart.contains("FM")) {
							serializer.startTag(null, mengenart);
							serializer.text(liter);
							serializer.endTag(null, mengenart);

							String umrechnungsfaktor = "";
							if (mengenart.equals("RM")) umrechnungsfaktor = "0.65";
							if (mengenart.equals("SRM")) umrechnungsfaktor = "0.45";
							Double umgerechneteMasse = NumberUtils.parseDouble(liter)
									* NumberUtils.parseDouble(umrechnungsfaktor);

							// Rounded to three decimals before it becomes text.
							umgerechneteMasse = NumberUtils.round(umgerechneteMasse, 3);
							masse = "" + normalizeDecimal("" + umgerechneteMasse);

							serializer.startTag(null, "UFakt");
							serializer.text(umrechnungsfaktor);
							serializer.endTag(null, "UFakt");
						}
						// FM is always written, either raw or converted.
						serializer.startTag(null, "FM");
						serializer.text(normalizeDecimal(masse));
						serializer.endTag(null, "FM");



					//Einheit RM
					serializer.startTag(null, "Einht_RM");
					// The unit is written again as Einht_RM for every unit, FM included.
					serializer.text(mengenart);
					serializer.endTag(null, "Einht_RM");

					//STUECK
					serializer.startTag(null, "STUECK");
					// Pieces as stored on the pile, empty when null.
					serializer.text(nullToEmpty(polterList.get(h).getPieces()));
					serializer.endTag(null, "STUECK");

					//UUID
					serializer.startTag(null, "UUID");
					serializer.text(UUID.randomUUID().toString());
					serializer.endTag(null, "UUID");

					//-Ende HOLZ
					serializer.endTag(null, "Holz");

				} //end of schicht
		
			} // end of holzdaten
			
			// end of holzdaten
			serializer.endTag(null, "Holzdaten");
			
			
			
			// end of document "Liste"
			serializer.endTag(null, "Liste");
			// Ending the document, flushing and closing finish the file; each caught exception
			// only prints a stack trace and leaves the file cut off.
			serializer.endDocument();
			serializer.flush();
			fOut.close();
		}catch (NumberFormatException nfe){nfe.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}			
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		// The path is returned whether or not the file was completed.
		return names;
	}

	/** Creates a csv export file of all parties collected by the last Holzliste export
	 * @param selectedPrefs Kontaktdaten des Waldbesitzers
	 * @return Pfad der erzeugten Datei
	 */
    public String[] exportPartienCsv(ForestOwnerContact selectedPrefs) {
    	
        // Reads the part numbers collected by exportCsv on this instance; without such a call only
        // the header is written.
        String csv = partienCsv();

		String bezeichnung = "";
		bezeichnung += nullToEmpty(selectedPrefs.getWbNr());
		bezeichnung += "_" + nullToEmpty(selectedPrefs.getLastName()).replace(File.separator, "_");
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		cal.setTimeInMillis(System.currentTimeMillis());
		String bdate = DateFormat.format("yyyyMMdd_hhmmss", cal).toString();

		// Replaces the label built above. writeCsvFile adds "_<WbNr>_<name>_<timestamp>",
		// giving "Partien__<WbNr>_<name>_<timestamp>.csv".
		bezeichnung = "Partien_";
		String fname;
		
		// writeCsvFile adds contact and timestamp, writes the file and copies it to the shared
		// folder.
		fname = writeCsvFile(csv, selectedPrefs, bezeichnung);
        return new String[]{fname};
    }

	/** Creates one xml export file per wood pile
	 * @param selectedPrefs Kontaktdaten des Waldbesitzers
	 * @param IDs IDs der Polter
	 * @return Pfade der erzeugten Dateien
	 */
	public String[] exportHabsysXml(ForestOwnerContact selectedPrefs, ArrayList<Long> IDs) {
		// One moment feeds both the date in the file names and the Versand_Nr timestamp, so all
		// files of one call share them.
		long currentTime = System.currentTimeMillis();
		String uuid = Long.toString(currentTime);
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		cal.setTimeInMillis(currentTime);
		String datumKurz = DateFormat.format("yyyyMMdd_hhmmss", cal).toString();
		// Keeps the yyyyMMdd part for the file names.
		datumKurz = datumKurz.substring(0, 8);
		String zeitstempel = DateFormat.format("yyyy.MM.dd.hh.mm.ss", cal).toString();

		//Initialisieren von Objekten


		TreeSpeciesStore speciesStore = new TreeSpeciesStore(context);
		VarietyStore varietyStore = new VarietyStore(context);
		TimberLot lot = null;


		ArrayList<TimberLot> polterList = new ArrayList<TimberLot>();




		// hole alle Polter
		for (long id : IDs) {
			lot = polterRepo.loadPolter(id);
			polterList.add(lot);
		}

		// Stückzahlen aller Polter summieren
		int sum = 0;
		int anzahlPolter = 0;
		// Adds up the stored pieces of piles whose type contains "St" or "Einz"; other piles add
		// nothing here.
		for (TimberLot lo : polterList) {
			int stuecke = 0;
			stuecke = NumberUtils.parseIntOrZero(lo.getPieces());

			if (lo.getRecordType() != null) {

				if (lo.getRecordType().contains("St")) {
					stuecke = NumberUtils.parseIntOrZero(lo.getPieces());
					sum += stuecke;
				}
				if (lo.getRecordType().contains("Einz")) {
					stuecke = NumberUtils.parseIntOrZero(lo.getPieces());
					sum += stuecke;

				}


			}

		}
			// One is added per pile: piles with 10 and 5 pieces plus one layered pile give 15 + 3
			// = 18. The same total goes into Satzart_HLE of every file of this call.
			sum = sum + polterList.size();
			Log.d("ANzPolter", ""+polterList.size());
		// One path per pile, in the order of IDs.
		String[] names = new String[polterList.size()];
		anzahlPolter = polterList.size();
		// einmal gesetzt, gilt die Kennzeichnung für alle folgenden Dateien
		String neu = "";
		// For each pile, this builds the file name, opens the file and writes ADA, ADL, HLK and
		// the HLE records of that pile only.
		for (int w=0; w < anzahlPolter; w++) {
			int zuschlag = 0;
			// The part's service field read as an integer; a value above 0 puts "DL_" before the
			// part number in the file name.
			zuschlag = NumberUtils.parseIntOrZero(partieRepo.findPartie(polterList.get(w).getPartNo()).getDienstleistungAufarbeitung());
			String DL = "";
			if (zuschlag>0) DL = "DL_";

			String polterBezeichnung = "";

			polterBezeichnung += nullToEmpty(selectedPrefs.getWbNr());
			polterBezeichnung += "_" + replaceUmlauts(selectedPrefs.getLastName());
					polterBezeichnung += "_" + DL+polterList.get(w).getPartNo();
					// The separator before the pile number is "_ " with a space, so names look
					// like "<date>_<WbNr>_<name>_DL_<part>_ <number>_habsys.xml".
					polterBezeichnung += "_ " + polterList.get(w).getNumber();


			// A pile with a null sent status never sets the marker. Once it is set, it is never cleared
			// inside this loop.
			if (polterList.get(w).getSentStatus() != null && !polterList.get(w).getSentStatus().contains("neu")) {
				neu = "_2tesMal";
			}

			polterBezeichnung += "_habsys";
			polterBezeichnung += neu;

			String dateiname = "";
			// Files of one call differ by part and pile number; the same pile exported again on
			// the same day with the same marker gets the same name.
			dateiname = datumKurz + "_" + polterBezeichnung + ".xml";

			File dir = null;
			OutputStream fOut = null;
			dir = StorageHelper.getHolzdatenDir();
			File availFile = null;
			// Opening errors are printed, and writing goes on with fOut null.
			try {
				availFile = new File(dir, dateiname);
				availFile.createNewFile();
				fOut = new FileOutputStream(availFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			names[w] = availFile.getAbsolutePath();


			XmlSerializer serializer = Xml.newSerializer();
			try {
				serializer.setOutput(fOut, "UTF-8");
				serializer.startDocument("UTF-8", Boolean.FALSE);
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				//ADA
				serializer.startTag(null, "ADA");
				// The schema attributes are written with their prefixes as plain attribute names,
				// without namespace handling by the serializer.
				serializer.attribute(null, "xsi:noNamespaceSchemaLocation", "Lieferanzeige_2_1_nurHolzliste.xsd");
				serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

				serializer.startTag(null, "Satzart");
				serializer.text("ADA");
				serializer.endTag(null, "Satzart");

				serializer.startTag(null, "Staatenschluessel");
				serializer.text("D");
				serializer.endTag(null, "Staatenschluessel");

				serializer.startTag(null, "Landesschluessel");
				serializer.text("BY");
				serializer.endTag(null, "Landesschluessel");


				serializer.startTag(null, "Identifikationsschluessel");
				serializer.text("DE000000000");
				serializer.endTag(null, "Identifikationsschluessel");

				serializer.startTag(null, "Schnittstellenkennung");
				serializer.text("1");
				serializer.endTag(null, "Schnittstellenkennung");

				serializer.startTag(null, "Laufende_Nr");
				// Record numbers run through the file: ADA is 0, ADL 1, HLK 2, and HLE records
				// count up from 3.
				serializer.text(0 + "");
				serializer.endTag(null, "Laufende_Nr");

				serializer.startTag(null, "Holzabnehmer_Name");
				serializer.text("");
				serializer.endTag(null, "Holzabnehmer_Name");

				serializer.startTag(null, "Holzabnehmer_Adressdaten_ID");
				serializer.text("");
				serializer.endTag(null, "Holzabnehmer_Adressdaten_ID");

				serializer.startTag(null, "Versand_Nr");
				// Versand_Nr is the export timestamp, shared by all files of this call.
				serializer.text(zeitstempel);
				serializer.endTag(null, "Versand_Nr");

				serializer.startTag(null, "Laufende_Nr_von");
				serializer.text("0");
				serializer.endTag(null, "Laufende_Nr_von");

				serializer.startTag(null, "Laufende_Nr_bis");
				serializer.text("0");
				serializer.endTag(null, "Laufende_Nr_bis");

				serializer.startTag(null, "Satzart_ADL");
				serializer.text("1");
				serializer.endTag(null, "Satzart_ADL");

				serializer.startTag(null, "Satzart_INF");
				serializer.text("0");
				serializer.endTag(null, "Satzart_INF");

				serializer.startTag(null, "Satzart_HLK");
				serializer.text("1");
				serializer.endTag(null, "Satzart_HLK");

				serializer.startTag(null, "Satzart_HLE");
				// The total of pieces and piles worked out before the loop.
				serializer.text(sum + "");
				serializer.endTag(null, "Satzart_HLE");

				serializer.startTag(null, "Satzart_HLA");
				serializer.text("0");
				serializer.endTag(null, "Satzart_HLA");

				serializer.startTag(null, "Satzart_WO");
				serializer.text("0");
				serializer.endTag(null, "Satzart_WO");

				serializer.startTag(null, "Satzart_V");
				serializer.text("0");
				serializer.endTag(null, "Satzart_V");

				serializer.startTag(null, "Satzart_LA");
				serializer.text("0");
				serializer.endTag(null, "Satzart_LA");

				serializer.startTag(null, "Satzart_RK");
				serializer.text("0");
				serializer.endTag(null, "Satzart_RK");

				serializer.startTag(null, "Satzart_RP");
				serializer.text("0");
				serializer.endTag(null, "Satzart_RP");

				serializer.startTag(null, "Satzart_WDK");
				serializer.text("0");
				serializer.endTag(null, "Satzart_WDK");

				serializer.startTag(null, "Satzart_WDE");
				serializer.text("0");
				serializer.endTag(null, "Satzart_WDE");

				serializer.startTag(null, "Satzart_WDA");
				serializer.text("0");
				serializer.endTag(null, "Satzart_WDA");

				serializer.startTag(null, "Satzart_WDG");
				serializer.text("0");
				serializer.endTag(null, "Satzart_WDG");

				serializer.startTag(null, "Anzahl_Dateien");
				serializer.text("1");
				serializer.endTag(null, "Anzahl_Dateien");

				serializer.startTag(null, "Versions_ID");
				serializer.text("1.2.0");
				serializer.endTag(null, "Versions_ID");

				serializer.startTag(null, "Codeset");
				serializer.text("Unicode UTF-8");
				serializer.endTag(null, "Codeset");

				serializer.startTag(null, "Zeitzoneninfo");
				serializer.text("");
				serializer.endTag(null, "Zeitzoneninfo");


				//ADL
				serializer.startTag(null, "ADL");

				// ADL is the address record of the supplying contact, closed before HLK opens.
				serializer.startTag(null, "Satzart");
				serializer.text("ADL");
				serializer.endTag(null, "Satzart");

				serializer.startTag(null, "Staatenschluessel");
				serializer.text("");
				serializer.endTag(null, "Staatenschluessel");

				serializer.startTag(null, "Landesschluessel");
				serializer.text("");
				serializer.endTag(null, "Landesschluessel");

				serializer.startTag(null, "Identifikationsschluessel");
				serializer.text("DE000000000");
				serializer.endTag(null, "Identifikationsschluessel");

				serializer.startTag(null, "Schnittstellenkennung");
				serializer.text("1");
				serializer.endTag(null, "Schnittstellenkennung");

				serializer.startTag(null, "Laufende_Nr");
				serializer.text(1 + "");
				serializer.endTag(null, "Laufende_Nr");

				serializer.startTag(null, "Holzlieferseite_Adressdaten_ID");
				serializer.text(nullToEmpty(selectedPrefs.getWbNr()+"_"+selectedPrefs.getLastName()));
				serializer.endTag(null, "Holzlieferseite_Adressdaten_ID");

				serializer.startTag(null, "Liefer_ADR_ID_Lfd_Nr");
				serializer.text("");
				serializer.endTag(null, "Liefer_ADR_ID_Lfd_Nr");

				serializer.startTag(null, "Holzabnehmer_Adressdaten_ID");
				serializer.text("");
				serializer.endTag(null, "Holzabnehmer_Adressdaten_ID");

				serializer.endTag(null, "ADL");
				//Ende ADL


				//HLK
				serializer.startTag(null, "HLK"); 


				// HLK is the lot header of this pile; it stays open around all HLE records, which
				// follow its own fields.
				serializer.startTag(null, "Satzart");
				serializer.text("HLK");
				serializer.endTag(null, "Satzart");

				serializer.startTag(null, "Staatenschluessel");
				serializer.text("");
				serializer.endTag(null, "Staatenschluessel");

				serializer.startTag(null, "Landesschluessel");
				serializer.text("");
				serializer.endTag(null, "Landesschluessel");

				serializer.startTag(null, "Identifikationsschluessel");
				serializer.text("DE000000000");
				serializer.endTag(null, "Identifikationsschluessel");

				serializer.startTag(null, "Schnittstellenkennung");
				serializer.text("1");
				serializer.endTag(null, "Schnittstellenkennung");

				serializer.startTag(null, "Laufende_Nr");
				serializer.text(2 + "");
				serializer.endTag(null, "Laufende_Nr");

				serializer.startTag(null, "Holzlieferseite_Adressdaten_ID");
				serializer.text(nullToEmpty(selectedPrefs.getWbNr()+"_"+selectedPrefs.getLastName()));
				serializer.endTag(null, "Holzlieferseite_Adressdaten_ID");

				serializer.startTag(null, "Liefer_ADR_ID_Lfd_Nr");
				serializer.text("");
				serializer.endTag(null, "Liefer_ADR_ID_Lfd_Nr");

				serializer.startTag(null, "Holzabnehmer_Adressdaten_ID");
				serializer.text("");
				serializer.endTag(null, "Holzabnehmer_Adressdaten_ID");

				serializer.startTag(null, "Lieferanzeige_ID");
				serializer.text("");
				serializer.endTag(null, "Lieferanzeige_ID");




				serializer.startTag(null, "Los_Kopf_ID");
				// The pile number fills every lot id field, here and in each HLE record.
				serializer.text(""+nullToEmpty(polterList.get(w).getNumber()));
				serializer.endTag(null, "Los_Kopf_ID");

				serializer.startTag(null, "Loskopf_ID");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
				serializer.endTag(null, "Loskopf_ID");

				serializer.startTag(null, "Los_ID");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
				serializer.endTag(null, "Los_ID");

				serializer.startTag(null, "Info_Nr_ID");
				serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
				serializer.endTag(null, "Info_Nr_ID");


				serializer.startTag(null, "Los_Nr");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
				serializer.endTag(null, "Los_Nr");


				// Number of logs as stored on the pile, empty when missing.
				serializer.startTag(null, "Zahl_Staemme");
					serializer.text(nullToEmpty(polterList.get(w).getPieces()));
				serializer.endTag(null, "Zahl_Staemme");


				serializer.startTag(null, "Hinweis_Infotext");
				serializer.text(nullToEmpty(polterList.get(w).getRemark()));
				serializer.endTag(null, "Hinweis_Infotext");

				serializer.startTag(null, "Bemerkungen");
				serializer.text(nullToEmpty(polterList.get(w).getRemark()));
				serializer.endTag(null, "Bemerkungen");

				serializer.startTag(null, "Geometrieschluessel_Y");
					// Coordinates go out as stored decimal degrees, unlike the other exports, with
					// northing as Y and easting as X under the EPSG_4326 label.
					serializer.text(nullToEmpty(polterList.get(w).getNorthing()));
				serializer.endTag(null, "Geometrieschluessel_Y");

				serializer.startTag(null, "Geometrieschluessel_X");
					serializer.text(nullToEmpty(polterList.get(w).getEasting()));
				serializer.endTag(null, "Geometrieschluessel_X");

				serializer.startTag(null, "Koordinatensystem");
				serializer.text("EPSG_4326");
				serializer.endTag(null, "Koordinatensystem");

				serializer.startTag(null, "Waldort_ID");
				serializer.text(nullToEmpty(nullToEmpty(polterList.get(w).getStorageLocation())));
				serializer.endTag(null, "Waldort_ID");

					// A null record type writes the HLK without any HLE records.
					if(polterList.get(w).getRecordType() != null) {
						// fortlaufende Satznummer aller HLE-Sätze
						int laufendeNr = 3;
						//Rundholz
						if ((polterList.get(w).getRecordType().contains("Str"))) {
							// Tally entries are written only for types containing "Str", one HLE
							// per entry.
							ArrayList<ExportEntry> exportEntries;
							exportEntries = tallyRepo.buildExportEntries(IDs.get(w), polterList.get(w));
							if (exportEntries.isEmpty()) {
							} else {
								// Counter for Nummernfolge_Nr and WaldNr_HolzNr, starting at 1 in
								// each file.
								int hnr = 1;
								for (int i = 0; i < exportEntries.size(); i++) {
									StammRecord s = exportEntries.get(i).getStamm();
									serializer.startTag(null, "HLE");

									serializer.startTag(null, "Satzart");
									serializer.text("HLE");
									serializer.endTag(null, "Satzart");
									serializer.startTag(null, "Staatenschluessel");
									serializer.text("D");
									serializer.endTag(null, "Staatenschluessel");
									serializer.startTag(null, "Landesschluessel");
									serializer.text("BY");
									serializer.endTag(null, "Landesschluessel");


									serializer.startTag(null, "Identifikationsschluessel");
									serializer.text("DE000000000");
									serializer.endTag(null, "Identifikationsschluessel");
									serializer.startTag(null, "Schnittstellenkennung");
									serializer.text("1");
									serializer.endTag(null, "Schnittstellenkennung");
									// Uses the shared running record number, so single-log and
									// layered records that follow continue from here.
									serializer.startTag(null, "Laufende_Nr");
									serializer.text(laufendeNr + "");
									laufendeNr++;
									serializer.endTag(null, "Laufende_Nr");
									serializer.startTag(null, "Los_Kopf_ID");
									serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
									serializer.endTag(null, "Los_Kopf_ID");

									serializer.startTag(null, "Loskopf_ID");
									serializer.text("" + "" + nullToEmpty(polterList.get(w).getNumber()));
									serializer.endTag(null, "Loskopf_ID");

									serializer.startTag(null, "Los_ID");
									serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
									serializer.endTag(null, "Los_ID");

									serializer.startTag(null, "Info_Nr_ID");
									serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
									serializer.endTag(null, "Info_Nr_ID");

									serializer.startTag(null, "Los_Nr");
									serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
									serializer.endTag(null, "Los_Nr");

									serializer.startTag(null, "Nummernfolge_Nr");
									serializer.text("" + hnr);
									serializer.endTag(null, "Nummernfolge_Nr");

									serializer.startTag(null, "WaldNr_HolzNr");
									serializer.text("" + hnr);
									hnr++;
									serializer.endTag(null, "WaldNr_HolzNr");

									serializer.startTag(null, "Klammerstamm");
									serializer.text("");
									serializer.endTag(null, "Klammerstamm");

									serializer.startTag(null, "Bezugs_Nr");
									serializer.text("");
									serializer.endTag(null, "Bezugs_Nr");


									//Sorte
									serializer.startTag(null, "Sorte");
									// Here the variety is taken from the tally log's own variety.
									serializer.text(nullToEmpty(varietyStore.getEldatsorte(s.getSorte())));
									serializer.endTag(null, "Sorte");

									//Baumart
									serializer.startTag(null, "Holzart");
									serializer.text(nullToEmpty(speciesStore.getEldatBaumart(s.getBaumart())));
									serializer.endTag(null, "Holzart");

									serializer.startTag(null, "Guete");
									serializer.text(nullToEmpty(s.getGuete()));
									serializer.endTag(null, "Guete");


										serializer.startTag(null, "Laenge_Wert");
										serializer.text(nullToEmpty(s.getLaenge()));
										serializer.endTag(null, "Laenge_Wert");

										serializer.startTag(null, "Laenge_Einheit");
										serializer.text("m");
										serializer.endTag(null, "Laenge_Einheit");

										serializer.startTag(null, "Durchmesser_Wert");
										serializer.text(nullToEmpty("" + s.getDurchmesser()));
										serializer.endTag(null, "Durchmesser_Wert");

										serializer.startTag(null, "Durchmesser_Einheit");
										serializer.text("cm");
										serializer.endTag(null, "Durchmesser_Einheit");


										//Rindenabzugswerte
										serializer.startTag(null, "Rindenzustand");
										serializer.text("a");
										serializer.endTag(null, "Rindenzustand");

										// Deduction from species and integer diameter, as in the
										// CSV reports.
										serializer.startTag(null, "Rindenabzugswert");

										String rindenabzug = "" + rindenRechner.getDeduction(s.getBaumart(), NumberUtils.parseIntOrZero(s.getDurchmesser()));

										rindenabzug = nullToEmpty(rindenabzug);
										serializer.text(rindenabzug);
										serializer.endTag(null, "Rindenabzugswert");


										serializer.startTag(null, "Rundung");
										serializer.text("HKS");
										serializer.endTag(null, "Rundung");
									
										// Masse is count times single-log volume without rounding,
										// written in Double's text form: 3 × 0.5 gives "1.5".
										serializer.startTag(null, "Masse");
										double nettovol = 0.0, zeilenVolumen = 0.0;

										nettovol = NumberUtils.parseDouble(s.getVolumenEst());
										zeilenVolumen = Double.valueOf(exportEntries.get(i).getAnzahl());
										zeilenVolumen *= nettovol;

										String v = "" + zeilenVolumen;
										v = nullToEmpty(v);

										serializer.text(v);
										serializer.endTag(null, "Masse");
			

										serializer.startTag(null, "Masse_Einheit");
										serializer.text("FM");
										serializer.endTag(null, "Masse_Einheit");

										// Strength class comes straight from the log record.
										serializer.startTag(null, "Staerkeklasse");
										String staerkeklasse = nullToEmpty(s.getStaerkeklasse());
										serializer.text(staerkeklasse);
										serializer.endTag(null, "Staerkeklasse");

										serializer.startTag(null, "Stueckzahl");
										serializer.text("" + exportEntries.get(i).getAnzahl());
										serializer.endTag(null, "Stueckzahl");
					
										serializer.startTag(null, "Geometrieschluessel_Y");
										serializer.text(nullToEmpty(polterList.get(w).getNorthing()));
										serializer.endTag(null, "Geometrieschluessel_Y");

										serializer.startTag(null, "Geometrieschluessel_X");
										serializer.text(nullToEmpty(polterList.get(w).getEasting()));
										serializer.endTag(null, "Geometrieschluessel_X");

										serializer.startTag(null, "Koordinatensystem");
										serializer.text("EPSG_4326");
										serializer.endTag(null, "Koordinatensystem");

										serializer.startTag(null, "Waldort_ID");
										serializer.text(nullToEmpty(polterList.get(w).getStorageLocation()));
										serializer.endTag(null, "Waldort_ID");

										serializer.startTag(null, "Messzahl");
										serializer.text("");
										serializer.endTag(null, "Messzahl");

										serializer.startTag(null, "PolterNr_BankNr");
										serializer.text(nullToEmpty(polterList.get(w).getNumber()));
										serializer.endTag(null, "PolterNr_BankNr");

										serializer.endTag(null, "HLE"); //HLE
									}
								}
							}
							//ENDE Rundholz
							//Einzelstämme

								if (polterList.get(w).getRecordType().contains("Einz")) {
									// Single logs in sorted order get one HLE each, numbered on
									// after any tally records.
									StammRecord[] stammListe = stammRepo.getStaemmeSorted(IDs.get(w));

										for (int n = 0; n < stammListe.length; n++) {
											StammRecord einzelstamm = stammListe[n];
											serializer.startTag(null, "HLE");

											serializer.startTag(null, "Satzart");
											serializer.text("HLE");
											serializer.endTag(null, "Satzart");

											//Staatenschluessel
											serializer.startTag(null, "Staatenschluessel");
											serializer.text("D");
											serializer.endTag(null, "Staatenschluessel");

											//Landesschluessel
											serializer.startTag(null, "Landesschluessel");
											serializer.text("BY");
											serializer.endTag(null, "Landesschluessel");

											//Identifikationsschluessel
											serializer.startTag(null, "Identifikationsschluessel");
											serializer.text("DE000000000");
											serializer.endTag(null, "Identifikationsschluessel");
											//Schnittstellenkennung
											serializer.startTag(null, "Schnittstellenkennung");
											serializer.text("1");
											serializer.endTag(null, "Schnittstellenkennung");
											serializer.startTag(null, "Laufende_Nr");
											serializer.text(laufendeNr + "");
											laufendeNr++;
											serializer.endTag(null, "Laufende_Nr");

											serializer.startTag(null, "Los_Kopf_ID");
											serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
											serializer.endTag(null, "Los_Kopf_ID");

											serializer.startTag(null, "Loskopf_ID");
											serializer.text("" + "" + nullToEmpty(polterList.get(w).getNumber()));
											serializer.endTag(null, "Loskopf_ID");

											serializer.startTag(null, "Los_ID");
											serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
											serializer.endTag(null, "Los_ID");

											serializer.startTag(null, "Info_Nr_ID");
											serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
											serializer.endTag(null, "Info_Nr_ID");

											serializer.startTag(null, "Los_Nr");
											serializer.text(polterList.get(w).getNumber());
											serializer.endTag(null, "Los_Nr");

											// Both number fields carry the stem number.
											serializer.startTag(null, "Nummernfolge_Nr");
											serializer.text("" + einzelstamm.getStammnummer());
											serializer.endTag(null, "Nummernfolge_Nr");

											serializer.startTag(null, "WaldNr_HolzNr");
											serializer.text("" + einzelstamm.getStammnummer());
											serializer.endTag(null, "WaldNr_HolzNr");

											serializer.startTag(null, "Klammerstamm");

											// KlSt has the form "<x>_<n>". The part after the
											// first underscore is written as Klammerstamm and also
											// decides Stueckzahl below. A null KlSt, or one without
											// underscore, leaves Klammerstamm empty and the count at 1.
											String klst = "";
											int klammerAnzahl = 0;
											if (einzelstamm.getKlSt() != null && einzelstamm.getKlSt().split("_").length > 1) {
												klst = einzelstamm.getKlSt().split("_")[1];
												klammerAnzahl = NumberUtils.parseIntOrZero(klst);
											}


											serializer.text(klst);
											serializer.endTag(null, "Klammerstamm");

											serializer.startTag(null, "Bezugs_Nr");
											serializer.text("");
											serializer.endTag(null, "Bezugs_Nr");

											//Sorte
											serializer.startTag(null, "Sorte");
											// Unlike the tally records, the variety comes from the
											// pile's assortment.
											serializer.text(nullToEmpty(varietyStore.getEldatsorte(polterList.get(w).getAssortment())));
											serializer.endTag(null, "Sorte");

											//Holzart
											serializer.startTag(null, "Holzart");
											serializer.text(nullToEmpty(speciesStore.getEldatBaumart(einzelstamm.getBaumart())));
											serializer.endTag(null, "Holzart");

											serializer.startTag(null, "Guete");
											serializer.text(nullToEmpty(einzelstamm.getGuete()));
											serializer.endTag(null, "Guete");


											serializer.startTag(null, "Laenge_Wert");
											serializer.text(nullToEmpty(einzelstamm.getLaenge()));
											serializer.endTag(null, "Laenge_Wert");

											serializer.startTag(null, "Laenge_Einheit");
											String laengeEinheit = "m";
											serializer.text(laengeEinheit);
											serializer.endTag(null, "Laenge_Einheit");

											serializer.startTag(null, "Durchmesser_Wert");
											String durchmesser= einzelstamm.getDurchmesser();
											serializer.text(nullToEmpty(durchmesser));
											serializer.endTag(null, "Durchmesser_Wert");

											serializer.startTag(null, "Durchmesser_Einheit");
											serializer.text(nullToEmpty("cm"));
											serializer.endTag(null, "Durchmesser_Einheit");

											//Rindenzustand
											serializer.startTag(null, "Rindenzustand");
											serializer.text("a");
											serializer.endTag(null, "Rindenzustand");

											serializer.startTag(null, "Rindenabzugswert");

											String rindenabzug = "";
											rindenabzug += rindenRechner.getDeduction(einzelstamm.getBaumart(), NumberUtils.parseIntOrZero(einzelstamm.getDurchmesser()));
											rindenabzug = nullToEmpty(rindenabzug);
											serializer.text(rindenabzug);
											serializer.endTag(null, "Rindenabzugswert");

											//Rundung
											serializer.startTag(null, "Rundung");
											serializer.text("HKS");
											serializer.endTag(null, "Rundung");

											// Masse is the log's stored volume text, with no count
											// applied.
											serializer.startTag(null, "Masse");
											serializer.text(nullToEmpty(einzelstamm.getVolumenEst()));
											serializer.endTag(null, "Masse");

											serializer.startTag(null, "Masse_Einheit");
											serializer.text("FM");
											serializer.endTag(null, "Masse_Einheit");

											serializer.startTag(null, "Staerkeklasse");
											serializer.text("");
											serializer.endTag(null, "Staerkeklasse");


											serializer.startTag(null, "Stueckzahl");
											//Klammerstämme mit mehr als einem Stamm zählen nicht als Stück
											serializer.text(klammerAnzahl > 1 ? "0" : "1");
											serializer.endTag(null, "Stueckzahl");

											serializer.startTag(null, "Geometrieschluessel_Y");
											serializer.text(nullToEmpty(polterList.get(w).getNorthing()));
											serializer.endTag(null, "Geometrieschluessel_Y");

											serializer.startTag(null, "Geometrieschluessel_X");
											serializer.text(nullToEmpty(polterList.get(w).getEasting()));
											serializer.endTag(null, "Geometrieschluessel_X");

											serializer.startTag(null, "Koordinatensystem");
											serializer.text("EPSG_4326");
											serializer.endTag(null, "Koordinatensystem");

											serializer.startTag(null, "Waldort_ID");
											serializer.text(nullToEmpty(polterList.get(w).getStorageLocation()));
											serializer.endTag(null, "Waldort_ID");

											serializer.startTag(null, "Messzahl");
											serializer.text("");
											serializer.endTag(null, "Messzahl");

											serializer.startTag(null, "PolterNr_BankNr");
											serializer.text(nullToEmpty(polterList.get(w).getNumber()));
											serializer.endTag(null, "PolterNr_BankNr");

											serializer.endTag(null, "HLE"); //HLE
										}
								}

				       // Layered piles get one HLE with pile-level values, numbered after any
				       // earlier records of the file.
				       if (polterList.get(w).getRecordType().contains("Sch")) {
    		
					//Start Schichtholz

					serializer.startTag(null, "HLE");

					serializer.startTag(null, "Satzart");
					serializer.text("HLE");
					serializer.endTag(null, "Satzart");

					serializer.startTag(null, "Staatenschluessel");
					serializer.text("D");
					serializer.endTag(null, "Staatenschluessel");

					serializer.startTag(null, "Landesschluessel");
					serializer.text("BY");
					serializer.endTag(null, "Landesschluessel");



					serializer.startTag(null, "Identifikationsschluessel");
					serializer.text("DE000000000");
					serializer.endTag(null, "Identifikationsschluessel");

					serializer.startTag(null, "Schnittstellenkennung");
					serializer.text("1");
					serializer.endTag(null, "Schnittstellenkennung");

					serializer.startTag(null, "Laufende_Nr");
					// The running number is not raised afterwards, as no record follows in this
					// file.
					serializer.text(laufendeNr + "");
					serializer.endTag(null, "Laufende_Nr");

					serializer.startTag(null, "Los_Kopf_ID");
					serializer.text(""+nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "Los_Kopf_ID");

					serializer.startTag(null, "Loskopf_ID");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "Loskopf_ID");

					serializer.startTag(null, "Los_ID");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "Los_ID");

					serializer.startTag(null, "Info_Nr_ID");
					serializer.text("" + nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "Info_Nr_ID");
										
					serializer.startTag(null, "Los_Nr");
					serializer.text(nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "Los_Nr");					

					serializer.startTag(null, "Sorte");
					serializer.text(nullToEmpty(varietyStore.getEldatsorte(polterList.get(w).getAssortment())));
					serializer.endTag(null, "Sorte");					
					
					//Baumart
					serializer.startTag(null, "Holzart");
					serializer.text(nullToEmpty(speciesStore.getEldatBaumart(polterList.get(w).getSpecies())));
					serializer.endTag(null, "Holzart");
					
					serializer.startTag(null, "Guete");
					String guete = nullToEmpty(polterList.get(w).getQuality());
					// Any quality containing "FK" is written as an empty Guete.
					if (guete.contains("FK")) guete = "";
					serializer.text(guete);
					serializer.endTag(null, "Guete");					
					
					String eldatSorte = nullToEmpty(varietyStore.getEldatsorte(polterList.get(w).getAssortment()));
					// Only the varieties L and LF get fixed length and diameter values; all others
					// leave these four elements out.
					if(eldatSorte.equals("L")||  eldatSorte.equals("LF")) {
					
						serializer.startTag(null, "Laenge_Wert");
						serializer.text("4.0");
						serializer.endTag(null, "Laenge_Wert");
						
						serializer.startTag(null, "Laenge_Einheit");
						serializer.text("m");
						serializer.endTag(null, "Laenge_Einheit");					
						
						serializer.startTag(null, "Durchmesser_Wert");
						serializer.text("20.0");
						serializer.endTag(null, "Durchmesser_Wert");					
							
						serializer.startTag(null, "Durchmesser_Einheit");
						serializer.text("cm");
						serializer.endTag(null, "Durchmesser_Einheit");
						
					}						

					// For layered wood, the pile's volume field holds the measured amount, in the
					// unit written next.
					serializer.startTag(null, "Masse");
					serializer.text(nullToEmpty(polterList.get(w).getVolume()));
					serializer.endTag(null, "Masse");		
					
					serializer.startTag(null, "Masse_Einheit");
					// Units are mapped: any unit containing FM becomes Fm, any containing SRM
					// becomes m3, and others such as RM pass unchanged.
					String einheit = nullToEmpty(polterList.get(w).getVolumeUnit());
					if (einheit.contains("FM")) einheit = "Fm";
					if (einheit.contains("SRM")) einheit = "m3";
					serializer.text(einheit);
					serializer.endTag(null, "Masse_Einheit");		

					serializer.startTag(null, "Stueckzahl");
					String stueck = polterList.get(w).getPieces();
					// Zero, empty or non-numeric pieces are written as 1.
					if(NumberUtils.parseIntOrZero(stueck) == 0)
						stueck = "1";
					serializer.text(stueck);
					serializer.endTag(null, "Stueckzahl");

					serializer.startTag(null, "Geometrieschluessel_Y");
					serializer.text(nullToEmpty(polterList.get(w).getNorthing()));
					serializer.endTag(null, "Geometrieschluessel_Y");
			   
					serializer.startTag(null, "Geometrieschluessel_X");
					serializer.text(nullToEmpty(polterList.get(w).getEasting()));
					serializer.endTag(null, "Geometrieschluessel_X");

					serializer.startTag(null, "Koordinatensystem");
					serializer.text("EPSG_4326");
					serializer.endTag(null, "Koordinatensystem");
					
					serializer.startTag(null, "Waldort_ID");
					serializer.text(nullToEmpty(polterList.get(w).getStorageLocation()));
					serializer.endTag(null, "Waldort_ID");
					
					
					// Messzahl is 0.0 here, while the log records leave it empty.
					serializer.startTag(null, "Messzahl");
					serializer.text("0.0");
					serializer.endTag(null, "Messzahl");
					
					serializer.startTag(null, "PolterNr_BankNr");
					serializer.text(nullToEmpty(polterList.get(w).getNumber()));
					serializer.endTag(null, "PolterNr_BankNr");
					

					
					serializer.endTag(null, "HLE"); //HLE
					//Ende Schichtholz
				}
					}


				//-HLK
				serializer.endTag(null, "HLK"); //=HLK

				// end of document "ADA"
				serializer.endTag(null, "ADA");


				// Each file is finished and closed inside the loop, so an exception only ends the
				// current file and the next pile still gets its own.
				serializer.endDocument();
				serializer.flush();
				fOut.close();
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Holds a path for every pile, also for files that failed.
		return names;
	}

    
    /**
     * Returns the number of each pile in the order of IDs, using a repository of its own.
     */
    public ArrayList<String> getPolterNummern(ArrayList<Long> IDs) {
    	PolterRepository polterRepo = new PolterRepository(context);
    	ArrayList<String> names = new ArrayList<String>();
    	for (long id : IDs) {
    		names.add(polterRepo.loadPolter(id).getNumber());
    	}
    	return names;
    }
    
    
    /**
     * Schreibt einen CSV String in das gemeinsame Verzeichnis.
     */
    public String writeCsvFile(String csv, ForestOwnerContact selectedPrefs, String bezeichnung) {
        // The file name is "<bezeichnung>_<WbNr>_<name>_<yyyyMMdd_hhmmss>.csv". Two exports
        // with the same label within the same second share one name.
        String basename = "";
        // A null WbNr or name becomes empty, and path separators in the name become underscores.
        basename = nullToEmpty(selectedPrefs.getWbNr());
        basename += "_" + nullToEmpty(selectedPrefs.getLastName()).replace(File.separator, "_");
    	
    	Calendar cal = Calendar.getInstance(Locale.GERMAN);
    	cal.setTimeInMillis(System.currentTimeMillis());    	
		String bdate = DateFormat.format("yyyyMMdd_hhmmss", cal).toString();
		bezeichnung += "_" + basename + "_" + bdate;
		String filename = bezeichnung + ".csv";
    	final String TAG = "exportWB";

    	// The text is written first into the app's private files folder and copied to the shared
    	// folder below.
    	File file = new File(context.getFilesDir(), filename);
    	// A UTF-8 byte order mark goes before the text, which lets spreadsheet programs detect the
    	// encoding of the umlauts in the headers.
    	byte[] utf8Bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(utf8Bom);
	    	// The writer uses the platform default charset, which on Android is UTF-8, matching
	    	// the mark.
	    	OutputStreamWriter out = new OutputStreamWriter(fos);
	    	out.append(csv);
	    	// Closing the writer flushes the text; the stream is closed afterwards.
	    	out.close();
	    	fos.close();
		} catch (Throwable t) {
	    	// Any failure is only logged, and the copy below runs anyway.
	    	Log.d(TAG, "catch t" + t.getMessage());
		}

		File dir = null;
		dir = StorageHelper.getHolzdatenDir();

		// The storage helper gets the file name and target folder; the returned path points at the
		// copy in that folder.
		storage.exportFile(file.getName(), dir);
		file = new File(StorageHelper.getHolzdatenDir(), file.getName());
		String filenameNeu = file.getAbsolutePath();
		// Scanning makes the new file visible through the media store; the callback only logs the
		// result.
		MediaScannerConnection.scanFile(context, new String[] {
				file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});

		return filenameNeu;

	}
	
	/**
	 * Returns the input, or an empty string for null.
	 */
	public String nullToEmpty(String input) {
		String result = "";

		if (input != null) {
			result = input;
		}
		return result;
	}

	/**
	 * Stamps today's date as dd.MM.yyyy into Polter_versand of the pile row with this id.
	 */
	public void markVersendet(long polterId) {
		// The condition _id-<id> == 0 holds only for the row whose _id equals polterId; for id 7
		// it reads "_id-7== 0".
		String query = "_id-"+polterId+"== 0";

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		ContentValues values = new ContentValues();
		values.put("Polter_versand", sdf.format(new Date()));
		// No arguments are bound, since the id is written into the condition text.
		database.update("Holzliste", values, query, null);

	}
	


	
}
