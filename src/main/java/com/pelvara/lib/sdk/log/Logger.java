/*
 * A static logging front over android.util.Log, with one on/off flag per level shared across the
 * process. Each call checks its flag when it runs, so changing a level affects every caller at
 * once; only error logging is on by default. Many overloads and short aliases lead into a few
 * level methods, and the varargs forms format the message before the level check. A second part
 * measures the time between named start and end calls, kept in a locked map.
 */
package com.pelvara.lib.sdk.log;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class Logger {
    /**
     * Like disableAll, leaves wtfEnabled as it was, so wtf stays off.
     */
    public static void enableAll() {
        collectionEnabled = true;
        errorEnabled = true;
        debugEnabled = true;
        infoEnabled = true;
        verboseEnabled = true;
        warnEnabled = true;
    }

    public static void disableAll() {
        collectionEnabled = false;
        errorEnabled = false;
        debugEnabled = false;
        infoEnabled = false;
        verboseEnabled = false;
        warnEnabled = false;
    }

    private static boolean verboseEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;
    private static boolean warnEnabled = false;
    /**
     * Because this defaults to true, error output and printStackIfErrorEnabled work without any
     * setup.
     */
    private static boolean errorEnabled = true;
    private static boolean wtfEnabled = false;
    private static boolean collectionEnabled = false;

    public static boolean isErrorEnabled() {
        return errorEnabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static boolean isWtfEnabled() {
        return wtfEnabled;
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (isWtfEnabled()) {
            Log.wtf(tag, msg, tr);
        }
    }

    /**
     * The tag is the class's simple name; for example, Logger.class gives "Logger".
     */
    public static void error(Class<?> clazz, String msg) {
        error(clazz.getSimpleName(), msg);
    }

    public static void error(Class<?> clazz, String msg, Throwable tr) {
        error(clazz.getSimpleName(), msg, tr);
    }

    public static void error(String tag, String msg) {
        if (errorEnabled)
            Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (errorEnabled)
            Log.e(tag, msg, tr);
    }

    /**
     * Calls with two strings bind to the non-varargs overload above, so this one is chosen only
     * with extra arguments. Its formatting runs even when errors are off.
     */
    public static void error(String tag, String msg, Object... args) {
        error(tag, format(msg, args));
    }

    public static void debug(Class<?> clazz, String msg) {
        debug(clazz.getSimpleName(), msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled)
            Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled)
            Log.d(tag, msg, tr);
    }

    public static void debug(String tag, String msg, Object... args) {
        debug(tag, format(msg, args));
    }

    public static void info(Class<?> clazz, String msg) {
        info(clazz.getSimpleName(), msg);
    }

    public static void info(String tag, String msg) {
        if (infoEnabled)
            Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        info(tag, format(msg, args));
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled)
            Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled)
            Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (warnEnabled)
            Log.w(tag, msg, tr);
    }

    public static void warn(String tag, String msg, Object... args) {
        warn(tag, format(msg, args));
    }


    /**
     * Writes through Log.d but is gated only by collectionEnabled, not debugEnabled.
     */
    public static void logCollection(String tag, Collection collection) {
        if (collectionEnabled && collection != null) {
            Log.d(tag, collection.toString());
        }
    }

    /**
     * Print stack trace.
     *
     * @param ex exception
     */
    public static void printStack(final Exception ex) {
        // Prints whatever the flags say, unlike printStackIfErrorEnabled below.
        ex.printStackTrace();
    }

    public static void printStackIfErrorEnabled(final Exception ex) {
        if (isErrorEnabled()) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats the message with the given arguments, if there are any.
     */
    static String format(String msg, Object... args) {
        // With no arguments the message is returned as is, so a lone % is kept. With arguments,
        // format("id=%d", 5) gives "id=5", and a pattern that does not match its arguments throws.
        return args.length == 0 ? msg : String.format(msg, args);
    }

    /** for record time **/
    private static HashMap<String, Long> funcStartTimes = new HashMap<>();

    public static void startRecordFunc(String funcName) {
        // Nothing is recorded while info is off, and calling again with the same name overwrites
        // the earlier start time.
        if (infoEnabled && funcName != null) {
            Long start = System.nanoTime();
            // HashMap has no locking of its own, so each access locks on the map.
            synchronized (funcStartTimes) {
                funcStartTimes.put(funcName, start);
            }
        }
    }

    public static void endRecordFunc(String funcName) {
        if (infoEnabled == false || funcName == null) {
            return;
        }

        long endTime = System.nanoTime();

        long startTime = 0;
        synchronized (funcStartTimes) {
            // Removing the entry pairs each start with one end, so a second end for the same name
            // logs the not-started message.
            Long startTimeO = funcStartTimes.remove(funcName);
            if (startTimeO != null) {
                startTime = startTimeO;
            }
        }

        if (startTime > 0) {
            // Nanoseconds divided by 1,000,000 truncate to whole milliseconds; for example,
            // 2,500,000 ns gives 2 ms.
            long timeCost = (endTime - startTime) / 1000000;
            info("FuncTime", funcName + " time: " + timeCost +"ms");
        }
        else {
            // Also reached when info was turned on between the start and end calls, since the
            // start then stored nothing.
            info("FuncTime", funcName + " wrong functime, not call startRecordFunc");
        }
    }

    // The shorter and older names the callers use for the levels above.

    public static void enable() {
        enableAll();
    }

    public static void disable() {
        disableAll();
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void error(Throwable tr) {
        // String.valueOf turns a null message into "null", and the tag is the fixed string
        // "Logger".
        error("Logger", String.valueOf(tr.getMessage()), tr);
    }

    public static void error(String tag, Throwable tr) {
        error(tag, String.valueOf(tr.getMessage()), tr);
    }

    public static void debug(Throwable tr) {
        debug("Logger", String.valueOf(tr.getMessage()), tr);
    }

    public static void info(Class<?> clazz, String msg, Object... args) {
        info(clazz.getSimpleName(), format(msg, args));
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (infoEnabled)
            Log.i(tag, msg, tr);
    }

    public static void log(String tag, Object msg) {
        // String.valueOf makes a null msg print as "null".
        debug(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void log(String tag, String msg, Object... args) {
        debug(tag, format(msg, args));
    }

    public static void log(Class<?> clazz, String msg, Object... args) {
        debug(clazz.getSimpleName(), format(msg, args));
    }

    public static void log(Throwable tr) {
        debug(tr);
    }

    /**
     * d and b are plain aliases for debug and share its flag.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(Class<?> clazz, String msg) {
        debug(clazz, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void b(String tag, String msg) {
        debug(tag, msg);
    }

    public static void b(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void i(String tag, String msg, Object... args) {
        info(tag, format(msg, args));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(Throwable tr) {
        error(tr);
    }

    public static void trace(String tag, String msg, Object... args) {
        // trace goes to verbose, not debug, so it needs verboseEnabled.
        verbose(tag, format(msg, args));
    }

    public static void logFormat(String tag, String msg, Object... args) {
        debug(tag, format(msg, args));
    }

    public static void logMessage(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logException(Throwable tr) {
        // These exception aliases all go to error and need errorEnabled.
        error(tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logError(Throwable tr) {
        error(tr);
    }

    public static void logError(Class<?> clazz, String msg) {
        error(clazz, msg);
    }

    public static void logError(Class<?> clazz, String msg, Throwable tr) {
        error(clazz, msg, tr);
    }

    public static void errorForClass(Class<?> clazz, String msg) {
        error(clazz, msg);
    }

    public static void exception(Throwable tr) {
        error(tr);
    }

    public static void printException(Throwable tr) {
        // Prints to standard error through printStackTrace rather than Log, and only while error
        // logging is on.
        if (isErrorEnabled()) {
            tr.printStackTrace();
        }
    }

    public static void printStackTrace(Throwable tr) {
        printException(tr);
    }

    public static void start(String funcName) {
        // start, beginTrace and traceBegin are aliases. The matching end call must pass the same
        // name string.
        startRecordFunc(funcName);
    }

    public static void beginTrace(String funcName) {
        startRecordFunc(funcName);
    }

    public static void traceBegin(String funcName) {
        startRecordFunc(funcName);
    }

    public static void end(String funcName) {
        endRecordFunc(funcName);
    }

    public static void endTrace(String funcName) {
        endRecordFunc(funcName);
    }

    public static void traceEnd(String funcName) {
        endRecordFunc(funcName);
    }

    private static HashMap<String, Object> extras = new HashMap<>();

}
