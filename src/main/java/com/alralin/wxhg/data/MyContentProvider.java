package com.alralin.wxhg.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the tables of SQLOpen. The table is the URI's last path segment (see ValuesData); the
 * caller's selection and arguments go to SQLiteDatabase unchanged.
 */
public class MyContentProvider extends ContentProvider {
	
	private SQLOpen sqlOpen;

	@Override
	public boolean onCreate() {
		sqlOpen = new SQLOpen(getContext());
		// The helper opens the database on the first query or write, not here.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = sqlOpen.getReadableDatabase();
		// A table name cannot be bound as an argument, so the last path segment is used as it
		// stands. An unknown table makes SQLiteDatabase throw SQLiteException.
		return db.query(uri.getLastPathSegment(), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Returns the uri of the new row, or null when the insert failed.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = sqlOpen.getWritableDatabase();
		// SQLiteDatabase.insert reports a failure as -1 instead of throwing.
		long id = db.insert(uri.getLastPathSegment(), null, values);
		if (id == -1) {
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = sqlOpen.getWritableDatabase();
		// A null selection deletes every row. The number of deleted rows is returned.
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = sqlOpen.getWritableDatabase();
		return db.update(uri.getLastPathSegment(), values, selection,
				selectionArgs);
	}

}
