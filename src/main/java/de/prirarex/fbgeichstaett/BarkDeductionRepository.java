/*
 * Looks up the bark deduction for a tree species and a diameter from a table of diameter ranges.
 * It also seeds that table from a string-array resource. createTable runs the create statement and
 * then imports the resource rows. Each "species;min;max;deduction" record is inserted only when no
 * row with the same first three fields exists, so running the import again adds no duplicates.
 * getDeduction reads the rows of one species in ascending min_Durchm order.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import java.util.Arrays;

public class BarkDeductionRepository {
	private Context context;
	private SqlDatabase database;
	private String tableName = "Rindenabzuege";

	public BarkDeductionRepository(Context context) {
		this.context = context;
		this.database = AppDatabase.getInstance(context);
	}

	/**
	 * Checks every row of the species, so when ranges overlap the last matching row in min_Durchm
	 * order wins. Returns 0 when no range contains the diameter. Example: rows 0–19→1 and 20–39→2
	 * with diameter 25 give 2. The text columns are parsed as ints, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public int getDeduction(String woodType, int diameter) {
		String deduction = "0";
		String whereClause = "Baumart_RA = ?";
		String[] whereArgs = { woodType };
		String orderBy = "min_Durchm ASC";
		Cursor cursor = database.query(tableName, null, whereClause, whereArgs, null, null, orderBy);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String minDiameterString = cursor.getString(cursor.getColumnIndex("min_Durchm"));
				String maxDiameterString = cursor.getString(cursor.getColumnIndex("max_Durchm"));
				int minDiameter = Integer.parseInt(minDiameterString);
				int maxDiameter = Integer.parseInt(maxDiameterString);
				if ((diameter >= minDiameter) && (diameter <= maxDiameter)) {
					deduction = cursor.getString(cursor.getColumnIndex("Rindenabzug"));
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return Integer.parseInt(deduction);
	}

	public void importRecords(String[] records) {
		for (int i = 0; i < records.length; i++) {
			String whereClause = "Baumart_RA = ? and min_Durchm = ? and max_Durchm = ?";
			// copyOf keeps only the first three fields as the lookup key and pads with null when a
			// record has fewer.
			String[] whereArgs = Arrays.copyOf(records[i].split(";"), 3);
			if (!database.exists(tableName, whereClause, whereArgs)) {
				ContentValues rowToInsert = new ContentValues();
				String[] singleRecord = records[i].split(";");
				rowToInsert.put("Baumart_RA", singleRecord[0]);
				rowToInsert.put("min_Durchm", singleRecord[1]);
				rowToInsert.put("max_Durchm", singleRecord[2]);
				// A record needs at least four fields, or this index throws
				// ArrayIndexOutOfBoundsException.
				rowToInsert.put("Rindenabzug", singleRecord[3]);
				database.insert(tableName, rowToInsert);
			}
		}
	}

	public void importFromResources() {
		Context appContext = context.getApplicationContext();
		Resources resources = appContext.getResources();
		String[] tableValues = resources.getStringArray(R.array.rindenabzuege);
		importRecords(tableValues);
	}

	public void createTable() {
		String createTableSql = 
		"create table " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Baumart_RA text, min_Durchm text," +
		"max_Durchm text,Rindenabzug text)";
		database.execute(tableName, createTableSql);
		// The import needs the table, so it must run after creation.
		importFromResources();
	}
}
