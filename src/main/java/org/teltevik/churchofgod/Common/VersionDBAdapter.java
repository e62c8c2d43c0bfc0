/*
 * Stores named version strings in one SQLite table inside a database file under Conf.ROOT_PATH,
 * encrypting each value with Encrypt and Conf.ENCKEY before it is written. A caller builds the
 * adapter, calls open() to open or create the file and the table, then uses the insert, update,
 * fetch and delete methods, and finally close(). Values read back through the cursors come back as
 * stored, still encrypted.
 */
package org.teltevik.churchofgod.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class VersionDBAdapter {

    public static final String KEY_VERSION_NAME = "version_name";	
    public static final String KEY_VERSION_VAL = "version_val";
    private static final String DATABASE_TABLE = "version";
    
    /**
     * The if-not-exists clause lets open() run this on every call, and making version_name the
     * primary key allows one row per name.
     */
    private static final String DATABASE_CREATE =
	"create table if not exists version (version_name varchar(20) primary key, " +
	"version_val varchar(50) not null);";

    private static final String DATABASE_NAME = "churchofgodDB.db";
    private static final String LOG_TAG = "### VersionDBAdapter ###";
    

    /**
     * Assigned only in open(), and every other method dereferences it, so open() must run first.
     */
    private SQLiteDatabase mDb;
    private final Context mCtx;
    
    public VersionDBAdapter(Context ctx){
	mCtx = ctx;
    }
    
    /**
     * Insert a version, storing its value encrypted.
     * @param version_name
     * @param version_val
     * @return row id or -1 if failed
     */
    public long insertTable(String version_name, String version_val){
        // getBytes() uses the platform default charset, and a null version_val throws here before
        // anything is written.
        String encryptVal = new Encrypt().Encrypt(version_val.getBytes(), Conf.ENCKEY);
	
	ContentValues initialValues = new ContentValues();
	initialValues.put(KEY_VERSION_NAME, version_name);
	initialValues.put(KEY_VERSION_VAL, encryptVal);
	// SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected, for example
	// when version_name already exists.
	return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Delete the version .
     * @param version_name
     * @return true or false if successful
     */
    public boolean deleteVersion(String version_name){
	// Because version_name is the primary key, at most one row matches, so true means that single
	// row was removed.
	return mDb.delete(DATABASE_TABLE, KEY_VERSION_NAME + "=?", new String[] {version_name}) > 0;
    }
    
    /**
     * Return a Cursor over all rows of the version table.
     * 
     * @return Cursor over all rows
     */
    public Cursor fetchAllTable(){
	return mDb.query(DATABASE_TABLE, new String[] {KEY_VERSION_NAME, KEY_VERSION_VAL}, null, null, null, null, null);
    }
    
    /**
     * Return a Cursor positioned at the version .
     * @param version_name
     * @return Cursor positioned to matching row, if found
     * @throws SQLException if table could not be found/retrieved
     */
    public Cursor fetchTable(String version_name) throws SQLException {
	final Cursor c = mDb.query(true, DATABASE_TABLE, new String[] {KEY_VERSION_NAME, KEY_VERSION_VAL}, 
	    KEY_VERSION_NAME + "=?", new String[] {version_name}, null, null, null, null);
	if(c != null){
	    // With no matching row the cursor is empty and the false result of moveToFirst is ignored,
	    // so callers must check the count before reading columns.
	    c.moveToFirst();
	}
	return c;
    }
    
    /**
     * Update the version, storing its value encrypted.
     * @param version_name 
     * @param version_val
     * @return true or false if successful
     */
    public boolean updateTable(String version_name, String version_val){
        String encryptVal = new Encrypt().Encrypt(version_val.getBytes(), Conf.ENCKEY);
	ContentValues args = new ContentValues();
	args.put(KEY_VERSION_VAL, encryptVal);

	// Only the value column changes, and the result is false when no row has that name, since
	// update never inserts.
	return mDb.update(DATABASE_TABLE, args, KEY_VERSION_NAME + "=?", new String[] {version_name}) > 0;
    }
    
    /**
     * Open the database, creating it if needed, and create the version
     * table if it does not exist.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public VersionDBAdapter open() throws SQLException {
	// The path joins ROOT_PATH and the file name with no separator added.
	mDb = SQLiteDatabase.openOrCreateDatabase(new File(Conf.ROOT_PATH + DATABASE_NAME), null);
	mDb.execSQL(DATABASE_CREATE);
	return this;
    }

    public void close() {
	mDb.close();
    }

}
