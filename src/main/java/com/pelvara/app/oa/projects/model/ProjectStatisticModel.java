/*
 * Holds project statistics and parses them from JSON strings with JsonUtils and org.json. One
 * model holds the statistic sections as strings built by bildModel. Lists of models come from
 * three parsers: per-board counts, per-member counts and per-day created/completed counts keyed by
 * date. setInitData then lays the per-day list onto a continuous day range, inserting zero entries
 * for days with no data. Day matching depends on parsingProcessData and setInitData both using
 * local midnight in the default time zone.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目统计model
 */
public class ProjectStatisticModel implements Serializable {
    public int total;
    public int done;
    public int todo;
    /**
     * Only filled by parsingProcessData, or zeroed by setInitData for days missing from the data.
     */
    public int completed;
    public int created;
    /**
     * These section strings are set by bildModel from the key of the same name, with null replaced
     * by an empty string.
     */
    public String taskStatistic;
    public String boardTaskStatistic;
    public String processStatistic;
    public String distributedStatistic;
    public String priorityStatistic;
    public String memberTasks;
    public String todayProcessStatistic;
    /**
     * parsingData stores the board id and name here, while parsingMemberTaskData reuses the same
     * two fields for the principal's id and full name.
     */
    public String taskBoardId;
    public String taskBoardName;
    /**
     * Milliseconds of local midnight for the parsed day key; it is the value setInitData compares
     * for equality.
     */
    public long date;

    /**
     * Appends one model per array element without clearing mList first, so repeated calls
     * accumulate. An element that is not an object throws JSONException, which is caught, so only
     * that element is dropped and the loop continues. Null or empty data adds nothing.
     */
    public static void parsingData(List<ProjectStatisticModel> mList, String data) {
        if (!isEmpty(data)) {
            JSONArray jsonArray = JsonUtils.parseJSONArray(data);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProjectStatisticModel model = new ProjectStatisticModel();
                    try {
                        model.total = JsonUtils.getInteger(jsonArray.getJSONObject(i), "total");
                        model.done = JsonUtils.getInteger(jsonArray.getJSONObject(i), "done");
                        model.todo = JsonUtils.getInteger(jsonArray.getJSONObject(i), "todo");
                        model.taskBoardId = JsonUtils.getString(jsonArray.getJSONObject(i), "taskBoardId");
                        model.taskBoardName = JsonUtils.getString(jsonArray.getJSONObject(i), "taskBoardName");
                        mList.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A string of spaces counts as non-empty; only null and "" are empty.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Unlike parsingData, this replaces the list contents and does nothing when mList is null. It
     * clears only once data is non-empty, so empty data leaves the previous entries in place.
     */
    public static void parsingMemberTaskData(List<ProjectStatisticModel> mList, String data) {
        if (mList != null && !isEmpty(data)) {
            mList.clear();
            JSONArray jsonArray = JsonUtils.parseJSONArray(data);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProjectStatisticModel model = new ProjectStatisticModel();
                    try {
                        model.total = JsonUtils.getInteger(jsonArray.getJSONObject(i), "total");
                        model.done = JsonUtils.getInteger(jsonArray.getJSONObject(i), "done");
                        model.todo = JsonUtils.getInteger(jsonArray.getJSONObject(i), "todo");
                        model.taskBoardId = JsonUtils.getString(jsonArray.getJSONObject(i), "principalId");

                        // The name comes from the nested principalIdInfo object's fullname, not
                        // from the element itself.
                        JSONObject principalIdInfo = JsonUtils.getJSONObject(jsonArray.getJSONObject(i), "principalIdInfo");
                        model.taskBoardName = JsonUtils.getString(principalIdInfo, "fullname");

                        mList.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads an object whose keys are yyyy-MM-dd day strings and whose values hold created and
     * completed counts. It appends one model per key in the order the keys iterate; setInitData
     * does not depend on that order. A key that fails to parse as a date throws ParseException,
     * which is caught, so that key is skipped.
     */
    public static void parsingProcessData(List<ProjectStatisticModel> mList, String data) {
        if (!isEmpty(data)) {
            JSONObject jsonObject = JsonUtils.parseJSONObject(data);
            if (jsonObject != null) {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {// 遍历JSONObject
                    try {
                        String key = it.next();
                        ProjectStatisticModel model = new ProjectStatisticModel();
                        JSONObject object = (JSONObject) jsonObject.get(key);
                        model.created = JsonUtils.getInteger(object, "created");
                        model.completed = JsonUtils.getInteger(object, "completed");
                        // A new formatter per key; it parses in the default time zone, so date is
                        // that zone's local midnight for the key.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        model.date = sdf.parse(key).getTime();
                        mList.add(model);
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Rebuilds mList as exactly one entry per day from stime up to but not including etime, in day
     * order. stime must be a local midnight for the equality match to hit the parsed dates.
     * Example: stime at midnight, etime three days later, and datas holding only the middle day
     * gives zero, that model, zero. When etime is not after stime, the result is an empty list. A
     * null datas leaves mList untouched.
     */
    public static void setInitData(long stime, long etime, List<ProjectStatisticModel> datas, List<ProjectStatisticModel> mList) {
        if (datas != null) {
            mList.clear();

            List<Long> data = new ArrayList<>();
            // Steps by one calendar day in the default time zone, so each entry stays on local
            // midnight across a daylight-saving change and keeps matching the parsed key dates.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(stime);
            for (long i = stime; i < etime; cal.add(Calendar.DAY_OF_MONTH, 1), i = cal.getTimeInMillis()) {
                data.add(i);
            }
            boolean flag;
            for (int i = 0; i < data.size(); i++) {
                flag = true;
                // A linear scan per day; the first model with an equal date wins, so later
                // duplicates for the same day are ignored.
                for (ProjectStatisticModel model : datas) {
                    if (data.get(i).longValue() == model.date) {
                        mList.add(model);
                        flag = false;
                        break;
                    }
                }

                // No data for this day, so a placeholder with zero counts keeps the day range
                // continuous.
                if (flag) {
                    ProjectStatisticModel model = new ProjectStatisticModel();
                    model.date = data.get(i);
                    model.created = 0;
                    model.completed = 0;
                    mList.add(model);
                }
            }
        }
    }

    /**
     * Fills only the section strings from one response object. Counts, board fields and date stay
     * at their defaults. A missing key becomes an empty string, so callers can test the length
     * without checking for null.
     */
    public static ProjectStatisticModel bildModel(JSONObject jsonObject) {
        ProjectStatisticModel model = new ProjectStatisticModel();
        model.taskStatistic = JsonUtils.getString(jsonObject, "taskStatistic") == null ? "" : JsonUtils.getString(jsonObject, "taskStatistic");
        model.memberTasks = JsonUtils.getString(jsonObject, "memberTasks") == null ? "" : JsonUtils.getString(jsonObject, "memberTasks");
        model.boardTaskStatistic = JsonUtils.getString(jsonObject, "boardTaskStatistic") == null ? "" : JsonUtils.getString(jsonObject, "boardTaskStatistic");
        model.processStatistic = JsonUtils.getString(jsonObject, "processStatistic") == null ? "" : JsonUtils.getString(jsonObject, "processStatistic");
        model.todayProcessStatistic = JsonUtils.getString(jsonObject, "todayProcessStatistic") == null ? "" : JsonUtils.getString(jsonObject, "todayProcessStatistic");
        model.distributedStatistic = JsonUtils.getString(jsonObject, "distributedStatistic") == null ? "" : JsonUtils.getString(jsonObject, "distributedStatistic");
        model.priorityStatistic = JsonUtils.getString(jsonObject, "priorityStatistic") == null ? "" : JsonUtils.getString(jsonObject, "priorityStatistic");
        return model;
    }
}
