/*
 * Finds the date of the next occurrence of a given weekday after today. The result comes back as
 * day of month, 0-based month and year. The constructor's two fields are not read by the method
 * shown here.
 */
package daily.telugu.calendar.helper.hindu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PanchangForDay {
    private boolean currentTimePanchang = true;
    private int dayOrMoonOrMuhurt;

    public PanchangForDay() {
        currentTimePanchang = true;
        dayOrMoonOrMuhurt = 1;
    }

    /**
     * get next week day
     *
     * @param wkday day in english
     * @return day of month, month and year
     */
    public int[] getNextDay(String wkday) {
        int ret[] = new int[3];
        Calendar calender = Calendar.getInstance();
        int day = calender.get(Calendar.DAY_OF_MONTH);
        int month = calender.get(Calendar.MONTH);
        int year = calender.get(Calendar.YEAR);
        int days = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
        // gets the day
        SimpleDateFormat frday = new SimpleDateFormat("EEE", new Locale("en",
                "US"));

        int nextday = day;
        // Today is never matched, so asking for today's weekday returns the same day next week.
        // Past the month end, the day wraps to 1 and the month and year roll over: for 30 Dec with
        // 31 days, step 32 gives 1 January of the next year.
        for (int i = day + 1; i <= day + 8; i++) {
            nextday = i;
            if (days < nextday) {
                nextday = nextday - (days);
                if (nextday == 1) {
                    month = month + 1;
                }
                if (month > 11) {
                    month = month - 12;
                    year = year + 1;
                }
            }
            calender.set(year, month, nextday);
            String wk_day = frday.format(calender.getTime());
            // The date is compared, ignoring case, with an English three-letter name such as
            // "Tue". With no match, the date eight days ahead is returned.
            if (wk_day.equalsIgnoreCase(wkday)) {
                ret[0] = nextday;
                ret[1] = month;
                ret[2] = year;
                return ret;
            }
        }
        ret[0] = nextday;
        ret[1] = month;
        ret[2] = year;
        return ret;
    }
}
