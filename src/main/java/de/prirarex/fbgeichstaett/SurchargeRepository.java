/*
 * Stores surcharges in the "Zuschläge" table. Saving matches rows by lot number plus description
 * rather than by _id. save updates the row with the same pair or inserts a new one. getSurcharge
 * and delete address rows by _id. getSurchargesByLotNumber queries one lot ordered by type and
 * description, then reloads each row by its id.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class SurchargeRepository {
	private SqlDatabase database;

	public SurchargeRepository(Context context) {
		this.database = AppDatabase.getInstance(context);
	}

	private void insertSurcharge(Surcharge surcharge) {
		ContentValues values = new ContentValues();
		values.put("Partienr_Zuschlag", surcharge.getLotNumber());
		values.put("Zuschlag_Typ", surcharge.getType());
		values.put("Zuschlag_Bez", surcharge.getDescription());
		values.put("Euro_gesamt", surcharge.getTotal());
		values.put("Euro_pro_FM", surcharge.getPerFm());
		values.put("Euro_pro_Stunde", surcharge.getPerHour());
		values.put("Anzahl_Stunden", surcharge.getHours());
		database.insert("Zuschläge", values);
	}

	/**
	 * Updates every row that matches the pair; lot number and description are written back
	 * unchanged.
	 */
	private void updateSurcharge(Surcharge surcharge) {
		String whereClause = "(Partienr_Zuschlag = ?) AND (Zuschlag_Bez = ?)";
		String[] whereArgs = { surcharge.getLotNumber(), surcharge.getDescription() };
		ContentValues values = new ContentValues();
		values.put("Partienr_Zuschlag", surcharge.getLotNumber());
		values.put("Zuschlag_Typ", surcharge.getType());
		values.put("Zuschlag_Bez", surcharge.getDescription());
		values.put("Euro_gesamt", surcharge.getTotal());
		values.put("Euro_pro_FM", surcharge.getPerFm());
		values.put("Euro_pro_Stunde", surcharge.getPerHour());
		values.put("Anzahl_Stunden", surcharge.getHours());
		database.update("Zuschläge", values, whereClause, whereArgs);
	}

	public Surcharge getSurcharge(long id) {
		// When no row has the id, this object comes back with all fields null instead of a null
		// result.
		Surcharge surcharge = new Surcharge(null, null, null, null, null, null, null);
		// In SQLite "==" means the same as "=".
		String whereClause = "_id == ?";
		String[] whereArgs = { Long.toString(id) };
		String orderBy = null;
		String groupBy = null;
		Cursor cursor = database.query("Zuschläge", null, whereClause, whereArgs, null, groupBy, orderBy);
		if (cursor.moveToFirst()) {
			surcharge.setLotNumber(cursor.getString(cursor.getColumnIndex("Partienr_Zuschlag")));
			surcharge.setType(cursor.getString(cursor.getColumnIndex("Zuschlag_Typ")));
			surcharge.setDescription(cursor.getString(cursor.getColumnIndex("Zuschlag_Bez")));
			surcharge.setTotal(cursor.getString(cursor.getColumnIndex("Euro_gesamt")));
			surcharge.setPerFm(cursor.getString(cursor.getColumnIndex("Euro_pro_FM")));
			surcharge.setPerHour(cursor.getString(cursor.getColumnIndex("Euro_pro_Stunde")));
			surcharge.setHours(cursor.getString(cursor.getColumnIndex("Anzahl_Stunden")));
		}
		cursor.close();
		return surcharge;
	}

	public void save(Surcharge surcharge) {
		// An empty description is skipped without error; a null description throws
		// NullPointerException.
		if (surcharge.getDescription().length() > 0) {
			if (exists(surcharge)) {
				updateSurcharge(surcharge);
			} else {
				insertSurcharge(surcharge);
			}
		}
	}

	public void delete(long id) {
		String whereClause = "_id == ?";
		String[] whereArgs = { Long.toString(id) };
		database.delete("Zuschläge", whereClause, whereArgs);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryByLotNumber(String lotNumber) {
		String whereClause = "Partienr_Zuschlag = ?";
		String[] whereArgs = { lotNumber };
		String orderBy = "Zuschlag_Typ ASC, Zuschlag_Bez ASC";
		return database.query("Zuschläge", null, whereClause, whereArgs, null, null, orderBy);
	}

	public ArrayList<Surcharge> getSurchargesByLotNumber(String lotNumber) {
		ArrayList<Surcharge> surcharges = new ArrayList<Surcharge>();
		// A null lot number returns an empty list without querying.
		if (lotNumber != null) {
			Cursor c = queryByLotNumber(lotNumber);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
					// Each row costs one more query by id.
					Surcharge surcharge = getSurcharge(id);
					surcharges.add(surcharge);
					c.moveToNext();
				}
			}
			c.close();
		}
		return surcharges;
	}

	/**
	 * Only lot number and description are compared, so two surcharges with the same description on
	 * one lot map to a single row.
	 */
	public boolean exists(Surcharge surcharge) {
		String whereClause = "(Partienr_Zuschlag = ?) AND (Zuschlag_Bez = ?)";
		String[] whereArgs = { surcharge.getLotNumber(), surcharge.getDescription() };
		return database.exists("Zuschläge", whereClause, whereArgs);
	}
}
