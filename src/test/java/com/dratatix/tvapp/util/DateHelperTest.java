package com.dratatix.tvapp.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The TV guide sizes its time line from these two rules (EPGView). */
public class DateHelperTest {

    @Test
    public void serverTimeDrivesElapsedHourAndTimeToMidnight() {
        TimeZone saved = TimeZone.getDefault();
        DateTimeZone savedJoda = DateTimeZone.getDefault();
        // Joda-Time keeps the zone it first read from the JVM, so it is set here as well.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            DateHelper helper = DateHelper.getInstance();
            helper.setCurrentLocalTime("Wed, 16 Dec 2026 22:30:15 GMT");
            assertEquals((30 * 60 + 15) * 1000L, helper.getElapsedTime());
            assertEquals((89 * 60 + 45) * 1000L, helper.getDayTimeInMillis());

            // an unparsable value keeps the time set before
            long before = helper.getCurrentLocalTime();
            helper.setCurrentLocalTime("not a date");
            assertEquals(before, helper.getCurrentLocalTime());
        } finally {
            TimeZone.setDefault(saved);
            DateTimeZone.setDefault(savedJoda);
        }
    }
}
