/*
 * Keeps one row per ebook_seq in a local SQLite table, holding a version value and a current page,
 * both encrypted with Encrypt and Conf.ENCKEY before they are written. open must run first, since
 * it sets mDb, which every insert, fetch, update and close uses. open reads the database file
 * under Conf.ROOT_PATH and makes sure the table exists. fetchData returns the columns as stored,
 * so the version and page come back in encrypted form.
 */
package org.teltevik.churchofgod.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class PageDBAdapter
{
	public static final String KEY_ebook_seq = "ebook_seq";
	public static final String KEY_VERSION_VAL = "version_val";
	public static final String KEY_CURRENT_PAGE = "current_page";

	private static final String LOG_TAG = "### PageDBAdapter ###";

	private static final String DATABASE_NAME = "churchofgodDB.db";
	private static final String DATABASE_TABLE = "page";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * ebook_seq is the primary key, so each ebook has at most one row.
	 */
	private static final String DATABASE_CREATE = "create table if not exists page "
			+ "(ebook_seq varchar(50) primary key, "
			+ "version_val varchar(50) not null, "
			+ "current_page varchar(50) not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion)
		{
			Log.w(LOG_TAG, "Upgrading database from page "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");

			// Upgrading drops the table and recreates it empty, so every stored row is lost.
			db.execSQL("DROP TABLE IF EXISTS page");
			onCreate(db);
		}
	}

	public PageDBAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}
	
	// insert
	public long insertTable( String ebook_seq, String version_val, String current_page)
	{
		Encrypt enc = new Encrypt() ;
		
		// getBytes uses the platform default charset.
		String encryptVersionVal = enc.Encrypt(version_val.getBytes(), Conf.ENCKEY);
		String encryptCurrentPage = enc.Encrypt(current_page.getBytes(), Conf.ENCKEY);

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ebook_seq, ebook_seq);
		initialValues.put(KEY_VERSION_VAL, encryptVersionVal);
		initialValues.put(KEY_CURRENT_PAGE, encryptCurrentPage);

		// insert returns the new row id, or -1 when the row fails, for example when a row with
		// this ebook_seq already exists.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	// select
	public Cursor fetchData( String ebook_seq) throws SQLException
	{
		// The key is bound through the ? placeholder rather than joined into the SQL text.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, 
				new String[] { KEY_ebook_seq, KEY_VERSION_VAL, KEY_CURRENT_PAGE },
				KEY_ebook_seq + "=?", new String[] { String.valueOf(ebook_seq) }, null, null, null, null);
		if (mCursor != null)
		{ 
			// On no match the cursor stays empty and moveToFirst returns false, so callers must
			// check the count before they read.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//update
	public boolean updateData ( String ebook_seq, String current_page)
	{
		String encryptCurrentPage = new Encrypt().Encrypt(current_page.getBytes(), Conf.ENCKEY);

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CURRENT_PAGE, encryptCurrentPage);

		// Returns true only when a row already exists for ebook_seq; a missing key gives false and
		// inserts nothing.
		return mDb.update(DATABASE_TABLE, initialValues, KEY_ebook_seq	+ "=?", new String[] { String.valueOf(ebook_seq) }) > 0;
	}
	
	//update
	public boolean updateVersion ( String ebook_seq, String versionVal)
	{
		String encryptVersionVal = new Encrypt().Encrypt(versionVal.getBytes(), Conf.ENCKEY);

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_VERSION_VAL, encryptVersionVal);

		return mDb.update(DATABASE_TABLE, initialValues, KEY_ebook_seq	+ "=?", new String[] { String.valueOf(ebook_seq) }) > 0;
	}

	// open
	public PageDBAdapter open() throws SQLException
	{ 
		mDbHelper = new DatabaseHelper(mCtx);

		// The file is opened by path, so DatabaseHelper's onCreate and onUpgrade do not run here.
		mDb = SQLiteDatabase.openOrCreateDatabase(new File(Conf.ROOT_PATH + DATABASE_NAME), null);

		// Because of "if not exists", running this on every open does nothing when the table is
		// already there.
		mDb.execSQL(DATABASE_CREATE);

		return this;
	}
	
	// close
	public void close()
	{
		// mDb is null until open has been called.
		mDb.close();
	}
}
