/*
 * Serves the SQLite table Holzliste through a ContentProvider under one fixed authority. A
 * UriMatcher tells the table URI from a row URI "Holzliste/<id>". Each method then works on a
 * database from the shared AppDatabase instance set in onCreate. Writes call notifyChange on the
 * URI they handled. Query cursors are registered on their URI, so observers reload after inserts,
 * updates and deletes.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * ContentProvider zum Anbinden einer SQLite-Datenbank
 * 
 */
public class FbgEiDatenProvider extends ContentProvider
{
	private AppDatabase dbHelper;
	
	/**
	 * Base URI of the table. insert appends the new row id to it.
	 */
	public static final Uri contentUri = Uri.parse("content://de.prirarex.fbgeichstaett.fbgeidatenprovider/Holzliste");
	
	// UriMatcher für den vollständigen Zugriff auf die Tabelle Holzliste
	private final static int ALL_ROWS = 1;
	// UriMatcher für den einzelnen Zugriff auf eine Zeile
	private final static int ONE_ROW = 2;
	
	/**
	 * "#" matches only a numeric segment, so get(1) in the ONE_ROW branches is always the row id.
	 * URIs matching neither pattern give NO_MATCH.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("de.prirarex.fbgeichstaett.fbgeidatenprovider",
				"Holzliste", 
				ALL_ROWS);
		
		uriMatcher.addURI("de.prirarex.fbgeichstaett.fbgeidatenprovider",
			        "Holzliste/#", 
			        ONE_ROW);
		
	}
	
	
	/**
	 * Only row URIs are accepted. The table URI and any unknown URI throw
	 * IllegalArgumentException, so whole-table deletes are not possible here.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		switch (uriMatcher.match(uri))
		{
			case ONE_ROW:
				
				String rowID = uri.getPathSegments().get(1);
				
				// The row id is combined with any caller selection. ".../Holzliste/5" with
				// selection "art = ?" becomes "_id = 5 AND (art = ?)", and selectionArgs bind only
				// the caller's placeholders.
				count = db.delete("Holzliste", 
						"_id = " + rowID + 
						(!TextUtils.isEmpty(selection) ? " AND (" + 
		                    selection + ')' : ""), 
		            selectionArgs);
				
				break;

			default 		: 
				
				throw new IllegalArgumentException(
						"Unknown Uri: " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case ALL_ROWS:
				return "vnd.android.cursor.dir/vnd.de.prirarex.fbgeichstaett.fbgeidatenprovider/Holzliste";
			
			case ONE_ROW:
				return "vnd.android.cursor.item/vnd.de.prirarex.fbgeichstaett.fbgeidatenprovider/Holzliste";
			
			default 		: 
				throw new IllegalArgumentException(
					"Unterstütze diesen Uri nicht: " + uri);
		}
		
		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
		 // SQLiteDatabase.insert returns -1 on failure. Only a positive id counts as success, and
		 // everything else ends in the SQLException below.
		 long rowID = db.insert("Holzliste", "", values);

		 if (rowID > 0)
		 {
		    // A row id of 42 yields ".../Holzliste/42". Observers are notified on that row URI,
		    // not on the table URI.
		    Uri insertedUri = ContentUris.withAppendedId(contentUri, rowID);
		    
		    getContext().getContentResolver().notifyChange(insertedUri, null);
		    
		    return insertedUri;
		 }

		 throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		
		 // Uses the shared AppDatabase instance; returning true marks the provider as loaded.
		 dbHelper = AppDatabase.getInstance(context);
		 return true;
	}

	/**
	 * A row URI narrows the query with "_id = <id>" through appendWhere. This is ANDed with any
	 * caller selection, and the rows are returned in _id order unless a sort order is given.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("Holzliste");
		
		if (uriMatcher.match(uri) == ONE_ROW)
		{	
		      sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
		}
		
		// A null or empty sort order falls back to ascending _id, so results have a stable order.
		if (sortOrder==null || sortOrder.isEmpty()) sortOrder="_id";
		
		 Cursor c = sqlBuilder.query(
		      db, 
		      projection, 
		      selection, 
		      selectionArgs, 
		      null, 
		      null, 
		      sortOrder);
		 
		  // Registrieren, um Änderungen im content zu erhalten!
		 c.setNotificationUri(getContext().getContentResolver(), uri);
		 return c;
	}

	/**
	 * The table URI updates every row the selection matches. A null selection updates all rows. A
	 * row URI adds the _id condition exactly as delete does. The returned count is the number of
	 * rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		
		switch (uriMatcher.match(uri)){
			
			case ALL_ROWS:
		    
					count = db.update("Holzliste", 
							values,
							selection, 
							selectionArgs);
					
					break;

			case ONE_ROW:
			        
					String rowID =  uri.getPathSegments().get(1);
					
					count = db.update(
							"Holzliste",
							values, 
							"_id = " + rowID + 
							(!TextUtils.isEmpty(selection) ? " AND (" + 
			                    selection + ')' : ""), 
			            selectionArgs);
			        
					break;
			default	: 
				
				throw new IllegalArgumentException(
						"Unknown Uri: " + uri);
			
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
	    return count;
	}

}
