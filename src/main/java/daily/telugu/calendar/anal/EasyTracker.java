/*
 * Sends Google Analytics event and exception hits through the tracker held in
 * MyApplication.tracker. Every hit carries the shared screen_name and all custom dimensions stored
 * so far. Callers set screen_name and call customDimension first, because each send or
 * sendException copies those statics into a new builder just before sending. The overloads that
 * take log_level drop the hit unless that level is at or below MyApplication.D_APP_LOG_LEVEL.
 * activityStart and activityStop pass the activity straight to MyApplication.analytics.
 */
package daily.telugu.calendar.anal;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;

import java.util.Hashtable;
import java.util.Set;

public class EasyTracker {

    /**
     * Resolved when the class first loads, so MyApplication.getMyContext() must already return a
     * context the first time EasyTracker is touched.
     */
    private static final String PROPERTY_ID = MyApplication.getMyContext().getResources().getString(R.string.ga_trackingId);

    /**
     * Maps each dimension index to its value. Entries stay for the life of the process and go on
     * every later hit, and putting an index again replaces its value. Hashtable throws
     * NullPointerException on a null value, so customDimension must not get null.
     */
    private static Hashtable<Integer, String> customdomensions=new Hashtable<Integer, String>();
    /**
     * Set on the tracker before each hit, so it labels every hit until a caller changes it.
     */
    public static String screen_name = "";

    public synchronized static Tracker getGoogleTracker() {
        return MyApplication.tracker;
    }

    public static void customDimension(int index, String value) {
        customdomensions.put(index, value);
    }


    public static void send(String category, String action, String label, long value)
    {
        Tracker t = getGoogleTracker();
        // Set screen name.
        t.setScreenName(screen_name);

        HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder();
        Set<Integer> keys = customdomensions.keySet();
        for(int key : keys ) {
            ev .setCustomDimension(key, customdomensions.get(key));
        }

        ev .setCategory(category);
        ev .setAction(action);
        ev .setLabel(label);
        ev .setValue(value);
        // Only categories that contain the substring "ui_action" make interactive hits. For
        // example, "ui_action_tap" is interactive and "db_sync" is non-interactive.
        if(!category.contains("ui_action"))
        {
            ev.setNonInteraction(true);
        }
        else
        {
            ev.setNonInteraction(false);
        }
        t.send(ev.build());
    }

    public static void send(String category, String action, String label, long value, int log_level)
    {
        // With D_APP_LOG_LEVEL at 2, hits at level 1 or 2 are sent and a hit at level 3 is
        // dropped. A sent hit is built exactly as in send above.
        if(log_level<=MyApplication.D_APP_LOG_LEVEL) {
            Tracker t = getGoogleTracker();
            // Set screen name.
            t.setScreenName(screen_name);

            HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder();
            Set<Integer> keys = customdomensions.keySet();
            for (int key : keys) {
                ev.setCustomDimension(key, customdomensions.get(key));
            }
            ev.setCategory(category);
            ev.setAction(action);
            ev.setLabel(label);
            ev.setValue(value);
            if (!category.contains("ui_action")) {
                ev.setNonInteraction(true);
            } else {
                ev.setNonInteraction(false);
            }


            t.send(ev.build());
        }
    }

    public static void sendException(String description, boolean isFatal)
    {
        Tracker t = getGoogleTracker();
        t.setScreenName(screen_name);

        HitBuilders.ExceptionBuilder ex = new HitBuilders.ExceptionBuilder();
        Set<Integer> keys = customdomensions.keySet();
        for(int key : keys ) {
            ex .setCustomDimension(key, customdomensions.get(key));
        }
        ex.setDescription(description);
        // The fatal flag tells Analytics whether to report this as a crash or as a handled
        // exception.
        ex.setFatal(isFatal);

        t.send(ex.build());
    }

    public static void sendException(String description, boolean isFatal, int log_level)
    {
        // Uses the same level filter as the event overload, so for example a fatal exception at a
        // level above D_APP_LOG_LEVEL is never sent.
        if(log_level<=MyApplication.D_APP_LOG_LEVEL) {
            Tracker t = getGoogleTracker();
            t.setScreenName(screen_name);

            HitBuilders.ExceptionBuilder ex = new HitBuilders.ExceptionBuilder();
            Set<Integer> keys = customdomensions.keySet();
            for (int key : keys) {
                ex.setCustomDimension(key, customdomensions.get(key));
            }
            ex.setDescription(description);
            ex.setFatal(isFatal);

            t.send(ex.build());
        }
    }

    public static void activityStart(Activity activity) {
        MyApplication.analytics .reportActivityStart(activity);
    }

    public static void activityStop(Activity activity) {
        MyApplication.analytics .reportActivityStop(activity);
    }
}
