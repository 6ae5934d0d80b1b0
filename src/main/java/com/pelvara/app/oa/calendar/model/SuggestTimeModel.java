/*
 * Parses a time-suggestion response into busy-user lists per day and slot, then checks whether a
 * proposed meeting interval touches any busy slot. parseResponse fills the ordinary fields through
 * JsonUtils and builds data by hand from busyQuarterMap. checkSuggest walks the start day, each
 * whole day in between and the end day, calling checkConflict on slot ranges, and returns 19, 18
 * or 20 as its javadoc lists. It reads suggestTime.data without a null check, so it needs a model
 * produced by parseResponse.
 */
package com.pelvara.app.oa.calendar.model;

import android.text.TextUtils;

import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestTimeModel implements Serializable {
    private static final long serialVersionUID = 8154761516415028624L;
    public List<String> refUsers;
    public List<UserMeta> refUsersInfo;
    /**
     * Outer keys are the day values checkSuggest gets from DateUtils.startOfDay, and inner keys
     * are slot indices from DateUtils.fiveMinuteSlot; an empty list means nobody is busy in that
     * slot.
     */
    public HashMap<Long/*日的零点时间戳*/, HashMap<Integer/*时间段*/, List<String>/*忙碌人员*/>> data;

    //需要自定义反序列化的地方
    public static SuggestTimeModel parseResponse(JSONObject object){
        SuggestTimeModel returnObj;
        if (object == null){
            return null;
        }else{
            try {
                //1. 普通字段反序列化
                returnObj = JsonUtils.fromJsonString(object.toString(), SuggestTimeModel.class);
                //2. 解析 busyQuarterMap
                HashMap<Long, HashMap<Integer, List<String>>> data = new HashMap<>();
                // org.json's getJSONObject throws JSONException when busyQuarterMap is missing or
                // is not an object, so the catch below makes the whole result null in that case.
                JSONObject busyQuarterMap = object.getJSONObject("busyQuarterMap");
                if (busyQuarterMap != null) {
                    Iterator<String> busyQuarterMapKeys = busyQuarterMap.keys();
                    while (busyQuarterMapKeys.hasNext()) {
                        String propName = busyQuarterMapKeys.next();
                        HashMap<Integer, List<String>> value = new HashMap<>();
                        if (propName != null && !TextUtils.isEmpty(propName)) {
                            if (busyQuarterMap.has(propName))  {
                                JSONObject entryObject = busyQuarterMap.getJSONObject(propName);
                                Iterator<String> entryObjectKey = entryObject.keys();
                                while (entryObjectKey.hasNext()) {
                                    String aEntryObjectKey = entryObjectKey.next();
                                    if (aEntryObjectKey != null && !TextUtils.isEmpty(aEntryObjectKey)) {
                                        JSONArray entryObjectArray = null;
                                        if (entryObject.has(aEntryObjectKey)) {
                                            // getJSONArray throws JSONException when a slot value
                                            // is not an array, which also ends in a null result.
                                            entryObjectArray = entryObject.getJSONArray(aEntryObjectKey);
                                        }
                                        if (entryObjectArray != null) {
                                            List<String> entryItem = new ArrayList<>();
                                            for (int i = 0; i < entryObjectArray.length(); i++) {
                                                entryItem.add(entryObjectArray.getString(i));
                                            }
                                            // Integer.valueOf and Long.valueOf throw
                                            // NumberFormatException for non-numeric keys; the
                                            // JSONException catch does not handle that, so it
                                            // reaches the caller.
                                            value.put(Integer.valueOf(aEntryObjectKey), entryItem);
                                        }
                                    }
                                }
                            }
                            // A day whose object has no slots is still stored, as an empty map.
                            data.put(Long.valueOf(propName), value);
                        }
                    }
                }
                returnObj.data = data;
            } catch (JSONException e) {
                returnObj = null;
                e.printStackTrace();
            }
        }
        return  returnObj;
    }

    /**
     * @param suggestTime 建议时间
     * @param startAt     会议开始时间
     * @param endAt       会议结束时间
     * @return 19 没有冲突，18 存在冲突日程，20 缺少某天的数据
     */
    public static int checkSuggest(SuggestTimeModel suggestTime, long startAt, long endAt) {
        // Both bounds are reduced to their day keys so the interval can be split into days.
        long start = DateUtils.startOfDay(startAt);
        long end = DateUtils.startOfDay(endAt);
        int result;
        // Example: startAt on day D in slot 100 and endAt on day D+2 in slot 30 checks D from slot
        // 100 up to the size of D's map, D+1 in full, then D+2 from slot 0 up to but not including
        // slot 30.
        if (end > start) {
            //1，开始时间检查
            HashMap<Integer, List<String>> startDayOfMap = suggestTime.data.get(start);
            if (startDayOfMap == null) {
                return 20;
            }
            int startSlot = DateUtils.fiveMinuteSlot(startAt);
            // Using the map size as the upper bound assumes the day's slot keys run from 0 without
            // gaps.
            int startSlotEnd = startDayOfMap.size();
            boolean startSlotIsNotValid = checkConflict(startSlot, startSlotEnd, startDayOfMap);
            if (startSlotIsNotValid) {
                return 18;
            }
            //2，中间天的检查
            long tmp = start + 86400000L;
            while (tmp < end) {
                HashMap<Integer, List<String>> thisDayMap = suggestTime.data.get(tmp);
                if (thisDayMap == null) {
                    return 20;
                }
                int thisDayStart = 0;
                int thisDayEnd = thisDayMap.size();
                boolean thisDayIsNotValid = checkConflict(thisDayStart, thisDayEnd, thisDayMap);
                if (thisDayIsNotValid) {
                    return 18;
                }
                tmp = tmp + 86400000L;
            }
            //3. 结束时间检查（循环结束后的那一天）
            HashMap<Integer, List<String>> endDayMap = suggestTime.data.get(tmp);
            if (endDayMap == null) {
                return 20;
            }
            int endSlot = DateUtils.fiveMinuteSlot(endAt);
            // The end slot is exclusive, so a meeting that ends exactly at the start of a slot
            // does not test that slot.
            boolean endSlotIsNotValid = checkConflict(0, endSlot, endDayMap);
            if (endSlotIsNotValid) {
                return 18;
            }
            result = 19;
        } else {
            // Also taken when endAt's day is earlier than startAt's; if endSlot is not above
            // startSlot, no slot is tested and the result is 19.
            HashMap<Integer, List<String>> thisDayOfMap = suggestTime.data.get(start);
            if (thisDayOfMap == null) {
                return 20;
            }
            int startSlot = DateUtils.fiveMinuteSlot(startAt);
            int endSlot = DateUtils.fiveMinuteSlot(endAt);
            boolean slotIsNotValid = checkConflict(startSlot, endSlot, thisDayOfMap);
            if (slotIsNotValid) {
                return 18;
            }
            result = 19;
        }
        return result;
    }

    /**
     * @param startIndex 从哪个时间段开始，0代表从零点开始
     * @param endIndex   到哪个时间段（不包含）
     * @param map        单日的数据结构
     * @return 是否存在冲突日程
     */
    private static boolean checkConflict(int startIndex, int endIndex, HashMap<Integer, List<String>> map) {
        boolean slotIsNotValid = false;
        // Stops at the first slot with any busy user. An empty range, with startIndex at or past
        // endIndex, reports no conflict, and every index in the range needs an entry in the map.
        for (int i = startIndex; i < endIndex; i++) {
            List<String> slotIemStart = map.get(i);
            if (slotIemStart.size() > 0) {
                slotIsNotValid = true;
                break;
            }
        }
        return slotIsNotValid;
    }
}
