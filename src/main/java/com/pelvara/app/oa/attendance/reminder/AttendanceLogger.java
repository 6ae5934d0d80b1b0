/*
 * Collects attendance-check records in memory and appends messages to a log file, pruning old
 * entries once a 61-day window has passed. appendRecord and appendWithSeparator build the content
 * buffer, with ';' ending a record and ',' separating its parts. writeLog appends the given
 * message to log.txt and empties the buffer after a successful write. Before each write,
 * isLogWindowExpired compares a start time kept in the activity's preferences with the current
 * time; after 61 days trimLogFile removes the records containing the start month, and the start
 * time is reset.
 */
package com.pelvara.app.oa.attendance.reminder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.util.FileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AttendanceLogger {

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Preference keys: the flag marks that a start time has been stored, and timeKey holds that
     * start time in milliseconds.
     */
    private String flagKey = "if_start_kaoqin_log";
    private String timeKey = "start_kaoqin_time";
    /**
     * Set by isLogWindowExpired and read by trimLogFile, so a trim uses the start time loaded
     * earlier in the same writeLog call.
     */
    private long startTime;

    public StringBuilder content = new StringBuilder();

    public AttendanceLogger(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the app's internal files directory when external storage is not mounted; isFile appends
     * the file name log.txt to the directory path.
     */
    public static String getLogFilePath(boolean isFile) {
        String path;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = WbgApplicationLike.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        } else {
            path = FileStorage.attendanceLogDir;
        }

        if (isFile) {
            path += "log.txt";
        }
        return path;
    }

    public String getContent() {
        return content.toString();
    }

    public void writeLog(String message,long currentTimeMillis) {
        Logger.log("ALog", "[" + DateUtils.formatDateDefault(String.valueOf(currentTimeMillis)) + "]:" + message);
        // 超过期限则剔除旧日志
        if (isLogWindowExpired(currentTimeMillis)) {
            File log = new File(getLogFilePath(true));
            if (log.exists()) {
                // After trimming, the start time moves to now, so the next trim comes 61 days
                // later; if the file does not exist, the start time stays and the window test
                // stays true on each later write.
                trimLogFile();
                //更新当前写入记录的最新时间
                prefs.edit().putLong(timeKey, System.currentTimeMillis()).commit();
            }
        }

        FileUtils.createDir(getLogFilePath(false));
        File file = FileUtils.createFile(getLogFilePath(true));

        if (file != null) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(message);
                writer.flush();
                writer.close();
                // The buffer is cleared only after a successful write; on an IOException its
                // records are kept.
                content.delete(0, content.length());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String appendWithSeparator(String message, boolean isEndOfRecord) {
        if (isEndOfRecord) {
            content.append(message).append(";");
        } else {
            content.append(message).append(",");
        }
        return content.toString();
    }

    public void appendRecord(String message) {
        appendWithSeparator(message, true);
    }


    /**
     * 判断日志起始时间距今是否已满61天，首次调用时记录起始时间
     */
    public boolean isLogWindowExpired(long currentTimeMillis) {
        // prefs is assigned here, and writeLog's later commit depends on it. The first call stores
        // the current time as the start and returns false.
        prefs = activity.getPreferences(Activity.MODE_MULTI_PROCESS);

        // 存储日志开始时间
        if (!prefs.getBoolean(flagKey, false)) {
            //写入开始时间-当前时间
            prefs.edit().putLong(timeKey, currentTimeMillis).commit();
            prefs.edit().putBoolean(flagKey, true).commit();
            return false;
        } else {
            startTime = prefs.getLong(timeKey, 0L);
            return isOlderThan61Days(startTime, currentTimeMillis);
        }
    }

    public boolean isOlderThan61Days(long from, long to) {
        long millis = to - from;
        // Whole days by integer division: from 0 to 5,270,400,000 ms gives 61 days and returns
        // true, while one millisecond less gives 60 and returns false.
        long days = millis / (1000 * 60 * 60 * 24);

        return days >= 61;
    }

    private String readLogFile() {
        StringBuilder sb = new StringBuilder();
        // Lines are joined without line breaks, so trimLogFile splits records on ';' rather than
        // by line.
        try (BufferedReader reader = new BufferedReader(new FileReader(getLogFilePath(true)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 剔除日志起始时间所在月份的日志记录，并重写日志文件
     */
    private void trimLogFile() {
        // 将日志按记录拆分，找出起始时间所在月份的记录
        StringBuilder deleted = new StringBuilder();
        String content = readLogFile();
        String[] logs = content.split(";");
        for (String item : logs) {
            // 起始时间所在月份的日志
            if (item.contains(DateUtils.formatYearMonth(startTime))) {
                deleted.append(item).append(";");
            }
        }

        content = content.replace(deleted.toString(), "");
        FileUtils.createDir(getLogFilePath(false));
        File file = FileUtils.createFile(getLogFilePath(true));

        if (file != null) {
            try (FileWriter writer = new FileWriter(file, false)) {
                writer.write(content);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
