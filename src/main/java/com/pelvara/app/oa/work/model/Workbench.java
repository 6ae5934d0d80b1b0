package com.pelvara.app.oa.work.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench layout: the apps on the main page (in order, grouped by their group id), the apps
 * under "more", and the hidden ones.
 */
public class Workbench {

    private List<OfficeAppItem> mainConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> moreConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> hiddenConsoleComponentList = new ArrayList<>();

    public List<OfficeAppItem> getMainConsoleComponentList() {
        if (mainConsoleComponentList == null) {
            mainConsoleComponentList = new ArrayList<>();
        }
        return mainConsoleComponentList;
    }

    public List<OfficeAppItem> getMoreConsoleComponentList() {
        if (moreConsoleComponentList == null) {
            moreConsoleComponentList = new ArrayList<>();
        }
        return moreConsoleComponentList;
    }

    /** A copy with lists and items of its own. */
    public Workbench deepClone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Workbench.class);
    }
}
