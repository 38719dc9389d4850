/*
 * Stores wood reports in the Anmeldungen table and turns the pending ones into a CSV file and a
 * mail text for the current owner. A row is pending while HM_Datum holds "kein". createCSV
 * replaces that with a timestamp, which marks the row sent, so later pending queries skip it.
 * Instance state links the calls: sumVolume sets totalVolume, while setThinning and createCSV set
 * the flags. buildMailBody reads and resets these, and exportCsv sets the file that
 * getAttachmentPaths returns. So sumVolume must run before exportCsv, and exportCsv before
 * buildMailBody and getAttachmentPaths.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class provides database- and CSV-export access to woodReports
 * ({@link WoodRegistration}).
 * 
 */
public class WoodReportRepository {

	/**
	 * Whole-number result of the last sumVolume call; buildMailBody prints it and then sets it
	 * back to 0.
	 */
	private int totalVolume;
	/**
	 * thinning comes from setThinning. hasCorrection is set by createCSV when any exported row has
	 * a non-empty HM_Korrektur. buildMailBody clears both.
	 */
	private boolean thinning = false, hasCorrection = false;

	private SqlDatabase database;
	private Context context;
	/**
	 * Null until exportCsv runs; it then points at the copy in the Holzanmeldungen directory.
	 */
	private File exportFile;
	private StorageHelper storage;
	private OwnerRepository wbRepository;

	public WoodReportRepository(Context context) {
		this.context = context;
		this.database = AppDatabase.getInstance(context);
		this.storage = new StorageHelper(context);
		this.wbRepository = new OwnerRepository(context);
	}

	private String gefuellt(String daten) {
		if (daten == null)
			daten = "";
		return daten;
	}

	/**
	 * Returns the header line plus one line per pending row, in year-then-month order, and marks
	 * every written row as sent. With no pending rows only the header comes back, and so does a
	 * second call made right after the first.
	 */
	public String createCSV() {
		ForestOwnerContact wb = wbRepository.loadCurrentOwner();

		Cursor cursor = queryPending();
		String messageBody, reportString = "HM_WbNr;Name;WB_Telefon;HM_Jahr;HM_Monat;Baumart;Sortiment;HM_Menge_fm;Volumeneinheit_lang;Dienstleistung;HM_Bemerkung;HM_Datum\n";
		if (cursor.moveToFirst()) {
			String timestamp;
			while (!cursor.isAfterLast()) {
				// The id is read before the row is changed, so the update below hits exactly this
				// row.
				long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				// The same timestamp goes into the CSV line and into the row's HM_Datum, so the
				// file and the table agree.
				timestamp = currentTimestamp();
				String einheit = cursor.getString(cursor.getColumnIndex("Volumeneinheit_lang"));
				cursor.getString(cursor.getColumnIndex("Sortiment"));
				cursor.getString(cursor.getColumnIndex("Baumart"));

				int menge = 0;
				String mengeS = cursor.getString(cursor.getColumnIndex("HM_Menge_fm"));
				if (NumberUtils.isInteger(mengeS))
					menge = Integer.parseInt(mengeS);

				// Fields must follow the header order: the owner's WbNr, name and phone fill the
				// HM_WbNr, Name and WB_Telefon columns.
				messageBody = reportString + gefuellt(wb.getWbNr()) + ";" + gefuellt(wb.getLastName()) + ";\t"
						+ gefuellt(wb.getPhone()) + ";"
						+ gefuellt(cursor.getString(cursor.getColumnIndex("HM_Jahr"))) + ";"
						+ gefuellt(cursor.getString(cursor.getColumnIndex("HM_Monat"))) + ";"
						+ gefuellt(cursor.getString(cursor.getColumnIndex("Baumart"))) + ";"
						+ gefuellt(cursor.getString(cursor.getColumnIndex("Sortiment"))) + ";"
						+ gefuellt(cursor.getString(cursor.getColumnIndex("HM_Menge_fm"))) + ";" + einheit+ ";";
			// The flag applies the same "D" to every row of this export; otherwise the bare ";"
			// keeps the Dienstleistung column present but empty.
			if (thinning)
					messageBody+= "D;";
			else
					messageBody+=";";

			messageBody+=gefuellt(cursor.getString(cursor.getColumnIndex("HM_Bemerkung")))+";"+timestamp + "\n";
			// Each line is appended to the text built so far, so reportString grows from the
			// header row by row.
			reportString = messageBody;
					
				String korrektur = gefuellt(cursor.getString(cursor.getColumnIndex("HM_Korrektur")));
				// Any single row with correction text makes the whole mail a correction in
				// buildMailBody.
				if (korrektur.length() > 0)
					hasCorrection = true;
				// mark the report as sent by setting its date
				ContentValues values = new ContentValues();
				values.put("HM_Datum", timestamp);
				String where = BaseColumns._ID + " = ?";
				String[] whereArgs = { "" + id };
				// Once HM_Datum no longer equals "kein", queryPending and queryPendingMatch stop
				// returning this row, and queryLike can find it.
				database.update("Anmeldungen", values, where, whereArgs);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return reportString;
	}

	public void deleteReport(long Id) {

		String where = BaseColumns._ID + " = ?";
		String[] whereArgs = { "" + Id };
		// del is the number of rows removed, 0 when no row has this id.
		int del = database.delete("Anmeldungen", where, whereArgs);
		Log.d("deleted ", "deleted " + del);

	}

	public String buildMailBody(long id) {
		ForestOwnerContact wb = wbRepository.loadCurrentOwner();

		String message = "";
		// hasCorrection is only set inside createCSV, so exportCsv must run first for the
		// "Korrektur-" prefix to appear.
		if (hasCorrection)
			message += "Korrektur-";

		// For example, with totalVolume 13 this reads "… Menge: 13 fm."; the value is the
		// truncated sum from sumVolume.
		message += context.getApplicationContext().getResources().getString(R.string.holzanmeld) + " von " + " WBNr.: "
				+ wb.getWbNr() + " Name: " + wb.getLastName() + " Menge: " + totalVolume + " fm.";

		if (thinning) {
			String harv = context.getApplicationContext().getResources().getString(R.string.harv);
			message += " " + harv;
		}
		message += " Mit freundlichen Gr\u00fc\u00dfen, "
				+ gefuellt(wb.getWbNr()) + " " + wb.getLastName() + " Telefon: " + wb.getPhone();

		// reset
		thinning = false;
		// Because the state is cleared here, a second call without new sumVolume and export steps
		// gives "Menge: 0" and no prefix.
		hasCorrection = false;
		totalVolume = 0;

		return message;
	}

	/**
	 * The file name is built from owner fields and the timestamp. A write failure is only logged,
	 * and the copy step still runs (it copies nothing when the file is missing).
	 */
	public void exportCsv(long Id) {
		ForestOwnerContact wb = wbRepository.loadCurrentOwner();
		Log.d("AN", "wbname = " + wb.getRemark());
		// A path separator in the owner's fields would point the file into a folder that does not exist.
		String ownerPart = (wb.getWbNr() + "_" + wb.getLastName()).replace(File.separator, "_");
		String fileName = "Holzanmeldung_" + ownerPart + "_" + currentTimestamp() + ".csv";

		File csvFile = new File(context.getFilesDir(), fileName);
		try (FileOutputStream stream = new FileOutputStream(csvFile)) {
			// UTF-8 byte order mark
			byte[] byteOrderMark = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
			// The mark is written to the raw stream before the writer is made, so it sits at the
			// very start of the file.
			stream.write(byteOrderMark);
			OutputStreamWriter writer = new OutputStreamWriter(stream);
			// This also marks every exported row as sent, so exporting twice gives a second file
			// with only the header.
			writer.append(createCSV());
			writer.close();
			stream.close();
		} catch (Throwable t) {
			Log.d("exportWB", "catch t" + t.getMessage());
		}
		// The file is first written to app-private storage and then copied; the attachment path
		// below refers to the copy.
		storage.exportFile(csvFile.getName(), storage.getHolzanmeldungenDir());
		exportFile = new File(storage.getHolzanmeldungenDir(), csvFile.getName());
	}

	/**
	 * Returns a one-element array; exportFile is only set by exportCsv, so that call has to come
	 * first.
	 */
	public String[] getAttachmentPaths() {
		String attach = exportFile.getAbsolutePath();
		return new String[] { attach };
	}

	/**
	 * When no row has this id, every field of the returned report stays null.
	 */
	public WoodRegistration loadReport(long id) {

		WoodRegistration woodReport = new WoodRegistration(null, null, null, null, null, null,
				null, null, null, null, null);
		String where = BaseColumns._ID + "= ?";
		String[] whereArgs = { "" + id };
		Cursor cursor = database.query("Anmeldungen", null, where, whereArgs, null, null, null);
		if (cursor.moveToFirst()) {

			String date = cursor.getString(cursor.getColumnIndex("HM_Datum"));
			woodReport.setDate(date);

			String harvester = cursor.getString(cursor.getColumnIndex("HM_Harvester"));
			woodReport.setHarvester(harvester);

			String year = cursor.getString(cursor.getColumnIndex("HM_Jahr"));
			woodReport.setYear(year);

			String month = cursor.getString(cursor.getColumnIndex("HM_Monat"));
			woodReport.setMonth(month);

			String correction = cursor.getString(cursor.getColumnIndex("HM_Korrektur"));
			woodReport.setCorrection(correction);

			String volume = cursor.getString(cursor.getColumnIndex("HM_Menge_fm"));
			woodReport.setVolume(volume);

			String assortment = cursor.getString(cursor.getColumnIndex("Sortiment"));
			woodReport.setAssortment(assortment);

			String treeSpecies = cursor.getString(cursor.getColumnIndex("Baumart"));
			woodReport.setTreeSpecies(treeSpecies);

			String wbNr = cursor.getString(cursor.getColumnIndex("HM_WbNr"));
			woodReport.setWbNr(wbNr);

			String volumeUnit = cursor.getString(cursor.getColumnIndex("Volumeneinheit_lang"));
			woodReport.setVolumeUnit(volumeUnit);

			String remark = cursor.getString(cursor.getColumnIndex("HM_Bemerkung"));
			woodReport.setRemark(remark);
		}
		return woodReport;
	}

	/**
	 * Returns the id of the first sent report with the same year, month, species and assortment,
	 * or -1 when there is none.
	 */
	public long findIdLike(WoodRegistration r) {
		Cursor c = queryLike(r);
		long id = -1;
		if (c.moveToFirst()) {
			id = c.getLong(c.getColumnIndex(BaseColumns._ID));
		}
		return id;
	}

	/**
	 * Like findIdLike, but only pending rows ("kein") match; returns -1 when there is none.
	 */
	public long findPendingId(WoodRegistration woodReport) {
		Cursor c = queryPendingMatch(woodReport);
		long id = -1;
		if (c.moveToFirst()) {
			id = c.getLong(c.getColumnIndex(BaseColumns._ID));
		}
		return id;
	}

	/**
	 * Adds HM_Menge_fm over pending rows and skips values that are not decimal. The cast
	 * truncates: "7.6" plus "5.5" gives 13.1, stored as 13.
	 */
	public int sumVolume() {
		double sum = 0;
		Cursor cursor = queryPending();

		if (cursor.moveToFirst()) {
			String amount;
			while (!cursor.isAfterLast()) {
				amount = cursor.getString(cursor.getColumnIndex("HM_Menge_fm"));
				if (NumberUtils.isDecimal(amount)) {
					sum += NumberUtils.parseDouble(amount);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		totalVolume = (int) sum;
		return totalVolume;
	}

	public void insertReport(WoodRegistration woodReport) {
		ContentValues values = new ContentValues();
		// "kein" marks the new row as pending, so the next createCSV exports it.
		values.put("HM_Datum", "kein");
		values.put("HM_Jahr", woodReport.getYear());
		values.put("HM_Monat", woodReport.getMonth());
		values.put("HM_Menge_fm", woodReport.getVolume());
		values.put("Volumeneinheit_lang", woodReport.getVolumeUnit());
		values.put("Sortiment", woodReport.getAssortment());
		values.put("Baumart", woodReport.getTreeSpecies());
		values.put("HM_WbNr", woodReport.getWbNr());
		values.put("HM_Harvester", woodReport.getHarvester());
		values.put("HM_Korrektur", woodReport.getCorrection());
		values.put("HM_Bemerkung", woodReport.getRemark());

		long ins = database.insert("Anmeldungen", values);
		Log.d("inserted ", "inserted " + ins);

	}

	/**
	 * The yyyyMMdd_HHmmss pattern sorts chronologically as text. The same value names export files
	 * and marks rows sent.
	 */
	public String currentTimestamp() {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.GERMAN);
		calendar.setTimeInMillis(now);
		String date = DateFormat.format("yyyyMMdd_HHmmss", calendar).toString();
		return date;
	}

	/**
	 * True when at least one sent report shares year, month, species and assortment.
	 */
	public boolean hasLikeReport(WoodRegistration r) {
		Cursor c = queryLike(r);
		int count = c.getCount();

		if (count > 0)
			return true;
		return false;
	}

	/**
	 * True when a pending report with the same year, month, species and assortment already exists.
	 */
	public boolean hasPendingReport(WoodRegistration r) {
		Cursor c = queryPendingMatch(r);
		int count = c.getCount();

		if (count > 0)
			return true;
		return false;
	}

	/**
	 * Reopens the matching sent report instead of adding a row. It overwrites its fields and sets
	 * HM_Datum back to "kein" so the next export includes it again. HM_Korrektur gets the
	 * korrektur text plus versionCode, which makes createCSV set hasCorrection. If no sent report
	 * matches, nothing changes.
	 */
	public void addCorrection(WoodRegistration woodReport, String versionCode) {
		String nachtrag = context.getApplicationContext().getResources().getString(R.string.korrektur);
		nachtrag += versionCode;

		// try to find an already sent report
		Long id = findIdLike(woodReport);
		// findIdLike returns -1 when nothing matches, which this check filters out.
		if (id > 0) {
			ContentValues values = new ContentValues();
			values.put("HM_Datum", "kein");
			values.put("HM_Jahr", woodReport.getYear());
			values.put("HM_Monat", woodReport.getMonth());
			values.put("HM_Menge_fm", woodReport.getVolume());
			values.put("Volumeneinheit_lang", woodReport.getVolumeUnit());
			values.put("Sortiment", woodReport.getAssortment());
			values.put("Baumart", woodReport.getTreeSpecies());
			values.put("HM_WbNr", woodReport.getWbNr());
			values.put("HM_Harvester", woodReport.getHarvester());
			values.put("HM_Korrektur", nachtrag);
			values.put("HM_Bemerkung", woodReport.getRemark());
			String where = BaseColumns._ID + "= ?";
			String[] whereArgs = { "" + id };
			database.update("Anmeldungen", values, where, whereArgs);
		}

	}

	/**
	 * Returns every row whose HM_Datum is still "kein"; the caller must close the cursor. It logs
	 * when the result is empty.
	 */
	public Cursor queryPending() {
		String[] columns = null;
		String where = "HM_Datum = ? ";
		String[] whereArgs = { "kein" };
		String groupBy = null, having = null;
		String orderBy = "HM_Jahr, HM_Monat ASC";
		Cursor cursor = database.query("Anmeldungen", columns, where, whereArgs, groupBy, having, orderBy);
		if (cursor.isAfterLast())
			Log.d("CUR", "cursor ist leer");
		return cursor;
	}

	public void setThinning(boolean thinning) {
		this.thinning = thinning;
	}

	public Cursor queryLike(WoodRegistration r) {
		String[] columns = null;
		// The pattern "%20%" matches the timestamps written by createCSV but not "kein", so only
		// sent rows qualify.
		String where = "( HM_Jahr = ?) AND ( HM_Monat = ?) AND (Baumart = ?) AND (Sortiment = ?) AND (HM_Datum LIKE ?)";
		String[] whereArgs = { r.getYear(), r.getMonth(), r.getTreeSpecies(), r.getAssortment(), "%20%" };
		String groupBy = null, having = null, orderBy = null;
		return database.query("Anmeldungen", columns, where, whereArgs, groupBy, having, orderBy);
	}

	/**
	 * Same key fields as queryLike, but it returns only rows still pending.
	 */
	public Cursor queryPendingMatch(WoodRegistration r) {
		String[] columns = null;

		String where = "(HM_Jahr = ?) AND (HM_Monat = ?) AND (Baumart = ?) AND (Sortiment = ?) AND (HM_Datum = ?)";
		String[] whereArgs = { r.getYear(), r.getMonth(), r.getTreeSpecies(), r.getAssortment(), "kein" };
		String groupBy = null, having = null, orderBy = null;
		Cursor cursor = database.query("Anmeldungen", columns, where, whereArgs, groupBy, having, orderBy);
		if (cursor.getCount() == 0)
			Log.d("DB", "such nachneuerMeldung ist leer");
		return cursor;
	}

	/**
	 * Only a pending row with the same key fields is rewritten, and HM_Datum stays "kein". With no
	 * such row nothing is written, so call insertReport for new reports.
	 */
	public void updateReport(WoodRegistration woodReport) {

		Long id = findPendingId(woodReport);
		if (id > 0) {
			ContentValues values = new ContentValues();
			values.put("HM_Datum", "kein");
			values.put("HM_Jahr", woodReport.getYear());
			values.put("HM_Monat", woodReport.getMonth());
			values.put("HM_Menge_fm", woodReport.getVolume());
			values.put("Volumeneinheit_lang", woodReport.getVolumeUnit());
			values.put("Sortiment", woodReport.getAssortment());
			values.put("Baumart", woodReport.getTreeSpecies());
			values.put("HM_WbNr", woodReport.getWbNr());
			values.put("HM_Harvester", woodReport.getHarvester());
			values.put("HM_Korrektur", woodReport.getCorrection());
			values.put("HM_Bemerkung", woodReport.getRemark());

			String where = BaseColumns._ID + "= ?";
			String[] whereArgs = { "" + id };
			database.update("Anmeldungen", values, where, whereArgs);
		}

	}
}
