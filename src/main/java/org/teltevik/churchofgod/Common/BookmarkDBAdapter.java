/*
 * Keeps one row per bookmarked page, keyed by ebook and page number, in a SQLite file under
 * Conf.ROOT_PATH. Callers must call open before any other method and close when done, because
 * every query runs on the single handle that open stores in mDb.
 */
package org.teltevik.churchofgod.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 북마크 테이블 (PageDBAdapter, VersionDBAdapter 와 같은 DB 파일)
 */
public class BookmarkDBAdapter {

	public static final String KEY_PAGE_SEQ = "page_seq";
	public static final String KEY_EBOOK_SEQ = "ebook_seq";

	private static final String DATABASE_NAME = "churchofgodDB.db";
	private static final String DATABASE_TABLE = "bookmark";

	private static final String DATABASE_CREATE = "create table if not exists bookmark "
			+ "(ebook_seq varchar(50) not null, "
			+ "page_seq integer not null, "
			+ "primary key (ebook_seq, page_seq));";

	private SQLiteDatabase mDb;
	private final Context mCtx;

	public BookmarkDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	public BookmarkDBAdapter open() throws SQLException {
		mDb = SQLiteDatabase.openOrCreateDatabase(new File(Conf.ROOT_PATH + DATABASE_NAME), null);
		// Runs on every open, and "if not exists" makes it do nothing once the table is there, so
		// a fresh or wiped database file still works.
		mDb.execSQL(DATABASE_CREATE);
		return this;
	}

	public void close() {
		mDb.close();
	}

	// 같은 페이지가 이미 있으면 -1
	public long insertTable(String ebook_seq, int page_seq) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EBOOK_SEQ, ebook_seq);
		initialValues.put(KEY_PAGE_SEQ, page_seq);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	// 이북의 북마크 전체 (컬럼 0 : 페이지)
	public Cursor fetchALLData(String ebook_seq) throws SQLException {
		// Rows come back in ascending page order. The caller owns the cursor and must close it.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_PAGE_SEQ, KEY_EBOOK_SEQ },
				KEY_EBOOK_SEQ + "=?", new String[] { ebook_seq }, null, null, KEY_PAGE_SEQ);
	}

	// 이북의 한 페이지 북마크 (컬럼 0 : 페이지)
	public Cursor fetchData(String ebook_seq, int page_seq) throws SQLException {
		// The primary key on (ebook_seq, page_seq) means this cursor holds at most one row, so a
		// count of zero or one tells whether the page is bookmarked.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_PAGE_SEQ, KEY_EBOOK_SEQ },
				KEY_EBOOK_SEQ + "=? and " + KEY_PAGE_SEQ + "=?",
				new String[] { ebook_seq, String.valueOf(page_seq) }, null, null, null);
	}

	public boolean deleteData(String ebook_seq, int page_seq) {
		// Returns false when no matching row existed. For example, deleting the same page twice
		// gives true and then false.
		return mDb.delete(DATABASE_TABLE, KEY_EBOOK_SEQ + "=? and " + KEY_PAGE_SEQ + "=?",
				new String[] { ebook_seq, String.valueOf(page_seq) }) > 0;
	}
}
