package com.pelvara.app.oa.calendar;

import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The calendar's days: a daily schedule the server sends is placed on each day of its repeat, not
 * on a day excluded from it, and not after its repeat ends; the first day of the synced range (the
 * first of last month) is read from the cache, not fetched again.
 */
public class ScheduleCacheTest extends AppTest {

    @Test
    public void dailyRepeatFillsItsDaysExceptExcludedOnesUntilItEnds() {
        // Local midnight of today; the start time, the repeat end and the excluded day are all
        // derived from it.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        long start = midnight + 9 * 3600000L;
        long hour = 3600000L;
        long dayMillis = 24 * hour;
        // Three occurrences (repeatEnd 3), the second one excluded.
        server.add("schedule", "{\"id\":\"1000\",\"content\":\"站会\",\"startAt\":\"" + start + "\",\"endAt\":\"" + (start + hour)
                + "\",\"repeatStatus\":1,\"repeatType\":1,\"repeatFrequency\":1,\"repeatEnd\":3,\"repeatEndAt\":"
                + (start + 2 * dayMillis + hour) + ",\"repeatExclude\":\"" + (midnight + dayMillis) + "\",\"inviteStatus\":1}");
        host.signIn();

        ScheduleCache cache = ScheduleCache.getInstance();
        cache.syncSchedules();
        assertTrue(host.runUntil(() -> cache.getSyncState() == 2, 10000));

        // Trace: occurrences would fall at 09:00 on days 0, 1 and 2, since repeatEndAt is day 2 at
        // 10:00. Day 1's midnight is the excluded value, so day 1 stays empty. Day 3 lies past the
        // end, so it is empty too.
        assertEquals(1, countOn(cache, day, 0));
        assertEquals(0, countOn(cache, day, 1));
        assertEquals(1, countOn(cache, day, 2));
        assertEquals(0, countOn(cache, day, 3));
        // Months are passed as Calendar's zero-based values, the same way countOn passes them.
        assertEquals("站会", cache.getDaySchedules(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE)).get(0).getContent());
    }

    @Test
    public void repeatSpanningTwoDaysShowsOnBothDays() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Worked numbers: start is today 09:00 and end is start + 25 h, i.e. 10:00 tomorrow. The
        // second occurrence begins 7 days later, and repeatEndAt is that occurrence's end.
        long start = day.getTimeInMillis();
        long hour = 3600000L;
        // 09:00 to 10:00 the next day, every seventh day, twice.
        server.add("schedule", "{\"id\":\"1002\",\"content\":\"出差\",\"startAt\":\"" + start + "\",\"endAt\":\"" + (start + 25 * hour)
                + "\",\"repeatStatus\":1,\"repeatType\":1,\"repeatFrequency\":7,\"repeatEnd\":2,\"repeatEndAt\":"
                + (start + 7 * 24 * hour + 25 * hour) + ",\"inviteStatus\":1}");
        host.signIn();

        ScheduleCache cache = ScheduleCache.getInstance();
        cache.syncSchedules();
        assertTrue(host.runUntil(() -> cache.getSyncState() == 2, 10000));

        // The single occurrence covers today and tomorrow, so each of the two days lists it once.
        assertEquals(1, countOn(cache, day, 0));
        assertEquals(1, countOn(cache, day, 1));
    }

    @Test
    public void firstDayOfTheSyncedRangeIsReadFromTheCache() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        // First of last month at 09 with minutes and seconds left as now, which keeps the schedule
        // on that date.
        day.set(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        long start = day.getTimeInMillis();
        server.add("schedule", "{\"id\":\"1001\",\"content\":\"月初例会\",\"startAt\":\"" + start + "\",\"endAt\":\""
                + (start + 3600000L) + "\",\"inviteStatus\":1}");
        host.signIn();

        ScheduleCache cache = ScheduleCache.getInstance();
        cache.syncSchedules();
        assertTrue(host.runUntil(() -> cache.getSyncState() == 2, 10000));

        assertEquals(1, countOn(cache, day, 0));
    }

    /**
     * Clones first so the caller's calendar is not moved; Calendar.add rolls over month and year
     * ends. A day whose list is null counts as 0.
     */
    private static int countOn(ScheduleCache cache, Calendar first, int daysLater) {
        Calendar day = (Calendar) first.clone();
        day.add(Calendar.DATE, daysLater);
        List<ScheduleData> list = cache.getDaySchedules(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        return list == null ? 0 : list.size();
    }
}
