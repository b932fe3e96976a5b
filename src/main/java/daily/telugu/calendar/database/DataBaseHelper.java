/*
 * Keeps the prebuilt db_telugu SQLite file in the app's databases folder. On first run it is
 * copied from the asset db_telugu.sqlite, it is replaced when HINDU_CAL_READY is not "yes", and a
 * downloaded file can be installed through the second constructor. Both constructors set WAITING
 * to "yes" before a copy, and every copy path ends by starting the FindMax task. FindMax reads MAX
 * and MIN of cdate through HinduDatabaseAdapter and stores the month and year range in
 * MyApplication and preferences. It then marks the data ready and broadcasts, and if no cursor
 * comes back it starts a server download instead.
 */
package daily.telugu.calendar.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;
import daily.telugu.calendar.utility.NetworkAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{

    /**
     * Static, so every instance shares it. It is rebuilt from the context's dataDir before each
     * use.
     */
    private static String DB_PATH = "";

    private static String DB_NAME = "db_telugu";

    private static String DB_FILE = "db_telugu.sqlite";

    /**
     * Opened only by opendatabase, not by SQLiteOpenHelper's getters, so close() shuts it
     * separately from the helper's own handle.
     */
    public SQLiteDatabase myDataBase;

    private Context mycontext;

    Constants constants;
    /**
     * Full path of the database file, set by checkdatabase. Both copydatabase and the download
     * constructor write to this path.
     */
    String myPath = "";
    AppSharedPreference preference;

    public DataBaseHelper(Context context) throws IOException {
        super(context, DB_NAME, null, 1);
        try {
            mycontext = context;
            constants = new Constants(mycontext);
            preference = new AppSharedPreference(mycontext);
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            boolean dbexist = checkdatabase();
            if (dbexist) {
                // If the file exists but the calendar was never marked ready, it is opened,
                // deleted and copied again from assets. Otherwise the existing file is just
                // opened.
                if(!MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")) {
                    opendatabase();
                    DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
                    myPath = DB_PATH + DB_NAME;
                    File dbfile = new File(myPath);
                    // deleteDatabase also removes the journal and other side files. The fresh copy
                    // runs only when it reports success, so if the delete fails, the old file
                    // stays open in myDataBase.
                    boolean deleted_DB = SQLiteDatabase.deleteDatabase(dbfile);
                    if (deleted_DB) {
                        MyApplication.WAITING = "yes";
                        preference.strictPutString("WAITING", "");
                        createdatabase();
                    }
                }else{
                    opendatabase();
                }
            } else {
                MyApplication.WAITING = "yes";
                preference.strictPutString("WAITING", "");
                createdatabase();
            }
        }
        catch(Exception e)
        {
            // Reached if any step above throws, for example while building Constants or the
            // preference. It retries without the ready check: open the file if it exists, else
            // copy it.
            mycontext = context;
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            boolean dbexist = checkdatabase();
            if (dbexist) {
                opendatabase();
            } else {
                MyApplication.WAITING = "yes";
                preference.strictPutString("WAITING", "");
                createdatabase();
            }
        }
    }

    /**
     * Deletes any current db_telugu and streams downloaded_db into myPath in 1 KB chunks, then
     * starts FindMax to read the new date range again. On any failure it still starts FindMax,
     * then rethrows the error wrapped in IOException.
     */
    public DataBaseHelper(Context context, File downloaded_db) throws IOException {
        super(context, DB_NAME, null, 1);
        try {
            mycontext = context;
            constants = new Constants(mycontext);
            preference = new AppSharedPreference(mycontext);
            MyApplication.WAITING = "yes";
            preference.strictPutString("WAITING", "");
            boolean dbexist = checkdatabase();
            if (dbexist) {
                opendatabase();
                DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
                myPath = DB_PATH + DB_NAME;
                File dbfile = new File(myPath);
                SQLiteDatabase.deleteDatabase(dbfile);
            }
            InputStream myinput = new FileInputStream(downloaded_db);
            OutputStream myoutput = new FileOutputStream(myPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();

            FindMax run = new FindMax();
            run.execute("start");
        }
        catch (Exception e)
        {
            // The old file may be gone already: FindMax then finds no calendar and downloads one.
            new FindMax().execute("start");
            throw new IOException(e);
        }
    }

    /**
     * Copies only when no file exists. getReadableDatabase first lets SQLiteOpenHelper create the
     * folder and an empty db_telugu, which copydatabase then overwrites. Copy errors can be
     * ignored here because copydatabase starts FindMax on success and on failure.
     */
    public void createdatabase() throws IOException {
        boolean dbexist = checkdatabase();
        if (dbexist) {

        } else {
            this.getReadableDatabase();
            try {
                copydatabase();
            } catch (IOException e) {

            }
        }

    }
    /**
     * Tests only that the file exists, not that it is a valid database. As a side effect it
     * refreshes DB_PATH and myPath, which the copy methods rely on.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try {
            DB_PATH = mycontext.getApplicationInfo().dataDir + "/databases/";
            myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {

        }
        return checkdb;
    }

    private void copydatabase() throws IOException {
        try {
            InputStream myinput = mycontext.getAssets().open(DB_FILE);
            String outfilename = DB_PATH + DB_NAME;
            OutputStream myoutput = new FileOutputStream(myPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; every positive count is
            // written out unchanged.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();
            FindMax run = new FindMax();
            run.execute("start");
        }
        catch (Exception e)
        {
            // FindMax then finds no calendar and downloads one.
            new FindMax().execute("start");
        }
    }

    public void opendatabase() throws SQLException {
        String mypath = DB_PATH + DB_NAME;
        // NO_LOCALIZED_COLLATORS skips setting up the locale collator, so the file does not need
        // an android_metadata table. Without OPEN_CREATE, a missing file throws instead of being
        // created.
        myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Empty because the schema comes inside the copied file; the version stays 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Opens the copied file, reads its date range, then either publishes readiness or falls back
     * to downloading. Its fields are built from the outer mycontext when the task object is
     * created.
     */
    class FindMax extends AsyncTask<String, String, String> {
        private HinduDatabaseAdapter f_dbhelper = new HinduDatabaseAdapter(mycontext);
        AppSharedPreference pref = new AppSharedPreference(mycontext);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String[] args) {
            Cursor my_cursor = null;
            try {

                if (f_dbhelper != null) {
                    f_dbhelper.open();

                    my_cursor = f_dbhelper.getMaxDate();
                    if (my_cursor != null) {
                        my_cursor.moveToFirst();
                        // Column 0 is MAX(cdate) and column 1 is MIN(cdate). An empty table still
                        // returns one row holding nulls, which the regex checks skip.
                        String max_date = my_cursor.getString(0);

                        if(null!=max_date&&max_date.matches("\\d+-\\d+-\\d+"))
                        {
                            String[] max_date_array = max_date.split("-");
                            // Dates are read as day-month-year. For a string "a-b-c", the month is
                            // b minus 1, so 03 gives 2 (zero-based), and the year is c.
                            MyApplication.MAX_MONTH = Integer.parseInt(max_date_array[1]) - 1;
                            pref.strictPutInt("MAX_MONTH", MyApplication.MAX_MONTH);

                            MyApplication.MAX_YEAR = Integer.parseInt(max_date_array[2]);
                            pref.strictPutInt("MAX_YEAR", MyApplication.MAX_YEAR);
                        }
                        String min_date = my_cursor.getString(1);
                        if(null!=min_date&&min_date.matches("\\d+-\\d+-\\d+"))
                        {
                            String[] min_date_array = min_date.split("-");
                            MyApplication.MIN_MONTH = Integer.parseInt(min_date_array[1]) - 1;
                            pref.strictPutInt("MIN_MONTH", MyApplication.MIN_MONTH);
                            MyApplication.MIN_YEAR = Integer.parseInt(min_date_array[2]);
                            pref.strictPutInt("MIN_YEAR", MyApplication.MIN_YEAR);
                        }

                        // The ready flags and broadcasts run whenever the cursor is not null, even
                        // if both date strings were empty or not in dd-mm-yyyy form.
                        MyApplication.WAITING = "no";
                        preference.strictPutString("WAITING", MyApplication.WAITING);
                        MyApplication.HINDU_CAL_READY = "yes";
                        preference.strictPutString("HINDU_CAL_READY", "yes");
                        MyApplication.HINDU_DB_READY = "yes";
                        preference.strictPutString("HINDU_DB_READY", "yes");
                        Intent localIntent =new Intent("DB_COMPIED_SUCCESSFULLY");
                        LocalBroadcastManager.getInstance(mycontext).sendBroadcast(localIntent);
                        Intent localIntent1 = new Intent("HINDU_PROGRESS_RESPONSE");
                        LocalBroadcastManager.getInstance(mycontext).sendBroadcast(localIntent1);
                    }
                    else {
                        // A null cursor means the query threw, for example because the file has no
                        // calendar table. On the first attempt the calendar is downloaded from the
                        // server, but only when the network is up. Later attempts call
                        // downloadSQLDB and broadcast HINDU_PROGRESS_RESPONSE.
                        MyApplication.COPY_FAILED = "yes";
                        preference.strictPutString("COPY_FAILED",MyApplication.COPY_FAILED);
                        MyApplication.FIRST_TIME_LOADED = "";
                        preference.strictPutString("first_time_loaded",MyApplication.FIRST_TIME_LOADED);
                        if(!MyApplication.DOWNLOAD_SERVER_ATTEMPT.equalsIgnoreCase("yes")) {
                            System.out.println("downloadCalendarFromServer first attempt");
                            if(NetworkAvailability.checkStatus(mycontext)) {
                                constants.downloadCalendarFromServer(mycontext);
                            }
                        }else{
                            constants.downloadSQLDB();
                            Intent localIntent =new Intent("HINDU_PROGRESS_RESPONSE");
                            LocalBroadcastManager.getInstance(mycontext).sendBroadcast(localIntent);
                        }
                    }
                }
                f_dbhelper.close();
                my_cursor.close();
            } catch (Exception ignored) {

            }

            // Exceptions in the body are swallowed, so callers learn the result only from the
            // flags, preferences and broadcasts.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
