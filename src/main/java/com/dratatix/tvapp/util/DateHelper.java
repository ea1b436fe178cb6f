/*
 * Supplies a "current time" taken from a parsed date string instead of the device clock, plus day
 * and hour offsets worked out from that time. A single shared instance stores the last
 * successfully parsed instant as a Calendar. getCurrentLocalTime returns that fixed instant, or
 * the system clock when nothing has been parsed yet. The stored instant does not move forward on
 * its own; it only changes when one of the setters parses a new string.
 */
package com.dratatix.tvapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DateHelper {

    private static DateHelper dateHelperInstance = new DateHelper();
    private Calendar calInstance;
    private static final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z",
            Locale.ENGLISH);

    /**
     * Sets the time zone of the shared static formatter on every call. setCurrentLocalTime relies
     * on this call having run before it parses.
     */
    public static DateHelper getInstance() {
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        return dateHelperInstance;
    }

    /**
     * When parsing fails, the stack trace is printed and calInstance keeps its previous value.
     */
    public void setCurrentLocalTime(String currentTime) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(localSimpleDateFormat.parse(currentTime));
            calInstance = cal;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its own formatter on each call, so it does not depend on getInstance having set the
     * shared formatter's zone.
     */
    public void setCurrentLocalTime_custom(String currentTime) {
        try {
            SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss z",
                    Locale.ENGLISH);
            localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(localSimpleDateFormat.parse(currentTime));
            calInstance = cal;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getCurrentLocalTime() {
        long toReturn;
        if (calInstance != null) {
            toReturn = calInstance.getTimeInMillis();
        } else {
            toReturn = System.currentTimeMillis();
        }
        return toReturn;
    }

    /**
     * Returns the milliseconds left until the next midnight in Joda's default zone. For example,
     * at 22:30:00.000 it returns 5,400,000.
     */
    public long getDayTimeInMillis() {
        DateTime now = new DateTime(getCurrentLocalTime());
        DateTime tomorrow = now.plusDays(1);
        DateTime endOfDay = tomorrow.withTimeAtStartOfDay();
        Duration duration = new Duration(now, endOfDay);
        return duration.getMillis();
    }

    /**
     * Returns the milliseconds since the start of the current hour in the default time zone. For
     * example, at 14:25:30.500 it returns 25×60000 + 30500 = 1,530,500.
     */
    public long getElapsedTime() {
        Calendar calendar = Calendar.getInstance();

        long currentTime = getCurrentLocalTime();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return currentTime - calendar.getTimeInMillis();
    }
}
