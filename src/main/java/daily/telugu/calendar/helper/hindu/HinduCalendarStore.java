/*
 * Loads the bundled SQL script from the app's assets and runs it line by line against the local
 * database, then records readiness flags. loadQueryFile must run first because it fills the static
 * context and preference fields that readFile and parseFileDB read. The import is skipped when
 * HINDU_CAL_READY is already "yes", but the flags are still written, both in MyApplication and in
 * shared preferences.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.Context;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.database.DatabaseAdapter;
import daily.telugu.calendar.utility.AppSharedPreference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class HinduCalendarStore {

	/**
	 * Shared by the static helpers; it stays null until loadQueryFile assigns it.
	 */
	private static Context context = null; 

	private static AppSharedPreference preference; 

	public static void loadQueryFile( Context cntxt ){
		try{
			context = cntxt;
			preference = new AppSharedPreference(context);
			String filename = "telugu_calendar_db.sql";
			String locale_lang = preference.getString("lang");
			if(locale_lang == null || locale_lang.equals(""))
				locale_lang = MyApplication.APP_LANG;

			InputStream in_file = readFile( (byte)0, filename );
			parseFileDB( in_file );
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private static InputStream readFile( byte location, String path){
		InputStream in_file = null;
		// Location 0 opens the path from assets; any other value returns null, and parseFileDB
		// then does nothing.
		switch(location){
		case 0:
			//Read from assets
			try{
				in_file = context.getAssets().open(path);
			}catch(IOException ex){
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
		return in_file;
	}

	private static void parseFileDB( InputStream in_file ) {
		Scanner configScanner = null;
		if( in_file != null ){
			try {
				int l_index = 0;
				configScanner = new Scanner( in_file );

				// Guards against replaying the script once the calendar is marked ready.
				if(!MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")){
				while (configScanner.hasNextLine()) {
					l_index++;
					try {
						String line = configScanner.nextLine();
						line = line.trim();

						if (!"".equals(line)){
							// Each non-blank line gets its own adapter, opened and closed around
							// one statement. A failing line is caught per line, so the remaining
							// lines still run.
							DatabaseAdapter db = new DatabaseAdapter(context);
							db.open();
							try {
								db.storeQueriesDB( line );
							} finally {
								db.close();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				}
				// The ready flags are set even if some lines failed, so a partly applied script is
				// not retried.
				MyApplication.WAITING = "no";
				preference.strictPutString("WAITING", MyApplication.WAITING);
				MyApplication.HINDU_CAL_READY = "yes";
				preference.strictPutString("HINDU_CAL_READY", "yes");
				MyApplication.HINDU_DB_READY = "yes"; 
				preference.strictPutString("HINDU_DB_READY", "yes");
				if (configScanner != null)
					configScanner.close();
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}

}
