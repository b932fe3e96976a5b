/*
 * Shows one day's panchang details from a single tilde-separated record. onCreate binds the views.
 * onResume calls updateUI every time, which takes the record and its dates from intent extras or,
 * when the "daypanchang" extra is empty, from static MyApplication fields. updateUI splits the
 * record into positional fields, fills text rows, hides rows whose fields are empty, and picks
 * images from code values. Every lifecycle step catches Throwable and reports it through
 * EasyTracker with userTrackInfo instead of letting the activity crash.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;

import daily.telugu.calendar.AppGlobalProp;
import daily.telugu.calendar.CustomTextView;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;


public class HinduDayPachangActivity1 extends Activity {

    /**
     * Static and public, assigned in onCreate and used again in onDestroy to persist
     * SHOW_REMINDER.
     */
    public static AppSharedPreference preference;
    String daypanchang, engDate, tamDate, festival, dayauspicious;
    TableRow tableRow6, tableRow7, tableRow3a, tableRow13, tableRow13a, tableRow13b;
    LinearLayout gowri_layer;
    TextView txt_content_1, txt_content_2, txt_content_2a, txt_content_3, txt_content_3a, txt_content_4, txt_content_5,
            txt_content_6, txt_content_7, txt_content_8, txt_content_9, txt_content_00, txt_content, txt_content_1300, txt_content_1301;
    Constants constants;
    CustomTextView txt_eng_date, txt_tam_date, txt_festival;
    View tamilFestivalView;
    String thithi = "", reminderName_day = "", reminderName_nak = "";
    ImageView img_thithi, img_karthigai, img_naal, img_pirai, img_muhurtham;
    /**
     * Stays empty until the end of onCreate, so errors thrown earlier in onCreate are reported
     * without the user details.
     */
    private String userTrackInfo = "";
    /**
     * An instance field that updateUI only ever sets to false, so once hidden by code 100 or 101
     * the thithi image stays hidden on later resumes of this activity.
     */
    public boolean view_thithi = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Strict mode is enabled before super.onCreate, and only on API level 9 or above.
            MyStrictMode l_strict = new MyStrictMode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                l_strict.enableStrictMode();
            }

            super.onCreate(savedInstanceState);
            // When the default crash handler is the analytics ExceptionReporter, its parser is
            // replaced so crash descriptions are built by AnalyticsExceptionParser.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (uncaughtExceptionHandler instanceof ExceptionReporter){
                ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
                exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
            }
            setContentView(R.layout.hindu_day_panchang_activity);
            l_strict.trackVisitedPages(getClass().getSimpleName());
            preference = new AppSharedPreference(this);
            constants = new Constants(this);

            txt_content_1 = (TextView) findViewById(R.id.txt_content_1);
            txt_content_2 = (TextView) findViewById(R.id.txt_content_2);
            txt_content_2a = (TextView) findViewById(R.id.txt_content_2a);
            txt_content_3 = (TextView) findViewById(R.id.txt_content_3);
            txt_content_3a = (TextView) findViewById(R.id.txt_content_3a);
            txt_content_4 = (TextView) findViewById(R.id.txt_content_4);
            txt_content_5 = (TextView) findViewById(R.id.txt_content_5);
            txt_content_6 = (TextView) findViewById(R.id.txt_content_6);
            tableRow6 = (TableRow) findViewById(R.id.tableRow6);
            txt_content_7 = (TextView) findViewById(R.id.txt_content_7);
            txt_content_8 = (TextView) findViewById(R.id.txt_content_8);
            txt_content_9 = (TextView) findViewById(R.id.txt_content_9);
            txt_eng_date = (CustomTextView) findViewById(R.id.txt_eng_date);
            txt_tam_date = (CustomTextView) findViewById(R.id.txt_tam_date);
            txt_festival = (CustomTextView) findViewById(R.id.txt_festival);
            tableRow3a = (TableRow) findViewById(R.id.tableRow3a);
            tableRow7 = (TableRow) findViewById(R.id.tableRow7);
            tamilFestivalView = findViewById(R.id.tamilFestivalView);
            gowri_layer = (LinearLayout) findViewById(R.id.gowri_layer);

            tableRow13 = (TableRow) findViewById(R.id.tableRow13);
            tableRow13a = (TableRow) findViewById(R.id.tableRow13a);
            txt_content_00 = (TextView) findViewById(R.id.txt_content_00);
            txt_content = (TextView) findViewById(R.id.txt_content);
            txt_content_1300 = (TextView) findViewById(R.id.txt_content_1300);
            txt_content_1301 = (TextView) findViewById(R.id.txt_content_1301);
            tableRow13b = (TableRow) findViewById(R.id.tableRow13b);

            img_pirai = (ImageView) findViewById(R.id.img_pirai);
            img_naal = (ImageView) findViewById(R.id.img_naal);
            img_thithi = (ImageView) findViewById(R.id.img_thithi);
            img_karthigai = (ImageView) findViewById(R.id.img_karthigai);
            img_muhurtham = (ImageView) findViewById(R.id.img_muhurtham);

            userTrackInfo = Constants.userTrackDetails();
	}catch(Throwable t){
		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
	}
}

    public void finishThis(View v){
        try {
            // Raises the shared BACK_PRESSED flag before finishing, just as onBackPressed does.
            MyApplication.BACK_PRESSED = true;
            finish();
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            MyApplication.BACK_PRESSED = true;
            // finish() is called before super.onBackPressed(), and both end the activity.
            finish();
            super.onBackPressed();
        }catch(Exception e){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription("" + userTrackInfo, e), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the reminder marker both in memory and in persisted preferences when the
            // screen is destroyed.
            MyApplication.SHOW_REMINDER = "";
            preference.strictPutString("SHOW_REMINDER", MyApplication.SHOW_REMINDER);
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The analytics screen name is set on each start, so it matches this screen whenever
            // it comes back to the front.
            EasyTracker.screen_name = getResources().getString(R.string.helper_hindu_hinduDayPachangActivity1);
        } catch (Throwable t) {
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EasyTracker.activityStop(this);
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // updateUI runs on every resume and rereads the intent. Rows it hid with GONE earlier
            // are only made visible again where the code sets VISIBLE explicitly.
            updateUI();
            // The event logger is activated here and deactivated in onPause, so each is paired
            // with the matching lifecycle step.
            AppEventsLogger.activateApp( this, AppGlobalProp.App_Id );
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            AppEventsLogger.deactivateApp(this);
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    public void updateUI(){
        try{
            Intent i = getIntent();
            daypanchang = i.getStringExtra("daypanchang");
            // Intent extras win whenever "daypanchang" is non-empty. Otherwise the static
            // MyApplication values are used, and those supply no THITHI or reminder names.
            if (daypanchang != null && ! daypanchang.equalsIgnoreCase("")) {
                engDate = i.getStringExtra("engDate");
                tamDate = i.getStringExtra("tamDate");
                thithi = i.getStringExtra("THITHI");
                reminderName_day = i.getStringExtra("ReminderName_day");
                reminderName_nak = i.getStringExtra("ReminderName_nak");
                festival = i.getStringExtra("festival");
                dayauspicious = i.getStringExtra("dayauspicious");
            }else{
                daypanchang = MyApplication.DAYPANCHANG;
                engDate = MyApplication.ENGDATE;
                tamDate = MyApplication.TAMDATE;
                festival = MyApplication.FESTIVAL;
                dayauspicious = MyApplication.DAYAUSPICIOUS;
            }
            if (daypanchang != null && ! daypanchang.equalsIgnoreCase("") ) {
                // String.split drops trailing empty strings, so empty trailing fields shorten the
                // array. Fields 0 to 14 are read without bounds checks. A shorter record throws,
                // the outer catch reports it, and the views filled before that point keep their
                // values.
                String[] txt_contents = daypanchang.split("~");
                int k = 0;
                for(k = 0; k<txt_contents.length; k++){
                }
                String morng_evng = "";
                // Inauspicious times..
                String inauspicioustimes = txt_contents[0];
                // Field 0 must hold at least three comma-separated times, which fill
                // txt_content_1, txt_content_8 and txt_content_9 in that order.
                String[] inauspicioustime = inauspicioustimes.split(",");

                // Every "AM" or "PM" in the part is removed and a localized morning or evening
                // word is appended. For example, "7:30-9:00 AM" becomes "7:30-9:00 " plus the
                // morning string. trim only affects the check, not the text shown.
                if (!inauspicioustime[0].equalsIgnoreCase("") && inauspicioustime[0].trim().contains("AM")) {
                    morng_evng = inauspicioustime[0].replace("AM", "")+" " +getResources().getString(R.string.hindu_morng);
                }else if (!inauspicioustime[0].equalsIgnoreCase("") && inauspicioustime[0].trim().contains("PM")) {
                    morng_evng = inauspicioustime[0].replace("PM", "")+" " +getResources().getString(R.string.hindu_evng);
                } else {
                    morng_evng = inauspicioustime[0];
                }
                txt_content_1.setText(morng_evng);

                if (!inauspicioustime[1].equalsIgnoreCase("") && inauspicioustime[1].trim().contains("AM")) {
                    morng_evng = inauspicioustime[1].replace("AM", "")+" " +getResources().getString(R.string.hindu_morng);
                }else if (!inauspicioustime[1].equalsIgnoreCase("") && inauspicioustime[1].trim().contains("PM")) {
                    morng_evng = inauspicioustime[1].replace("PM", "")+" " +getResources().getString(R.string.hindu_evng);
                } else {
                    morng_evng = inauspicioustime[1];
                }
                txt_content_8.setText(morng_evng);

                if (!inauspicioustime[2].equalsIgnoreCase("") && inauspicioustime[2].trim().contains("AM")) {
                    morng_evng = inauspicioustime[2].replace("AM", "")+" " +getResources().getString(R.string.hindu_morng);
                }else if (!inauspicioustime[2].equalsIgnoreCase("") && inauspicioustime[2].trim().contains("PM")) {
                    morng_evng = inauspicioustime[2].replace("PM", "")+" " +getResources().getString(R.string.hindu_evng);
                } else {
                    morng_evng = inauspicioustime[2];
                }
                txt_content_9.setText(morng_evng);

                String curr_cale = MyApplication.APP_LANG;
                // Field 1 holds segments separated by semicolons, and how they are laid out
                // depends on the app language.
                if( ! txt_contents[1].equalsIgnoreCase("") ){
                    String[] split_morng_evng = txt_contents[1].split(";");
                    // For "xt" and "tn", segments are sorted by their AM or PM marker, and
                    // morng_evng now collects the markers found. For example, "6-7 AM;5-6 PM"
                    // shows both rows and gives "AMPM". If no marker is found, the whole field
                    // goes into the first row and the second row is hidden.
                    if(curr_cale.equalsIgnoreCase("xt") || curr_cale.equalsIgnoreCase("tn")){
                        morng_evng = "";
                        for(k = 0; k<split_morng_evng.length; k++){
                            if( split_morng_evng[k].contains("AM") ){
                                tableRow13.setVisibility(View.VISIBLE);
                                txt_content_00.setText(getResources().getString(R.string.hindu_morng));
                                txt_content_2.setText(split_morng_evng[k].replace("AM", "").trim());
                                morng_evng += "AM";
                            }
                            if( split_morng_evng[k].contains("PM") ){
                                tableRow13a.setVisibility(View.VISIBLE);
                                txt_content_2a.setText(split_morng_evng[k].replace("PM", "").trim());
                                morng_evng += "PM";
                            }
                        }
                        if(morng_evng.equalsIgnoreCase("")){
                            txt_content_2.setText(txt_contents[1].trim());
                            tableRow13a.setVisibility(View.GONE);
                            txt_content_00.setText("");
                        }else{
                            // A row made visible by one segment is hidden again if the other
                            // marker never appeared.
                            if(morng_evng.contains("AM")==false)
                                tableRow13.setVisibility(View.GONE);
                            if(morng_evng.contains("PM")==false)
                                tableRow13a.setVisibility(View.GONE);
                        }
                    }else{
                        // For other languages, placement is positional: segment 0 goes to the
                        // first row, with "-" when it is empty, and segment 1 to the second row.
                        // Because of the trailing-empty rule, "a;" splits into one segment, and
                        // the check after the loop then hides the second row.
                        for(k = 0; k<split_morng_evng.length; k++){
                            if(k==0){
                                txt_content_00.setText("");
                                if(split_morng_evng[k].equalsIgnoreCase(""))
                                    txt_content_2.setText("-");
                                else
                                    txt_content_2.setText(split_morng_evng[k].trim());
                            }
                            if(k==1){
                                txt_content.setText("");
                                if( ! split_morng_evng[k].equalsIgnoreCase("") )
                                    txt_content_2a.setText(split_morng_evng[1].trim());
                                else
                                    tableRow13a.setVisibility(View.GONE);
                            }
                        }
                        // only one part: hide the second row
                        if(k==1) tableRow13a.setVisibility(View.GONE);
                    }
                }else{
                    // An empty field 1 shows "-" and removes the second row.
                    txt_content_2.setText("-");
                    tableRow13a.setVisibility(View.GONE);
                    txt_content_00.setText("");
                }

                //Gowri Layer
                if( ! txt_contents[2].equalsIgnoreCase("") ){
                    // Field 2 (Gowri) follows the same semicolon layout as field 1.
                    String[] govri_morng_evng = txt_contents[2].split(";");
                    // For "xt" and "tn", texts are placed by marker only. No Gowri row is hidden
                    // here, so an unmatched slot keeps its layout text.
                    if(curr_cale.equalsIgnoreCase("xt") || curr_cale.equalsIgnoreCase("tn")){
                        for(k = 0; k<govri_morng_evng.length; k++){
                            if( govri_morng_evng[k].contains("AM") )
                                txt_content_3.setText(govri_morng_evng[k].replace("AM", "").trim());
                            if( govri_morng_evng[k].contains("PM") )
                                txt_content_3a.setText(govri_morng_evng[k].replace("PM", "").trim());
                        }
                    }else{
                        //Gowri - Morng_Evng
                        for(k = 0; k<govri_morng_evng.length; k++){
                            if(k==0){
                                txt_content_1300.setText("");
                                if(govri_morng_evng[k].equalsIgnoreCase(""))
                                    txt_content_3.setText("-");
                                else
                                    txt_content_3.setText(govri_morng_evng[k].trim());
                            }
                            if(k==1){
                                txt_content_1301.setText("");
                                if( ! govri_morng_evng[k].equalsIgnoreCase("") )
                                    txt_content_3a.setText(govri_morng_evng[1].trim());
                                else
                                    tableRow13b.setVisibility(View.GONE);
                            }
                        }
                        // After the loop k equals the number of segments, so a single segment
                        // hides the second Gowri row.
                        if(k==1) tableRow13b.setVisibility(View.GONE);
                    }
                }else{
                    // With no Gowri data, the whole Gowri block is hidden.
                    gowri_layer.setVisibility(View.GONE);
                }

                txt_content_4.setText(txt_contents[3]);
                txt_content_5.setText(txt_contents[4]);
                // Fields 5 and 6 are optional, and an empty value hides its table row.
                if( ! txt_contents[5].equalsIgnoreCase("") )
                    txt_content_6.setText(txt_contents[5]);
                else
                    tableRow6.setVisibility(View.GONE);
                if( ! txt_contents[6].equalsIgnoreCase("") )
                    txt_content_7.setText(txt_contents[6]);
                else
                    tableRow7.setVisibility(View.GONE);

                //Day Auspicious..
                if(dayauspicious!=null && ! dayauspicious.equalsIgnoreCase("") ) {
                    // Codes are matched as substrings and each check runs independently, so
                    // several can apply and the last matching one sets the thithi image. For
                    // example, "101,106" leaves the ekadashi image, yet it stays hidden because
                    // 101 cleared view_thithi.
                    if(dayauspicious.contains("100")){
                        view_thithi = false;
                        img_thithi.setImageResource(R.drawable.hindu_amavasai);
                    }
                    if(dayauspicious.contains("101")){
                        view_thithi = false;
                        img_thithi.setImageResource(R.drawable.hindu_pournami);
                    }
                    if(dayauspicious.contains("102")){
                        img_thithi.setImageResource(R.drawable.hindu_chathurthi);
                    }
                    if(dayauspicious.contains("103")){
                        img_thithi.setImageResource(R.drawable.hindu_shashti);
                    }
                    if(dayauspicious.contains("104")){
                        img_thithi.setImageResource(R.drawable.hindu_ashtami);
                    }
                    if(dayauspicious.contains("105")){
                        img_thithi.setImageResource(R.drawable.hindu_navami);
                    }
                    if(dayauspicious.contains("106")){
                        img_thithi.setImageResource(R.drawable.hindu_ekadashi);
                    }
                    if(dayauspicious.contains("107")){
                        img_thithi.setImageResource(R.drawable.hindu_pradosham);
                    }
                    if(dayauspicious.contains("108")){
                        img_karthigai.setVisibility(View.VISIBLE);
                    }
                    // Code 108 only shows the karthigai image and does not affect whether the
                    // thithi image is shown.
                    if(view_thithi)
                        img_thithi.setVisibility(View.VISIBLE);
                }

                try{
                    // Field 15 is optional. The local catch lets records without it carry on to
                    // the remaining fields.
                    if(txt_contents[15].equalsIgnoreCase(getString(R.string.hin_num1))){
                        img_muhurtham.setVisibility(View.VISIBLE);
                    }
                }catch(Exception ex){}

                // Field 7 is compared with localized number strings from resources, and each value
                // picks a different image. Any other value leaves img_naal as the layout defines
                // it.
                if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num0)) ){
                    img_naal.setImageResource(R.drawable.hindu_kelnoku);
                    img_naal.setVisibility(View.VISIBLE);
                }
                if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num1)) ){
                    img_naal.setImageResource(R.drawable.hindu_samanoku);
                    img_naal.setVisibility(View.VISIBLE);
                }
                if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num2)) ){
                    img_naal.setImageResource(R.drawable.hindu_malnoku);
                    img_naal.setVisibility(View.VISIBLE);
                }
                // Field 8 selects one of four moon images. An unmatched value leaves the image
                // unchanged.
                if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num0))){
                    img_pirai.setImageResource(R.drawable.hindu_amavasai);
                }else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num1))){
                    img_pirai.setImageResource(R.drawable.hindu_valarpirai);
                }else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num2))){
                    img_pirai.setImageResource(R.drawable.hindu_pournami);
                }else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num3))){
                    img_pirai.setImageResource(R.drawable.hindu_theipirai);
                }

                // Keeps the original intent or static date before tamDate is overwritten. A null
                // tamDate throws here and ends the update through the outer catch.
                String hi_date = tamDate.trim();
                //Tamil Date
                if (MyApplication.APP_LANG.equalsIgnoreCase("hi") || MyApplication.APP_LANG.equalsIgnoreCase("en") || MyApplication.APP_LANG.equalsIgnoreCase("te") ){
                    tamDate = txt_contents[11]+ ", " +txt_contents[9] + " " + getResources().getString(R.string.hin_year)+"\n"+ getString(R.string.hin_aman_mont)+ " "+txt_contents[13]+"\n"+getString(R.string.hin_purni_mont)+" "+hi_date;
                }else
                    tamDate = txt_contents[11]+ ", " +tamDate.trim()+ " " +txt_contents[13]+", "+txt_contents[9] + " " +getResources().getString(R.string.hin_year);
                txt_tam_date.setText(tamDate );
                // The English line is built from fields 12, the engDate extra, and fields 14 and
                // 10.
                txt_eng_date.setText(txt_contents[12]+", "+engDate+" " +txt_contents[14]+" "+ txt_contents[10]);

                //Festival ..
                if ( festival != null && ! festival.equalsIgnoreCase("") ) {
                    StringBuilder templesvalues = new StringBuilder(festival);
                    // A leading comma produces an empty first part, and then only the second part
                    // is shown. For example, ",Ugadi" shows "Ugadi", while ",A,B" shows only "A".
                    String[] temp_festival  = festival.split(",");
                    if(temp_festival[0].equalsIgnoreCase("")){
                        txt_festival.setText(temp_festival[1]);
                    }else{
                        txt_festival.setText(festival);
                    }
                    // The festival row and its view are shown only here, so a day without a
                    // festival keeps whatever visibility the layout sets.
                    tableRow3a.setVisibility(View.VISIBLE);
                    tamilFestivalView.setVisibility(View.VISIBLE);
                }
            }
        }catch(Throwable t){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

}
