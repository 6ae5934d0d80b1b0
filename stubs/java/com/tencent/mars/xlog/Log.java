// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog.Log), not served (native): the log front end that hands lines to the installed LogImp.
package com.tencent.mars.xlog;

public class Log {

    /**
     * Where the lines go (Xlog writes them to its file).
     */
    public interface LogImp {

        void logV(String tag, String log);

        void logD(String tag, String log);

        void logI(String tag, String log);

        void logW(String tag, String log);

        void logE(String tag, String log);

        void appenderClose();
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    /**
     * Closes the log file; lines logged afterwards are dropped.
     */
    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void v(String tag, String msg) {
        if (logImp != null) {
            logImp.logV(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logImp != null) {
            logImp.logD(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logImp != null) {
            logImp.logI(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logImp != null) {
            logImp.logW(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logImp != null) {
            logImp.logE(tag, msg);
        }
    }
}
