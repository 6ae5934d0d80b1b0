/*
 * Gives each thread its own SimpleDateFormat, cloned on first use from a template built with the
 * constructor's pattern, so threads never share a formatter's mutable calendar. Pattern and time
 * zone changes go only to the calling thread's copy, and format and parse always use that copy.
 */
package com.pelvara.lib.sdk.text;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that can be shared between threads: each thread formats with a copy of its
 * own, which keeps the pattern and time zone that thread set last.
 */
public class SimpleDateFormatThreadSafe extends SimpleDateFormat {
    private static final long serialVersionUID = 5448371898056188202L;

    /**
     * Not serialized. It is still null while the superclass constructor runs, because init is
     * called only after super() returns.
     */
    private transient ThreadLocal<SimpleDateFormat> local;

    public SimpleDateFormatThreadSafe() {
        super();
        init(new SimpleDateFormat());
    }

    public SimpleDateFormatThreadSafe(String pattern) {
        super(pattern);
        init(new SimpleDateFormat(pattern));
    }

    private void init(final SimpleDateFormat template) {
        local = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                // Clones the template, not another thread's copy, so a new thread starts from the
                // construction pattern even after thread A has applied "yyyy".
                return (SimpleDateFormat) template.clone();
            }
        };
    }

    private SimpleDateFormat format() {
        return local.get();
    }

    @Override
    public void applyPattern(String pattern) {
        // Falls back to the inherited state when local is not set yet, which covers any call made
        // before init has run.
        if (local == null) {
            super.applyPattern(pattern);
        } else {
            format().applyPattern(pattern);
        }
    }

    @Override
    public String toPattern() {
        return local == null ? super.toPattern() : format().toPattern();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        if (local == null) {
            super.setTimeZone(zone);
        } else {
            format().setTimeZone(zone);
        }
    }

    @Override
    public TimeZone getTimeZone() {
        return local == null ? super.getTimeZone() : format().getTimeZone();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return format().format(date, toAppendTo, pos);
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        return format().parse(text, pos);
    }
}
