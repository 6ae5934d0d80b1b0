/*
 * Shared base for the statistic singletons. It loads the page-to-event-id config from the
 * statistic XML resource, appends events as one JSON object per line to statistic/data.log in the
 * app files directory, and uploads that file to statistics/actions. All state is static, so every
 * subclass instance shares the config, the in-memory buffer and the buffering flag. While an
 * upload runs, buffering is true and saveEvent keeps new lines in memory. The first saveEvent
 * after the upload ends writes the buffer and its own line to the file.
 */
package com.pelvara.lib.statistic;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.TimingLogger;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BaseStatistic {

    /**
     * True from the start of sendCachedData until its success or failure callback runs. While it
     * is set, saveEvent writes to buffer instead of the file.
     */
    protected static boolean buffering;

    private static File cacheDir;

    /**
     * Holds lines saved during an upload, each ending in "\r\n".
     */
    protected static StringBuilder buffer;

    /**
     * Maps "wap", "activity" and "fragment" to lists of entries with "name" and "id" keys. It is
     * null before loading and after a failed parse.
     */
    protected static Map<String, List<Map<String, String>>> configMap;

    static {
        // Runs on class load, so AppHelper.application must be set before any statistic class is first
        // used.
        cacheDir = AppHelper.application
                .getFilesDir();
    }

    /**
     * Because these fields are static, each new instance (one per subclass singleton) replaces the
     * shared buffer and clears the flag. Any lines buffered so far are dropped.
     */
    public BaseStatistic() {
        buffer = new StringBuilder();
        buffering = false;
    }

    public void onActivityCreate(String page) {
    }

    public void onFragmentCreate(String page) {
    }

    public void onActivityResume(String page) {
    }

    public void onActivityPause(String page) {

    }

    public void onEvent() {

    }

    public void onWebEvent(String page) {
    }

    protected void saveEvent(String eventId, long timestamp) {
        if (cacheDir == null || !cacheDir.isDirectory()) {
            Logger.e("_statistic", "no cache dir");
            return;
        }

        TimingLogger tLog = new TimingLogger("_statistic", "SAVE STATISTIC");

        // An empty id records nothing. Each line has the form {"a":id,"t":millis}, with the id
        // inserted as it is, without escaping.
        if (eventId.length() > 0) {
            String s = "{\"a\":\"" + eventId + "\",\"t\":" + timestamp + "}";
            tLog.addSplit("to Json String");

            try {
                String fileDir = cacheDir.getPath() + "/statistic";
                // During an upload the line waits in memory rather than being appended to the file
                // that is being read and will be deleted.
                if (buffering) {
                    buffer.append(s + "\r\n");
                } else {
                    if (buffer.length() > 0) {
                        File dir = new File(fileDir);
                        if (!dir.exists()) {
                            boolean b = dir.mkdirs();
                            tLog.addSplit("new folder " + b);
                        }

                        // write into cache
                        File file = new File(fileDir + "/data.log");
                        // Append mode keeps the events already in the file.
                        FileWriter writer = new FileWriter(file, true);
                        // The buffer already ends in "\r\n", so this adds a blank line before the
                        // new event. sendCachedData skips empty lines.
                        String msg = buffer.toString() + "\r\n";
                        writer.write(msg);
                        buffer.delete(0, buffer.length());
                        msg = s + "\r\n";
                        writer.write(msg);
                        writer.flush();
                        writer.close();
                    } else {
                        File dir = new File(fileDir);
                        if (!dir.exists()) {
                            boolean b = dir.mkdirs();
                            tLog.addSplit("new folder " + b);
                        }

                        // write into cache
                        File file = new File(fileDir + "/data.log");
                        FileWriter writer = new FileWriter(file, true);
                        writer.write(s + "\r\n");
                        writer.flush();
                        writer.close();
                    }
                }

                tLog.addSplit("write into file");
                tLog.dumpToLog();
            } catch (IOException e) {
                Logger.w("_statistic", "file error" + e.toString());
            }
        }
    }

    protected void sendCachedData(final Context context, final boolean isDeleteOnError) {
        if (cacheDir == null || !cacheDir.isDirectory()) {
            Logger.e("_statistic", "no cache dir");
            return;
        }

        final TimingLogger tLog = new TimingLogger("_statistic", "send data ");
        try {
            String fileDir = cacheDir.getPath() + "/statistic";
            final File file = new File(fileDir + "/data.log");
            if (!file.exists()) {
                Logger.e("_statistic", "NO statistic information FOUND");
                return;
            }

            // Set before reading, so events saved from this point on are buffered and survive the
            // file's deletion.
            buffering = true;

            FileReader reader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(reader);
            String line;
            StringBuilder l = new StringBuilder();
            l.append("[");
            // Builds JSON array text: two stored lines give "[{...},{...}]" once the trailing
            // comma is removed, and an empty file gives "[]".
            while ((line = bReader.readLine()) != null) {
                if (line.length() > 0) {
                    l.append(line + ",");
                }
            }
            int comma = l.lastIndexOf(",");
            if (comma > 0) {
                l.deleteCharAt(comma);
            }
            l.append("]");

            JSONObject payload = new JSONObject();
            // The array is stored as a string value, so the request body carries it as escaped
            // text rather than as a nested array.
            payload.put("actionList", l.toString());
            bReader.close();
            tLog.addSplit("read file ");
            PelvaraRestClient.postWithCallbacks(context,
                    "statistics/actions",
                    null,
                    payload.toString(),
                    new PelvaraRestClient.JsonCallback() {
                        @Override
                        public void onJsonValue(String response, Object parseResult) {
                            // On success the file is removed. Buffered lines stay in memory until
                            // the next saveEvent.
                            boolean b = file.delete();
                            tLog.addSplit("success: delete file " + b);
                            buffering = false;
                            tLog.dumpToLog();
                        }
                    },
                    new PelvaraRestClient.FailureCallback() {
                        @Override
                        public void onFailure(Context context, int statusCode, String errorMsg, String errorDetail) {
                            // On failure the file is kept unless the caller asked for deletion, so
                            // it is sent again later with newer events appended.
                            if (isDeleteOnError) {

                                boolean b = file.delete();
                                tLog.addSplit("fail: delete file " + b);
                            } else {
                                tLog.addSplit("fail: keep file");
                            }
                            buffering = false;
                            tLog.dumpToLog();
                        }
                    }
            );
        } catch (FileNotFoundException e) {
            Logger.w("_statistic", "file not found");
        } catch (IOException e) {
            Logger.w("_statistic", "IOException while read file");
        } catch (JSONException e) {
            Logger.w("_statistic", "JASONException occurs");
        }
    }

    /**
     * Rebuilds configMap from R.xml.statistic.
     */
    protected void loadConfig() {
        XmlResourceParser xr = AppHelper.application
                .getResources()
                .getXml(R.xml.statistic);
        if (xr != null) {
            configMap = new HashMap<>();
            TimingLogger tLog = new TimingLogger("_statistic", "parse xml");
            int eventType;
            List<Map<String, String>> b = new ArrayList<>();
            List<Map<String, String>> c = new ArrayList<>();
            List<Map<String, String>> f = new ArrayList<>();
            try {
                tLog.addSplit("----parse start");
                // Every parser event builds a map from the name and id attributes, but only start
                // tags named wap, activity or fragment are kept, in document order.
                while ((eventType = xr.next()) != XmlPullParser.END_DOCUMENT) {
                    String name = xr.getAttributeValue(null, "name");
                    String id = xr.getAttributeValue(null, "id");
                    Map<String, String> m = new HashMap<>();
                    m.put("name", name);
                    m.put("id", id);
                    if (eventType == XmlPullParser.START_TAG && "wap".equals(xr.getName())) {
                        b.add(m);
                    } else if (eventType == XmlPullParser.START_TAG && "activity".equals(xr.getName())) {
                        c.add(m);
                    } else if (eventType == XmlPullParser.START_TAG && "fragment".equals(xr.getName())) {
                        f.add(m);
                    }
                }

                // All three keys are put even when their lists are empty. After a successful
                // parse, size is therefore 3 and callers do not reload.
                configMap.put("wap", b);
                configMap.put("activity", c);
                configMap.put("fragment", f);
                tLog.addSplit("----parse end");
                tLog.dumpToLog();
            } catch (Exception e) {
                Logger.w("_statistic", "ERROR parsing statistic.xml");
                // A parse error sets the map to null, so the next lookup tries loading again.
                configMap = null;
            }
        }
    }
}
