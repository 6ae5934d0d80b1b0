/*
 * Pins the JVM's default time zone to GMT+08:00 for each test and restores it afterwards, so the
 * local-time formatters give fixed text for instants built with the millis helper. The remaining
 * tests cover parsing helpers that fall back to 0 or an empty value on bad input, id joining, JSON
 * path lookup and file-name helpers.
 */
package com.pelvara.lib.sdk.utils;

import com.pelvara.lib.sdk.net.model.HttpHeaders;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;

/**
 * Date formatting (one shared formatter used from many threads), and the text and JSON helpers
 * the models read the server's answers with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateAndStringUtilsTest {
    private TimeZone saved;

    @Before
    public void setUp() {
        // The default zone is JVM-wide, so it is saved here and restored in tearDown to keep other
        // tests from inheriting GMT+08:00.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /**
     * Gives the millis of a local wall-clock time in the current default zone. The month is
     * 1-based here and converted for Calendar, and clear() zeroes the seconds and millis so the
     * formatted minutes match exactly.
     */
    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void formatsInTheDefaultZone() {
        long time = millis(2017, 3, 9, 14, 5);
        assertEquals("2017-03-09 14:05", DateUtils.formatDateTimeMinute(time));
        assertEquals("2017-03-09", TimeUtils.formatDate(String.valueOf(time)));
        assertEquals("2017年3月", TimeFormatUtils.format(time, "yyyy年M月"));
    }

    @Test
    public void threadsFormattingWithDifferentPatternsDoNotMixThem() throws Exception {
        final long time = millis(2018, 12, 31, 23, 59);
        // Four threads run eight tasks, half date-only and half time-only, 2000 times each on the
        // same instant. A pattern mixed up between threads shows as a wrong string and a false
        // result, and result.get() rethrows any task exception.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final boolean dateOnly = i % 2 == 0;
            results.add(pool.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (int n = 0; n < 2000; n++) {
                        String text = dateOnly ? DateUtils.formatTime(time, "yyyy-MM-dd") : DateUtils.formatTime(time, "HH:mm");
                        if (!text.equals(dateOnly ? "2018-12-31" : "23:59")) return false;
                    }
                    return true;
                }
            }));
        }
        for (Future<Boolean> result : results) {
            assertEquals(true, result.get());
        }
        pool.shutdown();
    }

    @Test
    public void httpDatesRoundTripInGmt() {
        long time = 1500000000000L;
        // Formatting to the HTTP GMT form and parsing it back gives the same millis because the
        // value has no sub-second part; unparsable text reads as 0.
        String text = HttpHeaders.formatMillisToGMT(time);
        assertEquals("Fri, 14 Jul 2017 02:40:00 GMT", text);
        assertEquals(time, HttpHeaders.getLastModified(text));
        assertEquals(0, HttpHeaders.getDate("yesterday"));
    }

    @Test
    public void aYearReadsAsItsFirstMomentInTheGivenZone() {
        // A year alone gives the first millisecond of that year in the zone passed in, not in the
        // default zone set in setUp.
        assertEquals(1483228800000L, TimeUtils.parseDateTime(2017, TimeZone.getTimeZone("GMT")));
    }

    @Test
    public void malformedNumbersReadAsZero() {
        // A trailing non-digit makes the whole value 0 rather than the leading number, and null
        // also reads as 0.
        assertEquals(12, NumberUtils.parseInt("12"));
        assertEquals(0, NumberUtils.parseInt("12a"));
        assertEquals(0L, NumberUtils.parseLong(null));
        assertEquals(3, ConvertUtils.toInt("3"));
    }

    @Test
    public void idsJoinWithTheSeparatorTheSavedListsAreSplitOn() {
        // Joins the Long ids in list order with the separator shown in the expected string, with
        // no spaces and no trailing separator.
        assertEquals("1、22、3", ConvertUtils.join(Arrays.asList(1L, 22L, 3L)));
    }

    @Test
    public void jsonPathsWalkIntoNestedObjectsAndMissingValuesAreEmpty() throws Exception {
        JSONObject task = new JSONObject("{\"id\":\"17\",\"project\":{\"title\":\"P\"},\"done\":true}");
        // A slash in the key walks into a nested object, and a missing leaf gives an empty string
        // rather than null; the string "17" still reads as both int and long.
        assertEquals("P", JsonUtils.getString(task, "project/title"));
        assertEquals(17, JsonUtils.getInteger(task, "id"));
        assertEquals(17L, JsonUtils.getLong(task, "id"));
        assertEquals("", JsonUtils.getString(task, "project/owner"));
        // Text that is not JSON gives an empty object instead of an exception.
        assertEquals(0, JsonUtils.parseJSONObject("not json").length());
        assertEquals(2, JsonUtils.parseJSONArray("[1,2]").length());
    }

    @Test
    public void fileNamesAndExtensions() {
        // The extension is taken after the last dot of the file name only and lower-cased, so a
        // dot in a directory name is ignored and README has none.
        assertEquals("pdf", FileUtils.getExtension("/sdcard/QYWZK/a.b/Report.PDF"));
        assertEquals("", FileUtils.getExtension("/sdcard/a.b/README"));
        assertEquals(".png", FileUtils.getExtensionWithDot("x.png"));
        // A plain path gains the file scheme, and only a file-scheme uri counts as local; an http
        // one does not.
        assertEquals("file:///sdcard/x.png", FileUtils.toFileUri("/sdcard/x.png"));
        assertEquals(true, FileUtils.isLocalPath("file:///sdcard/x.png"));
        assertEquals(false, FileUtils.isLocalPath("http://h/x.png"));
    }
}
