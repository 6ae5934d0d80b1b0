/*
 * Caches a project's task calendar one month at a time and turns a chosen day into the task models
 * a calendar widget shows. One shared instance holds the current year, month and day, the board
 * and principal filters, and the project id. setDate, setFilters and reload fetch from the server
 * when the matching month is not cached, and the success callback files the month's day list under
 * a key and notifies the listener with 0. getTasksForDay reads that cached list, so it returns
 * nothing until a fetch for that month and those filters has finished.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.projects.model.ProjectCalendarModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectCalendarManager {
    /**
     * Created lazily by getInstance and dropped by clearCache, after which the next getInstance
     * builds a new one.
     */
    private static ProjectCalendarManager instance;

    private String boardId;
    private String principalId;
    private String projectId;

    /**
     * Maps a year-month-board-principal key to that month's day list, where index 0 holds day 1.
     */
    private Map<String, List<ProjectCalendarModel.ProjectCalendarModelDay>> dayCache = new HashMap<>();
    /**
     * Called with 0 when cached data for the current key is ready or a fetch has just been stored.
     */
    private ResultCallback listener;
    /**
     * Last date passed in; month goes straight to Calendar.set, so it is zero-based (0 is
     * January).
     */
    private int year;
    private int month;
    private int day;

    private ProjectCalendarManager() {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public static ProjectCalendarManager getInstance() {
        // The second check under the class lock stops a thread that waited on the lock from
        // building another instance.
        if (instance == null) {
            synchronized (ProjectCalendarManager.class) {
                if (instance == null) {
                    instance = new ProjectCalendarManager();
                }
            }
        }
        return instance;
    }

    public void setFilters(String boardId, String principalId) {
        this.boardId = boardId;
        this.principalId = principalId;
        // The key combines the new filters with the stored year and month, so returning to an
        // already fetched combination only notifies the listener.
        List<ProjectCalendarModel.ProjectCalendarModelDay> days = dayCache.get(cacheKey());
        // When no listener is set, a cached month is fetched again, because the else branch runs.
        if (days != null && listener != null) {
            listener.callback(0);
        } else {
            requestCalendar(this.year, this.month, this.day, projectId, this.boardId, this.principalId);
        }
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        List<ProjectCalendarModel.ProjectCalendarModelDay> days = dayCache.get(cacheKey());
        // Nothing is sent when the month is already cached, and the listener is not called in that
        // case either.
        if (days == null)
            requestCalendar(year, month, day, projectId, this.boardId, this.principalId);
    }

    public List<TaskModel> getTasksForDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        List<TaskModel> tasks = new ArrayList<>();
        List<ProjectCalendarModel.ProjectCalendarModelDay> days = dayCache.get(cacheKey());
        // Day is 1-based: day 1 reads index 0, and a day past the list end, for example 31 in a
        // 30-entry month, gives an empty list.
        if (days == null || day <= 0 || day > days.size()) return tasks;
        ProjectCalendarModel.ProjectCalendarModelDay calendarModelDay = days.get(day - 1);
        if (calendarModelDay != null) {
            tasks.addAll(toTaskModels(calendarModelDay.tasks));
        }
        return tasks;
    }

    /**
     * Copies the fields the widget needs into new TaskModel objects; a null or empty list gives an
     * empty result.
     */
    private List<TaskModel> toTaskModels(List<TaskDetail> taskDetails) {
        List<TaskModel> taskModels = new ArrayList<>();
        if (taskDetails != null && taskDetails.size() > 0) {
            for (TaskDetail taskDetail : taskDetails) {
                TaskModel taskModel = new TaskModel();
                taskModel.id = taskDetail.id;
                taskModel.title = taskDetail.title;
                taskModel.priority = taskDetail.priority;
                taskModel.childTask = taskDetail.childTask;
                taskModel.completedChildTask = taskDetail.completedChildTask;
                taskModel.dueDate = taskDetail.dueDate;
                taskModel.fileAmount = taskDetail.fileAmount;
                taskModels.add(taskModel);
            }
        }
        return taskModels;
    }

    public void reload() {
        requestCalendar(
                this.year,
                this.month,
                this.day,
                this.projectId,
                this.boardId,
                this.principalId
        );
    }

    /**
     * Stores the filters and project id first, so later reload and setFilters calls reuse them.
     */
    public void requestCalendar(int year, int month, int day, String projectId, String boardId, String principalId) {
        this.boardId = boardId;
        this.principalId = principalId;
        this.projectId = projectId;
        String url = "project/projects/tasks/view/calendar/" + projectId;
        Map<String, String> params = new HashMap<>();
        // toMillis also writes year, month and day into the fields, and that must happen before
        // cacheKey below so the key names the requested month rather than the previous one.
        params.put("month", String.valueOf(toMillis(year, month, day)));
        params.put("board", boardId);
        params.put("principal", principalId);
        final String requestKey = cacheKey();
        PelvaraRestClient.getBuilder(url)
                .params(params)
                .execute(new ResponseCallback<WbgResponse<ProjectCalendarModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectCalendarModel> response) {
                        ProjectCalendarModel calendarModel = response.data;
                        if (calendarModel != null) {
                            // The key is taken when the request is sent, so the data is filed
                            // under the month and filters it was requested for.
                            if (dayCache != null)
                                dayCache.put(requestKey, calendarModel.days);
                            if (listener != null)
                                listener.callback(0);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // On failure only the server message is shown; nothing is cached and the
                        // listener is not called.
                        AppHelper.showToast(message);
                    }
                });
    }

    private long toMillis(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // clear() zeroes the time fields, so the result is midnight of that date in the default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Gives the same midnight value as toMillis, but for the stored date and without changing any
     * field.
     */
    public long getDateMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private String cacheKey() {
        // Day is not part of the key, so every day of a month shares one entry.
        return year + "-" + month + "-" + boardId + "-" + principalId;
    }

    /**
     * Empties the map, then drops it and the shared instance, so callers must call getInstance
     * again to get a manager with an empty cache.
     */
    public void clearCache() {
        if (dayCache != null)
            dayCache.clear();
        dayCache = null;
        instance = null;
    }
}
