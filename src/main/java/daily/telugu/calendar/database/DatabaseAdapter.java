/*
 * Opens the app's own db_appforever database through a nested SQLiteOpenHelper at schema version 4
 * and runs raw SQL on it. Call open() or getWritableDatabase() before storeQueriesDB, because both
 * set the mDb handle it uses. close() releases the helper made by the latest of those calls. The
 * helper creates all its tables on first open, and on a version rise it drops them and builds them
 * again empty.
 */
package daily.telugu.calendar.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Random;

public class DatabaseAdapter {

	/**
	 * Static, so constructing any adapter replaces the context for every instance, and open() uses
	 * whichever context was set last.
	 */
	private static Context mCtx = null;
	private static Random l_obj_effect_random = new Random();
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public DatabaseAdapter(Context ctx ){
		mCtx = ctx;
	}
	
	public DatabaseAdapter open() throws SQLException {
		// Creates the file and runs onCreate or onUpgrade when needed. Throws SQLiteException if
		// the database cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx );
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Works like open() but returns the handle. HinduDatabaseAdapter uses it as its fallback
	 * database.
	 */
	public SQLiteDatabase getWritableDatabase() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx );
		mDb = mDbHelper.getWritableDatabase();
		return this.mDb;
	}
	
	public void close() {
		// Needs open() or getWritableDatabase() first, because mDbHelper stays null until then.
		mDbHelper.close();
	}
	
	public void storeQueriesDB(String query_text) {
				
			// Runs a single statement and returns nothing. A bad statement throws SQLException
			// back to the caller.
			mDb.execSQL(query_text);
		
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// On a device holding a lower version, the next open runs onUpgrade.
			super(context, "db_appforever", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
	
			db.execSQL("create table tbl_sms_reminder (_id integer primary key autoincrement, to_list text not null, title text not null, body text not null , reminder_date_time text not null ,reminder_date text not null ,reminder_time text not null ,sound text not null ,created_date_time text not null ,type text not null ,userid text not null ,bdkey text not null,deviceid text not null,snooze text not null,status text not null,tab text not null);");
			db.execSQL("create table tbl_birthday (_id integer primary key autoincrement, _birthdate text not null, name text not null , email text not null ,friends_contact text not null ,friends_id text not null,status text not null,display_date text not null,image text not null);");
			db.execSQL("create table timer (tim_id integer primary key autoincrement, module_name text not null, _name text not null ,_day integer not null ,_month integer not null,_year integer not null,_hour integer not null,_minuite integer not null,pending_id integer not null,_extra text not null,_id integer not null,deviceid text not null,userid text not null);");
			db.execSQL("create table survey (survey_id integer primary key autoincrement, survey_serial_id text not null, survey_name text not null, survey_version text not null ,installation_id text not null ,question_id text not null,question_desc text not null,isdependent text not null,answer_size text not null,answer_type text not null,option1 text not null,option2 text not null,option3 text not null,option4 text not null,answer text not null,deviceid text not null,userid text not null);");
			db.execSQL("create table tbl_quote (quote_id integer primary key autoincrement, quote_text text not null);");
			// Has no key, so one reminder can be recorded for many dates, or twice for the same
			// date.
			db.execSQL("create table tbl_reminders_sent (reminder_id integer not null, sent_date date not null);");
			// _id is an integer primary key without autoincrement, so a supplied _id is kept and a
			// missing one gets the next rowid.
			db.execSQL("CREATE TABLE Auspicious(_id integer primary key, AuspiciousDate text not null, Year integer not null, Month integer not null, AuspiciousType text not null, AuspiciousCode text not null, Deleted integer not null);");
			db.execSQL("CREATE TABLE Festive(_id integer primary key, calDate text not null, year text not null, month text null, type text not null, code text not null, festive text not null, holiday text null, deleted text not null);");
			db.execSQL("CREATE TABLE TamizNatkal(_id integer primary key autoincrement, calDate text not null, tamizMonth text not null, chandraMasam text null, tamizDay text not null, tithi text null, tithiTime text null, tithi2 text not null, tithi2Time text null, paksha text null," +
					"nakshatra text null, nakshatraTime text null, nakshatra2 text null, nakshatra2Time text null, karna text null," +
					"yoga text null, chandra text null);");
			// expense_id has no key or uniqueness constraint, so repeated ids are accepted.
			db.execSQL("create table expense (expense_id integer , created_date text not null, _amount integer not null , payment_mode text not null ,_category text not null ,_note text not null,expense_date text not null,paid_to text not null,_day text not null,_month text not null,_year text not null,deviceid text not null,userid text not null);");
			try {
				// Wrapped so that a failure to build the index does not undo the tables already
				// created.
				db.execSQL("CREATE INDEX bd_dob_index ON tbl_birthday (_birthdate)");
			} catch (Throwable ignored) { }

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every table and recreates it, so stored reminders, birthdays and expenses are
			// lost on upgrade. Errors are swallowed, which leaves whatever state had been reached.
			try {
				db.execSQL("DROP TABLE IF EXISTS tbl_sms_reminder");
				db.execSQL("DROP TABLE IF EXISTS tbl_birthday");
				db.execSQL("DROP TABLE IF EXISTS timer");
				db.execSQL("DROP TABLE IF EXISTS survey");
				db.execSQL("DROP TABLE IF EXISTS tbl_quote");
				db.execSQL("DROP TABLE IF EXISTS tbl_reminders_sent");
				db.execSQL("DROP TABLE IF EXISTS Auspicious");
				db.execSQL("DROP TABLE IF EXISTS Festive");
				db.execSQL("DROP TABLE IF EXISTS TamizNatkal");
				db.execSQL("DROP TABLE IF EXISTS expense");
				onCreate(db);
			}catch (Exception ignored) { }
		}
	}
}
