package com.pelvara.design.widget.calendar.lunar;

import java.util.HashMap;
import java.util.Map;

/**
 * Works out the Chinese lunar date of a solar day. Months begin on the day (China time, UTC+8) of
 * the new moon; the month holding the winter solstice is the eleventh; in a year of thirteen
 * months between two solstices, the first month without a principal solar term is the leap
 * month. New moons follow Meeus' series, the sun's longitude his low-accuracy theory.
 * Each day's {@link LunarInfo} is kept, so marks set on it (holidays) stay.
 */
public class LunarData {

    private static final double TIME_ZONE = 8.0;
    private static final double SYNODIC_MONTH = 29.530588853;
    /** The new moon of 1900-01-01, from which lunations are counted. */
    private static final double NEW_MOON_1900 = 2415021.076998695;

    static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /** The 24 solar terms, from the spring equinox (sun at 0°) in steps of 15°. */
    static final String[] SOLAR_TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种",
            "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬",
            "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};

    private static LunarData instance;

    private final Map<Long, LunarInfo> cache = new HashMap<>();

    public static synchronized LunarData getInstance() {
        if (instance == null) {
            instance = new LunarData();
        }
        return instance;
    }

    /**
     * The day's lunar information; month is 0-based. The same object is returned each time.
     */
    public synchronized LunarInfo getLunarInfo(int year, int month, int day) {
        // Normalises days such as the 0th or 32nd of a month.
        long jd = julianDayNumber(year, month + 1, day);
        LunarInfo info = cache.get(jd);
        if (info == null) {
            info = compute(jd);
            cache.put(jd, info);
        }
        return info;
    }

    private static LunarInfo compute(long jd) {
        LunarInfo info = new LunarInfo();
        int[] solar = fromJulianDayNumber(jd);
        info.solarYear = solar[0];
        info.solarMonth = solar[1] - 1;
        info.solarDay = solar[2];

        int k = (int) Math.floor((jd - NEW_MOON_1900) / SYNODIC_MONTH);
        long monthStart = newMoonDay(k + 1);
        if (monthStart > jd) {
            monthStart = newMoonDay(k);
        }
        int yy = solar[0];
        long a11 = lunarMonth11(yy);
        long b11 = a11;
        int lunarYear;
        if (a11 >= monthStart) {
            lunarYear = yy;
            a11 = lunarMonth11(yy - 1);
        } else {
            lunarYear = yy + 1;
            b11 = lunarMonth11(yy + 1);
        }
        int lunarDay = (int) (jd - monthStart + 1);
        int diff = (int) Math.floor((monthStart - a11) / 29.0);
        boolean leap = false;
        int lunarMonth = diff + 11;
        if (b11 - a11 > 365) {
            int leapMonthDiff = leapMonthOffset(a11);
            if (diff >= leapMonthDiff) {
                lunarMonth = diff + 10;
                if (diff == leapMonthDiff) {
                    leap = true;
                }
            }
        }
        if (lunarMonth > 12) {
            lunarMonth -= 12;
        }
        if (lunarMonth >= 11 && diff < 4) {
            lunarYear -= 1;
        }
        info.lunarYear = lunarYear;
        info.lunarMonth = lunarMonth;
        info.lunarDay = lunarDay;
        info.isLeapMonth = leap;
        info.solarTerm = solarTermOfDay(jd);

        if (info.solarTerm != null) {
            info.showStr = info.solarTerm;
        } else if (lunarDay == 1) {
            info.showStr = (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
        } else {
            info.showStr = DAY_NAMES[lunarDay - 1];
        }
        return info;
    }

    /**
     * The day of the first new moon after lunation k (counted from 1900), in China time.
     */
    static long newMoonDay(int k) {
        return (long) Math.floor(newMoon(k) + 0.5 + TIME_ZONE / 24.0);
    }

    /**
     * The day the eleventh month (the one holding the winter solstice) of year yy begins.
     */
    static long lunarMonth11(int yy) {
        long off = julianDayNumber(yy, 12, 31) - 2415021;
        int k = (int) Math.floor(off / SYNODIC_MONTH);
        long nm = newMoonDay(k);
        // The sun past 270° at the month's start means the solstice is behind it.
        if (sunLongitudeIndex(nm) >= 9) {
            nm = newMoonDay(k - 1);
        }
        return nm;
    }

    /**
     * How many months after the eleventh month the leap month comes: the first month in whose
     * span the sun enters no new 30° sector (no principal term).
     */
    static int leapMonthOffset(long a11) {
        int k = (int) Math.floor((a11 - NEW_MOON_1900) / SYNODIC_MONTH + 0.5);
        int last;
        int i = 1;
        int arc = sunLongitudeIndex(newMoonDay(k + i));
        do {
            last = arc;
            i++;
            arc = sunLongitudeIndex(newMoonDay(k + i));
        } while (arc != last && i < 14);
        return i - 1;
    }

    /**
     * The 30° sector (0 to 11) of the sun at the start of the given day in China time.
     */
    static int sunLongitudeIndex(long dayNumber) {
        double longitude = sunLongitude(dayNumber - 0.5 - TIME_ZONE / 24.0);
        return (int) Math.floor(longitude / 30.0);
    }

    /**
     * The name of the solar term whose instant falls on the given day (China time), or null.
     */
    static String solarTermOfDay(long dayNumber) {
        double start = dayNumber - 0.5 - TIME_ZONE / 24.0;
        double longitudeStart = sunLongitude(start);
        double longitudeEnd = sunLongitude(start + 1.0);
        int sectorStart = (int) Math.floor(longitudeStart / 15.0);
        int sectorEnd = (int) Math.floor(longitudeEnd / 15.0);
        if (sectorStart == sectorEnd) {
            return null;
        }
        return SOLAR_TERMS[((sectorEnd % 24) + 24) % 24];
    }

    /**
     * The instant (Julian day, UT) of the new moon of lunation k counted from the one of
     * 1900-01-01 (Meeus, Astronomical Algorithms, chapter 49).
     */
    static double newMoon(int k1900) {
        // Lunation 0 of Meeus' series is the new moon of 2000-01-06, the 1237th after 1900-01-01.
        double k = k1900 - 1237.0;
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double t4 = t3 * t;
        double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t2 - 0.000000150 * t3 + 0.00000000073 * t4;
        double e = 1 - 0.002516 * t - 0.0000074 * t2;
        double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t2 - 0.00000011 * t3);
        double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t3 - 0.000000058 * t4);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t3 + 0.000000011 * t4);
        double om = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t3);

        double c = -0.40720 * Math.sin(mp)
                + 0.17241 * e * Math.sin(m)
                + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f)
                + 0.00739 * e * Math.sin(mp - m)
                - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m)
                - 0.00111 * Math.sin(mp - 2 * f)
                - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m)
                - 0.00042 * Math.sin(3 * mp)
                + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f)
                - 0.00024 * e * Math.sin(2 * mp - m)
                - 0.00017 * Math.sin(om)
                - 0.00007 * Math.sin(mp + 2 * m)
                + 0.00004 * Math.sin(2 * mp - 2 * f)
                + 0.00004 * Math.sin(3 * m)
                + 0.00003 * Math.sin(mp + m - 2 * f)
                + 0.00003 * Math.sin(2 * mp + 2 * f)
                - 0.00003 * Math.sin(mp + m + 2 * f)
                + 0.00003 * Math.sin(mp - m + 2 * f)
                - 0.00002 * Math.sin(mp - m - 2 * f)
                - 0.00002 * Math.sin(3 * mp + m)
                + 0.00002 * Math.sin(4 * mp);

        double[] a = {
                299.77 + 0.107408 * k - 0.009173 * t2,
                251.88 + 0.016321 * k,
                251.83 + 26.651886 * k,
                349.42 + 36.412478 * k,
                84.66 + 18.206239 * k,
                141.74 + 53.303771 * k,
                207.14 + 2.453732 * k,
                154.84 + 7.306860 * k,
                34.52 + 27.261239 * k,
                207.19 + 0.121824 * k,
                291.34 + 1.844379 * k,
                161.72 + 24.198154 * k,
                239.56 + 25.513099 * k,
                331.55 + 3.592518 * k};
        double[] coefficients = {0.000325, 0.000165, 0.000164, 0.000126, 0.000110, 0.000062, 0.000060,
                0.000056, 0.000047, 0.000042, 0.000040, 0.000037, 0.000035, 0.000023};
        double planetary = 0;
        for (int i = 0; i < a.length; i++) {
            planetary += coefficients[i] * Math.sin(Math.toRadians(a[i]));
        }
        jde += c + planetary;
        return jde - deltaT(jde) / 86400.0;
    }

    /**
     * The sun's apparent longitude in degrees (0 to 360) at the given Julian day (Meeus, chapter
     * 25, low accuracy).
     */
    static double sunLongitude(double jd) {
        double jde = jd + deltaT(jd) / 86400.0;
        double t = (jde - 2451545.0) / 36525.0;
        double t2 = t * t;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t2;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t2);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t2) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double longitude = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        longitude %= 360.0;
        return longitude < 0 ? longitude + 360.0 : longitude;
    }

    /**
     * Terrestrial minus universal time, in seconds (polynomials of Espenak and Meeus).
     */
    static double deltaT(double jd) {
        double y = 2000.0 + (jd - 2451544.5) / 365.2425;
        if (y < 1900) {
            double t = (y - 1860);
            return 7.62 + 0.5737 * t - 0.251754 * t * t + 0.01680668 * Math.pow(t, 3)
                    - 0.0004473624 * Math.pow(t, 4) + Math.pow(t, 5) / 233174;
        } else if (y < 1920) {
            double t = y - 1900;
            return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * Math.pow(t, 3) - 0.000197 * Math.pow(t, 4);
        } else if (y < 1941) {
            double t = y - 1920;
            return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * Math.pow(t, 3);
        } else if (y < 1961) {
            double t = y - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + Math.pow(t, 3) / 2547;
        } else if (y < 1986) {
            double t = y - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - Math.pow(t, 3) / 718;
        } else if (y < 2005) {
            double t = y - 2000;
            return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * Math.pow(t, 3)
                    + 0.000651814 * Math.pow(t, 4) + 0.00002373599 * Math.pow(t, 5);
        } else if (y < 2050) {
            double t = y - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        } else if (y < 2150) {
            return -20 + 32 * Math.pow((y - 1820) / 100, 2) - 0.5628 * (2150 - y);
        }
        double u = (y - 1820) / 100;
        return -20 + 32 * u * u;
    }

    /**
     * The Julian day number of a Gregorian date (month 1 to 12; other values roll over).
     */
    static long julianDayNumber(int year, int month, int day) {
        int months = year * 12 + (month - 1);
        int y = Math.floorDiv(months, 12);
        int m = Math.floorMod(months, 12) + 1;
        int a = (14 - m) / 12;
        long yy = y + 4800 - a;
        long mm = m + 12 * a - 3;
        long first = 1 + (153 * mm + 2) / 5 + 365 * yy + Math.floorDiv(yy, 4) - Math.floorDiv(yy, 100)
                + Math.floorDiv(yy, 400) - 32045;
        return first + (day - 1);
    }

    /**
     * The Gregorian {year, month 1 to 12, day} of a Julian day number.
     */
    static int[] fromJulianDayNumber(long jd) {
        long a = jd + 32044;
        long b = Math.floorDiv(4 * a + 3, 146097);
        long c = a - Math.floorDiv(146097 * b, 4);
        long d = Math.floorDiv(4 * c + 3, 1461);
        long e = c - Math.floorDiv(1461 * d, 4);
        long m = Math.floorDiv(5 * e + 2, 153);
        int day = (int) (e - Math.floorDiv(153 * m + 2, 5) + 1);
        int month = (int) (m + 3 - 12 * Math.floorDiv(m, 10));
        int year = (int) (b * 100 + d - 4800 + Math.floorDiv(m, 10));
        return new int[]{year, month, day};
    }
}
