// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog.Xlog), not served (native): a pure-Java appender that writes one text line per log call to <logDir>/<prefix>_<yyyyMMdd>.xlog.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};

    private static final Object LOCK = new Object();

    private static Writer writer;

    private static int level = LEVEL_INFO;

    private static boolean consoleLogOpen = false;

    public Xlog() {
    }

    /**
     * Opens the appender: lines at or above level go to a file in logDir (made if missing),
     * named after the prefix and the day. The library-loading flag, mode and cache folder have no
     * use here: every line is written through at once.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix) {
        synchronized (LOCK) {
            closeWriter();
            Xlog.level = level;
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String name = (namePrefix == null || namePrefix.isEmpty() ? "" : namePrefix + "_") + day + ".xlog";
            try {
                writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), Charset.forName("UTF-8"));
            } catch (IOException e) {
                writer = null;
                android.util.Log.e("Xlog", "cannot open log file in " + logDir, e);
            }
        }
    }

    /**
     * Also echo the lines to the Android log.
     */
    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // the file is gone; nothing more to write to it
            }
            writer = null;
        }
    }

    private static void write(int lineLevel, String tag, String log) {
        if (lineLevel < level) {
            return;
        }
        if (consoleLogOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + lineLevel, tag, String.valueOf(log));
        }
        synchronized (LOCK) {
            if (writer == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try {
                writer.write("[" + LEVEL_NAMES[lineLevel] + "][" + time + "][" + android.os.Process.myPid() + ", "
                        + Thread.currentThread().getId() + "][" + tag + "] " + log + "\n");
                writer.flush();
            } catch (IOException e) {
                closeWriter();
            }
        }
    }

    @Override
    public void logV(String tag, String log) {
        write(LEVEL_VERBOSE, tag, log);
    }

    @Override
    public void logD(String tag, String log) {
        write(LEVEL_DEBUG, tag, log);
    }

    @Override
    public void logI(String tag, String log) {
        write(LEVEL_INFO, tag, log);
    }

    @Override
    public void logW(String tag, String log) {
        write(LEVEL_WARNING, tag, log);
    }

    @Override
    public void logE(String tag, String log) {
        write(LEVEL_ERROR, tag, log);
    }

    @Override
    public void appenderClose() {
        synchronized (LOCK) {
            closeWriter();
        }
    }
}
