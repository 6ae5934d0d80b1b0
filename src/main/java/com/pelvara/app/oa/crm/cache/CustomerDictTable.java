/*
 * Stores the customer dictionaries (statuses, sources, categories, levels) in customer_dicts, one
 * row per kind keyed by the DICT_URL constants, and caches each list in memory. Getters load a
 * list from its row whenever the cache is null or empty, and the find methods look up an id in
 * those lists. The setters write the rows that CustomerDictSync fills after reload clears the
 * table. When OnCustomerDictsChangedEvent arrives, the cached lists are emptied and read again
 * from the database.
 */
package com.pelvara.app.oa.crm.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerDictTable extends DictTable {
    private static volatile CustomerDictTable instance;

    @Override
    public ContentValues toContentValues(Object o) {
        return toValues((DBDicts) o);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readDicts(cursor);
    }

    private CustomerDictTable() {
        EventBus.getDefault().register(this);
    }

    public static CustomerDictTable getInstance() {
        if (instance == null) {
            synchronized (CustomerDictTable.class) {
                if (instance == null) {
                    instance = new CustomerDictTable();
                }
            }
        }
        return instance;
    }

    /**
     * Lists are cleared in place, so a list a caller got earlier from a getter becomes empty too.
     * Each getter then sees an empty cache and queries its row again.
     */
    public void onEventMainThread(OnCustomerDictsChangedEvent event) {
        if (statuses != null) {
            statuses.clear();
        }
        if (levels != null) {
            levels.clear();
        }
        if (categories != null) {
            categories.clear();
        }
        if (sources != null) {
            sources.clear();
        }
        statuses = getStatuses();
        levels = getLevels();
        categories = getCategories();
        sources = getSources();
    }

    @Override
    public String getTableName() {
        return "customer_dicts";
    }

    @Override
    public void release() {
        // Unregisters from EventBus and drops the singleton, so the next getInstance builds a new
        // table bound to the current CrmDatabase.
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    public DBDicts readDicts(Cursor c) {
        return DBDicts.builder(c);
    }

    public ContentValues toValues(DBDicts dicts) {
        return DBDicts.change2ContentValues(dicts);
    }

    public void reload() {
        deleteAll();
    }

    public DictItem findStatusById(int statusId) {
        // An unknown or unnamed id falls back to the placeholder item with id -1.
        return findItem(getStatuses(), statusId, new DictItem("未知状态", -1));
    }

    // 客户状态
    private List<DictItem> statuses = getStatuses();

    /**
     * Returns the cached list and reads it again whenever it is null or empty, so before any sync
     * each call queries the database. The field initialiser also calls this while the singleton is
     * being built, before the constructor registers for events.
     */
    public List<DictItem> getStatuses() {
        if (statuses == null || statuses.isEmpty()) {
            statuses = loadItems(DICT_URL_STATUS);
        }
        return statuses;
    }

    public List<DictItem> getStatusesWithUnknown() {
        // Returns a new list, so adding the placeholder does not change the cache.
        List<DictItem> list = new ArrayList<>();
        list.addAll(getStatuses());
        list.add(new DictItem("未知状态", -1));
        return list;
    }

    public DictItem findSourceById(int sourceId) {
        return findItem(getSources(), sourceId, null);
    }

    // 客户来源
    private List<DictItem> sources = getSources();
    public List<DictItem> getSources() {
        if (sources == null || sources.isEmpty()) {
            sources = loadItems(DICT_URL_CUSTOMER_SOURCE);
        }
        return sources;
    }


    public DictItem findCategoryById(int categoryId) {
        return findItem(getCategories(), categoryId, null);
    }

    // 客户类别
    private List<DictItem> categories = getCategories();
    public List<DictItem> getCategories() {
        if (categories == null || categories.isEmpty()) {
            categories = loadItems(DICT_URL_CATEGORY);
        }
        return categories;
    }

    public DictItem findLevelById(int levelId) {
        return findItem(getLevels(), levelId, null);
    }

    // 客户级别
    private List<DictItem> levels = getLevels();

    public List<DictItem> getLevels() {
        if (levels == null || levels.isEmpty()) {
            levels = loadItems(DICT_URL_LEVEL);
        }
        return levels;
    }

    /**
     * Ids below 1 are treated as 1. A named match returns a new item with that id and name.
     * Otherwise defaultItem is returned, or, when it is null, a new item with the id and an empty
     * name. Example: findStatusById(0) looks for id 1 and, if that id is missing, returns the
     * placeholder with id -1; findLevelById(7) with no level 7 returns an item with id 7 and name
     * "".
     */
    private DictItem findItem(List<DictItem> items, int itemId, DictItem defaultItem) {
        if (itemId < 1) itemId = 1;
        DictItem item = new DictItem(itemId);
        if (items != null && !items.isEmpty()) {
            for (DictItem i : items) {
                if (i.getId() == itemId) {
                    item.setName(i.getName());
                    if (!TextUtils.isEmpty(i.getName())) {
                        defaultItem = item;
                    }
                    break;
                }
            }
        }
        if (defaultItem == null) {
            if (TextUtils.isEmpty(item.getName())) {
                item.setName("");
            }
            defaultItem = item;
        }
        return defaultItem;
    }

    public void setLevels(List<DictItem> levels) {
        saveItems(DICT_URL_LEVEL, levels);
    }

    public void setSources(List<DictItem> sources) {
        saveItems(DICT_URL_CUSTOMER_SOURCE, sources);
    }

    public void setCategories(List<DictItem> categories) {
        saveItems(DICT_URL_CATEGORY, categories);
    }

    public void setStatuses(List<DictItem> statuses) {
        saveItems(DICT_URL_STATUS, statuses);
    }

    /**
     * Each list is stored as one DBDicts row whose id is the dictionary constant.
     */
    private void saveItems(int dictUrl, List<DictItem> items) {
        save(new DBDicts(dictUrl, items));
    }

    private List<DictItem> loadItems(int dictUrl) {
        DBDicts dicts = (DBDicts) queryFirst("id=?", new String[]{"" + dictUrl});
        // A missing row yields a new empty list. Otherwise the row's own items list is returned
        // and becomes the cache.
        return dicts == null ? new ArrayList<DictItem>() : dicts.items;
    }

    /**
     * These are the row ids in customer_dicts for each dictionary kind.
     */
    public static final int DICT_URL_CUSTOMER_SOURCE = 1;
    public static final int DICT_URL_CATEGORY = 2;
    public static final int DICT_URL_LEVEL = 0;
    public static final int DICT_URL_STATUS = 3;

}
