package com.pelvara.design.dialog;

import com.pelvara.design.dialog.util.DateHelper;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The date pickers' calendar arithmetic: month lengths with the Gregorian leap rules, and the
 * week day names indexed by Calendar.DAY_OF_WEEK - 1.
 */
public class DateHelperTest {

    @Test
    public void monthLengthsFollowTheGregorianLeapYears() {
        assertEquals(31, DateHelper.getDaysInMonth(2017, 1));
        assertEquals(30, DateHelper.getDaysInMonth(2017, 4));
        assertEquals(31, DateHelper.getDaysInMonth(2017, 12));
        assertEquals(29, DateHelper.getDaysInMonth(2016, 2));
        assertEquals(28, DateHelper.getDaysInMonth(2017, 2));
        // every 100 years no leap day, every 400 years one again
        assertEquals(28, DateHelper.getDaysInMonth(1900, 2));
        assertEquals(29, DateHelper.getDaysInMonth(2000, 2));
    }

    @Test
    public void weekDayNamesStartOnSunday() {
        // 2017-01-01 was a Sunday, 2017-01-04 a Wednesday
        Calendar sunday = new GregorianCalendar(2017, Calendar.JANUARY, 1);
        Calendar wednesday = new GregorianCalendar(2017, Calendar.JANUARY, 4);
        assertEquals("周日", DateHelper.WEEK_DAYS[sunday.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals("周三", DateHelper.WEEK_DAYS[wednesday.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(7, DateHelper.WEEK_DAYS.length);
    }
}
