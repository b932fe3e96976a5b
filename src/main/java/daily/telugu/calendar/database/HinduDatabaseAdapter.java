/*
 * Reads and writes the db_telugu calendar database that DataBaseHelper copies into place. Its
 * helper has empty onCreate and onUpgrade, so the file is used exactly as found. If opening fails,
 * it reports the exception to analytics, falls back to DatabaseAdapter's database and calls
 * HinduCalendarStore.loadQueryFile. The query methods catch their own errors and return null or do
 * nothing instead of throwing.
 */
package daily.telugu.calendar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.helper.hindu.HinduCalendarStore;

public class HinduDatabaseAdapter {

	private static Context mCtx = null;
	private DatabaseAdapter databaseAdapter;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public HinduDatabaseAdapter(Context ctx) {
		mCtx = ctx;
	}

	public HinduDatabaseAdapter open() throws SQLException {
		try{
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		}catch (Exception e){
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(e)
					, false);
			databaseAdapter = new DatabaseAdapter(mCtx);
			mDb = databaseAdapter.getWritableDatabase();
			HinduCalendarStore.loadQueryFile(mCtx);
		}
		return this;
	}

	public void close() {
		// Needs open() first. open() sets mDbHelper before any fallback runs.
		mDbHelper.close();
		if (databaseAdapter != null) {
			databaseAdapter.close();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// On a file whose stored version is lower, this version makes SQLiteOpenHelper call
			// the empty onUpgrade and record 4, leaving the tables as they are.
			super(context, "db_telugu", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public Cursor getResultFromSelect(String strQry) {
		Cursor rCursor = null;
		try {
			rCursor = mDb.rawQuery(strQry, null);
			if (rCursor != null) {
				// The cursor is left on its first row, so callers can read columns at once. An
				// empty result still returns a cursor whose moveToFirst was false.
				rCursor.moveToFirst();
			}
		} catch (Exception ignored) {

		}
		return rCursor;
	}


	public Cursor getMaxDate() {
		Cursor mCursor = null;
		try {
			// Returns one row even when the table is empty, and returns null only when the query
			// throws.
			mCursor = mDb.rawQuery("SELECT MAX(cdate), MIN(cdate) FROM calendar", null);
		}catch (Exception e){

		}

		return mCursor;
	}

	public void storeCalendarDB(String sql_text) {

		try {
			mDb.execSQL(sql_text);
		}catch (Exception e)
		{

		}

	}
}
