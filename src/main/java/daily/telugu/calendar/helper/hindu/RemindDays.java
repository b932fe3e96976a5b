/*
 * Turns a user's reminder choice into enabled state: a thithi code or weekday name picks a slot
 * number, which is flagged in the shared MyApplication.reminders array, saved as the boolean
 * preference "hinduReminder<slot>" and appended as an "A<slot>A~" token to
 * MyApplication.FIRST_TIME_REMINDER_SELECTION. setSpecialDays handles thithi codes for slots 1–9
 * and 17, writing the preference directly, through enableDay, or both. enableGodsDay handles
 * weekdays for slots 10–16, also works out a 7:28 AM target date from PanchangForDay.getNextDay
 * and builds a broadcast PendingIntent for HinduReceiver. Both report failure only by catching an
 * exception and returning false.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.utility.AppSharedPreference;

import java.util.Calendar;

/**
 * This class used for enable the special Daily 
 * Reminders depending on the user's selection
 */
public class RemindDays
{
	public static int i = 0;
	Context context;
	String curYear, curMonth, curDate;
	Calendar cur_cal;
	AppSharedPreference pref;
	
	public RemindDays (Context ctx)
	{
		context = ctx;
		// If construction fails, pref stays null, and any later setSpecialDays branch that calls
		// pref.putBoolean throws inside its try and returns false.
		try {pref = new AppSharedPreference(ctx);}
		catch (Exception e) {}
		
		cur_cal = Calendar.getInstance();
		curYear = cur_cal.get(Calendar.YEAR)+"";
		// Calendar.MONTH is zero-based, so one is added to store the month as people count it,
		// e.g. March gives 2 and is stored as "3".
		curMonth = Integer.toString(cur_cal.get(Calendar.MONTH)+1);
		curDate = cur_cal.get(Calendar.DATE)+"";
	}
	
	/**
	 * Returns true when thithi is null or matches no code, with nothing changed; false only if a
	 * branch throws, by which time reminders[n] may already be set.
	 */
	public boolean setSpecialDays(Context context, String thithi)
	{
		boolean button_clicked = true;
		try {			
			// Codes "100" to "108" map to slots 1 to 9 in order; "117" maps to slot 17.
			if (thithi != null && thithi.equals("100")) //Amawshya...Releted
			{
				MyApplication.reminders[1] = true;
				pref.putBoolean("hinduReminder1", true);
				enableDay(context, 1,"Amavshya","amavshya","Amavasya", "amawasya");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A1A~"; 
			}
			else if (thithi != null && thithi.equals("101")) //Purnima..Releted
			{
				MyApplication.reminders[2] = true;
				pref.putBoolean("hinduReminder2", true);
				enableDay(context, 2,"Purnima","purnima","Purnima", "purnima");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A2A~";
			}
			else if (thithi != null && thithi.equals("102"))
			{
				MyApplication.reminders[3] = true;
				pref.putBoolean("hinduReminder3", true);
				enableDay(context, 3,"S 4","S 4","102", "102");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A3A~";
			}
			else if (thithi != null && thithi.equals("103"))
			{
				MyApplication.reminders[4] = true;
				pref.putBoolean("hinduReminder4", true);
				enableDay(context, 4,"S 6","K 6","103", "103");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A4A~";
			}
			else if (thithi != null && thithi.equals("104")) //Ashtami.Releted
			{
				MyApplication.reminders[5] = true;
				pref.putBoolean("hinduReminder5", true);
				enableDay(context, 5,"S 8" ,"K 8","104", "104");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A5A~";
			}
			else if (thithi != null && thithi.equals("105"))
			{
				MyApplication.reminders[6] = true;
				pref.putBoolean("hinduReminder6", true);
				enableDay(context, 6,"S 9","K 9","105", "105");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A6A~";
			}
			else if (thithi != null && thithi.equals("106")) //S 11..Releted
			{
				MyApplication.reminders[7] = true;
				pref.putBoolean("hinduReminder7", true);
				enableDay(context, 7, "S 11" ,"K 11",	"106", "106");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A7A~";
			}
			else if (thithi != null && thithi.equals("107"))
			{
				MyApplication.reminders[8] = true;
				pref.putBoolean("hinduReminder8", true);
				enableDay(context, 8, "S 13", "K 13",	"107", "107");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A8A~";
			}			
			
			else if (thithi != null && thithi.equals("117"))
			{					
				// Slot 17 is saved only through enableDay and gets no reminders[] entry.
				enableDay(context, 17, "K 4", "K 4", "117", "117");
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A17A~";
			}
						
			else if (thithi != null && thithi.equals("108"))
			{
				MyApplication.reminders[9] = true; 
				pref.putBoolean("hinduReminder9", true);
				
				// This local pref shadows the field for the rest of the branch, so hinduReminder9
				// is written through two separate AppSharedPreference instances.
				AppSharedPreference pref = new AppSharedPreference(context);
				pref.putBoolean("hinduReminder9", true);
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A9A~";
			}
			
		}
		catch (Exception e) {button_clicked = false;}
		return button_clicked;
	}
	
	
	/**
	 * Of its arguments only context and seq are read; the stored key is "hinduReminder" followed
	 * by seq, e.g. seq 3 gives "hinduReminder3".
	 */
	private void enableDay (Context context, int seq, String thithi, String thithi1, String name, String id_name)
	{		
		AppSharedPreference pref = new AppSharedPreference(context);
		pref.putBoolean("hinduReminder"+seq, true);
	}
	
	
	/**
	 * Day names match case-insensitively; a null day throws inside the try and returns false. A
	 * name that matches nothing leaves d as three zeros and name empty, and the code still goes on
	 * to build the intent.
	 */
	public boolean enableGodsDay (Context context, String day)
	{
		boolean isEnabled = true;
		try
		{
			AppSharedPreference pref = new AppSharedPreference(context);
			PanchangForDay pd = new PanchangForDay();
			int d[] = new int[3];
			String name = "";
			
			if (day.equalsIgnoreCase("monday"))
			{
				MyApplication.reminders[10] = true;
				pref.putBoolean("hinduReminder10", true);

				// The three-letter abbreviation is what getNextDay receives; its result is read as
				// date, month, year at indexes 0, 1, 2.
				d = pd.getNextDay("mon");
				name = "Monday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A10A~";
			}
			else if (day.equalsIgnoreCase("tuesday"))
			{
				MyApplication.reminders[11] = true;
				pref.putBoolean("hinduReminder11", true);

				d = pd.getNextDay("tue");
				name = "Tuesday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A11A~";
			}
			else if (day.equalsIgnoreCase("wednesday"))
			{
				MyApplication.reminders[12] = true;
				pref.putBoolean("hinduReminder12", true);

				d = pd.getNextDay("wed");
				name = "Wednesday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A12A~";
			}
			else if (day.equalsIgnoreCase("thursday"))
			{
				MyApplication.reminders[13] = true;
				pref.putBoolean("hinduReminder13", true);

				d = pd.getNextDay("thu");
				name = "Thursday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A13A~";
			}
			else if (day.equalsIgnoreCase("friday"))
			{
				MyApplication.reminders[14] = true;
				pref.putBoolean("hinduReminder14", true);

				d = pd.getNextDay("fri");
				name = "Friday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A14A~";
			}
			else if (day.equalsIgnoreCase("saturday"))
			{
				MyApplication.reminders[15] = true;
				pref.putBoolean("hinduReminder15", true);

				d = pd.getNextDay("sat");
				name = "Saturday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A15A~";
			}
			else if (day.equalsIgnoreCase("sunday"))
			{
				MyApplication.reminders[16] = true;
				pref.putBoolean("hinduReminder16", true);

				d = pd.getNextDay("sun");
				name = "Sunday";
				MyApplication.FIRST_TIME_REMINDER_SELECTION += "A16A~";
			}
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, d[0]);
			cal.set(Calendar.MONTH, d[1]);
			cal.set(Calendar.YEAR, d[2]);
			// HOUR is the 12-hour field, so 7 with AM gives 07:28; seconds and milliseconds keep
			// the current time's values.
			cal.set(Calendar.HOUR, 7);
			cal.set(Calendar.MINUTE, 28);
			cal.set(Calendar.AM_PM, Calendar.AM);
			
			Intent in = new Intent(context, HinduReceiver.class);
			in.putExtra("ReminderName", name);
					
			// Casting the millisecond clock to int keeps only its low 32 bits, so the value can be
			// negative; it is saved under the lower-cased day name, e.g. "monday", so the request
			// code can be found again by day.
			int reqCode = (int) System.currentTimeMillis();	
			pref.putString(day.toLowerCase(), reqCode+"");
			// With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and
			// intent has its extras replaced by this ReminderName.
			PendingIntent pi = PendingIntent.getBroadcast(context, reqCode, in, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
		catch (Exception e) {isEnabled = false;}
		return isEnabled;
	}
}
