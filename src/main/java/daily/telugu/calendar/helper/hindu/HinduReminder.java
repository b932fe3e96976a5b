/*
 * Shows a screen of sixteen Hindu reminder switches, numbered 1 to 16, and stores each one's
 * on/off state in shared preferences under "hinduReminder" plus its number. On newer platforms
 * onCreate fills each placeholder layer with a fresh switch, sets it from the saved value and
 * attaches one listener to it. Tapping a day or festival row reaches that same listener through
 * onClick and changeSwitch, which flip the switch whose number is the row's tag. The listener
 * copies each change into MyApplication.reminders, shows a toast, and announces the change through
 * Constants and a local broadcast. Lifecycle methods report screen visits and errors to analytics.
 */
package daily.telugu.calendar.helper.hindu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class HinduReminder extends Activity implements View.OnClickListener {
    /**
     * Today's date as text; the month is 1-based, unlike Calendar.MONTH.
     */
    String curDate, curYear, curMonth;
    Calendar cur_cal;
    DataBaseHelper dbHelper;
    FrameLayout reminder_amavasai, reminder_pournami, reminder_chaturthi,
            reminder_shashti, reminder_ashtami, reminder_navami,
            reminder_ekadasi, reminder_pradosham, reminder_karthigai;

    LinearLayout reminder_monday, reminder_tuesday, reminder_wednesday,
            reminder_thursday, reminder_friday, reminder_saturday,
            reminder_sunday;
    PanchangForDay panchang = new PanchangForDay();
    AppSharedPreference pref;
    Switch switchButton;
    String userTrackInfo;
    Constants constants;
    private HinduReminderStatusReceiver hinduReminderStatusReceiver = null;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            MyStrictMode l_strict = new MyStrictMode();
            // Strict mode is switched on only from API 9, before super.onCreate runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                l_strict.enableStrictMode();
            }
            super.onCreate(savedInstanceState);
            dbHelper = new DataBaseHelper(this);
            constants = new Constants(this);

            // Attach our exception parser to the analytics exception reporter, if one is installed
            final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The parser is attached only when the default handler is the analytics
            // ExceptionReporter; any other handler is left untouched.
            if (uncaughtExceptionHandler instanceof ExceptionReporter) {
                ExceptionReporter reporter =
                        (ExceptionReporter) uncaughtExceptionHandler;
                reporter.setExceptionParser(new AnalyticsExceptionParser());
            }

            setContentView(R.layout.hindu_activity_reminder);

            l_strict.trackVisitedPages(this.getClass().getSimpleName());

            cur_cal = Calendar.getInstance();
            curYear = cur_cal.get(Calendar.YEAR) + "";
            // Evaluated left to right, so the month number is added before the string join: in
            // March, MONTH is 2, giving 2 + 1 = "3" rather than "21".
            curMonth = cur_cal.get(Calendar.MONTH) + 1 + "";
            curDate = cur_cal.get(Calendar.DATE) + "";
            // Used as the context string in tracking events and exception reports until it is
            // cleared at the end of onCreate.
            userTrackInfo = Constants.userTrackDetails();

            // The nine festival rows; each row's tag holds the number of the switch it controls.
            reminder_amavasai = (FrameLayout) findViewById(R.id.reminder_amavasai);
            reminder_pournami = (FrameLayout) findViewById(R.id.reminder_pournami);
            reminder_chaturthi = (FrameLayout) findViewById(R.id.reminder_chaturthi);

            reminder_shashti = (FrameLayout) findViewById(R.id.reminder_shashti);
            reminder_ashtami = (FrameLayout) findViewById(R.id.reminder_ashtami);
            reminder_navami = (FrameLayout) findViewById(R.id.reminder_navami);

            reminder_ekadasi = (FrameLayout) findViewById(R.id.reminder_ekadasi);
            reminder_pradosham = (FrameLayout) findViewById(R.id.reminder_pradosham);
            reminder_karthigai = (FrameLayout) findViewById(R.id.reminder_karthigai);

            // Rows route taps to onClick, which flips the matching switch.
            reminder_amavasai.setOnClickListener(this);
            reminder_pournami.setOnClickListener(this);
            reminder_chaturthi.setOnClickListener(this);

            reminder_shashti.setOnClickListener(this);
            reminder_ashtami.setOnClickListener(this);
            reminder_navami.setOnClickListener(this);

            reminder_ekadasi.setOnClickListener(this);
            reminder_pradosham.setOnClickListener(this);
            reminder_karthigai.setOnClickListener(this);

            // The seven weekday rows, which work the same way as the festival rows.
            reminder_monday = (LinearLayout) findViewById(R.id.reminder_monday);
            reminder_tuesday = (LinearLayout) findViewById(R.id.reminder_tuesday);
            reminder_wednesday = (LinearLayout) findViewById(R.id.reminder_wednesday);

            reminder_thursday = (LinearLayout) findViewById(R.id.reminder_thursday);
            reminder_friday = (LinearLayout) findViewById(R.id.reminder_friday);
            reminder_saturday = (LinearLayout) findViewById(R.id.reminder_saturday);

            reminder_sunday = (LinearLayout) findViewById(R.id.reminder_sunday);

            reminder_monday.setOnClickListener(this);
            reminder_tuesday.setOnClickListener(this);
            reminder_wednesday.setOnClickListener(this);
            reminder_thursday.setOnClickListener(this);
            reminder_friday.setOnClickListener(this);
            reminder_saturday.setOnClickListener(this);
            reminder_sunday.setOnClickListener(this);

            pref = new AppSharedPreference(this);

            // Switches are built only from API 14. On older platforms the layers keep their layout
            // content and no listener is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                for (int i = 1; i <= 16; i++) {

                    // Layers are found by name at run time, so the layout must define
                    // hsr_switch_layer1 to hsr_switch_layer16.
                    RelativeLayout l_layer = (RelativeLayout) findViewById(
                            getResources().getIdentifier("hsr_switch_layer" + i, "id", getPackageName()));
                    // Clears the placeholder content and padding so the layer holds only the
                    // inflated switch.
                    l_layer.removeAllViews();
                    l_layer.setPadding(0, 0, 0, 0);
                    LayoutInflater l_inflater = getLayoutInflater();
                    l_layer.addView(l_inflater.inflate(R.layout.layer_switch, null));
                    // The field is reused on every pass and is left pointing at switch 16; the
                    // listener works from buttonView instead.
                    switchButton = (Switch) l_layer.findViewById(R.id.my_switch);
                    // The saved state is set before the listener is attached, so restoring it does
                    // not fire a toggle.
                    switchButton.setChecked(pref.getBoolean("hinduReminder" + i));
                    // The tag carries the switch number back to the listener, which builds the
                    // preference key and the reminders index from it.
                    switchButton.setTag(i + "");
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            // The tag is read back as text, for example "5", giving the key
                            // "hinduReminder5".
                            String switch_tag = buttonView.getTag() + "";
                            // The new state comes from the stored preference, not from isChecked.
                            // Each event flips the saved value, so it stays in step with the
                            // switch as long as every change passes through here.
                            if (pref.getBoolean("hinduReminder" + switch_tag)) {

                                // Indexes 1 to 16 are used directly, so MyApplication.reminders
                                // needs at least 17 entries.
                                MyApplication.reminders[Integer
                                        .parseInt(switch_tag.trim())] = false;
                                pref.putBoolean("hinduReminder" + switch_tag, false);

                                EasyTracker.send("ui_action", switch_tag + " reminder OFF", userTrackInfo, 0L);

                                Toast.makeText(HinduReminder.this,
                                        getStringReso(R.string.alarmoff), Toast.LENGTH_SHORT)
                                        .show();
                                // The switch's preference key is the only parameter sent with the
                                // off action.
                                ArrayList<String> param_list = new ArrayList<String>();
                                param_list.add("hinduReminder" + switch_tag);
                                constants.callOurBroadCastReceiver("", MyApplication.REMINDER_SWITCH_OFF, MyApplication.HINDU_FEATURE, param_list);
                            } else {
                                // Any exception in the on path is swallowed, so a failure can skip
                                // the toast or the broadcast that follow it.
                                try {
                                    EasyTracker.send("ui_action", switch_tag + " reminder ON", userTrackInfo, 0L);
                                    MyApplication.reminders[Integer
                                            .parseInt(switch_tag.trim())] = true;
                                    pref.putBoolean("hinduReminder" + switch_tag, true);

                                    Toast.makeText(HinduReminder.this,
                                            getStringReso(R.string.alarmon), Toast.LENGTH_SHORT)
                                            .show();
                                    // The switch's preference key is the only parameter sent with
                                    // the on action.
                                    ArrayList<String> param_list = new ArrayList<String>();
                                    param_list.add("hinduReminder" + switch_tag);
                                    constants.callOurBroadCastReceiver("", MyApplication.REMINDER_SWITCH_ON, MyApplication.HINDU_FEATURE, param_list);
                                } catch (Exception e) {
                                }


                            }
                            // The month list reloads, so its reminder clocks follow the switch.
                            LocalBroadcastManager.getInstance(HinduReminder.this)
                                    .sendBroadcast(new Intent("HINDU_REMINDER_STATUS_CHANGED"));
                        }
                    });
                }

            }

            // Cleared after setup. The listener and the later catch blocks read the field when
            // they run, so they send an empty string.
            userTrackInfo = "";
        } catch (Throwable t) {
            // Any failure during setup is reported, and the activity carries on with whatever
            // views were already wired.
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case turns its row's tag into a switch number; ids not listed do nothing.
        String tagId = null;
        switch (v.getId()) {
            case R.id.reminder_amavasai:
                tagId = reminder_amavasai.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_pournami:
                tagId = reminder_pournami.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_chaturthi:
                tagId = reminder_chaturthi.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_shashti:
                tagId = reminder_shashti.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_ashtami:
                tagId = reminder_ashtami.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_navami:
                tagId = reminder_navami.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_ekadasi:
                tagId = reminder_ekadasi.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_pradosham:
                tagId = reminder_pradosham.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_karthigai:
                tagId = reminder_karthigai.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_monday:
                tagId = reminder_monday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_tuesday:
                tagId = reminder_tuesday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_wednesday:
                tagId = reminder_wednesday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_thursday:
                tagId = reminder_thursday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_friday:
                tagId = reminder_friday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_saturday:
                tagId = reminder_saturday.getTag().toString();
                changeSwitch(tagId);
                break;
            case R.id.reminder_sunday:
                tagId = reminder_sunday.getTag().toString();
                changeSwitch(tagId);
                break;
        }
    }

    /**
     * The tag must name an existing layer number. setChecked always changes the state here, so it
     * fires the switch's listener, and row taps and direct switch taps share one code path.
     */
    public void changeSwitch(String tagId) {
        RelativeLayout l_layer = (RelativeLayout) findViewById(
                getResources().getIdentifier("hsr_switch_layer" + tagId, "id", getPackageName()));
        Switch my_switch = (Switch) l_layer.findViewById(R.id.my_switch);

        if (my_switch.isChecked()) {

            my_switch.setChecked(false);
        } else {
            my_switch.setChecked(true);
        }
    }


    /**
     * Short helper used by the listener to load toast text.
     */
    public String getStringReso(int id) {
        return getResources().getString(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The screen name is set before activityStart so the visit is recorded under it.
            EasyTracker.screen_name = getResources().getString(R.string.helper_hindu_hinduReminder);
            EasyTracker.activityStart(this);
        } catch (Throwable t) {
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EasyTracker.activityStop(this);
        } catch (Throwable t) {
            EasyTracker.sendException( new AnalyticsExceptionParser().getDescription( userTrackInfo, t ), false );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Marks the app inactive for the Facebook event logger whenever the screen is paused.
            AppEventsLogger.deactivateApp(this);
        } catch (Throwable t) {
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
        }
    }

    /**
     * Reduces each pending-toast counter by one unless it is already zero. Both branches of each
     * if do the same decrement, so a value of 3 becomes 2 and 0 stays 0.
     */
    private class HinduReminderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.OnToastPending == 1) {
                MyApplication.OnToastPending--;
            } else {
                if (MyApplication.OnToastPending != 0)
                    MyApplication.OnToastPending--;
            }

            if (MyApplication.OffToastPending == 1) {
                MyApplication.OffToastPending--;
            } else {
                if (MyApplication.OffToastPending != 0)
                    MyApplication.OffToastPending--;
            }

        }
    }
}
