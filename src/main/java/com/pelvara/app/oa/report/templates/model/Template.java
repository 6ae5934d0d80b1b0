/*
 * A report template: its identity fields, the list of element models and the default report-to
 * recipients. fromJson builds templates from org.json objects and parses each element with
 * JsonUtils into EModel; the SerializedName annotation lets Gson-based parsing fill items from the
 * same key. initDefault then copies existing content from a submitted report's ElementModel list
 * into the matching EModel items by id.
 */
package com.pelvara.app.oa.report.templates.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements Serializable {
    private String id;
    private String name;
    private int type;
    private int icon;
    private String templateClass;
    private boolean usable = true;

    @SerializedName("templateNodeDTOList")
    private List<EModel> items = new ArrayList<>();

    /**
     * fromJson never sets these, so they stay null unless another deserializer fills them; the
     * getters turn null into an empty list.
     */
    private List<Long> reportToIds;

    private List<UserMeta> reportToIdsInfo;

    @NonNull
    public List<Long> getReportToIds() {
        // When the field is null, a new list is returned each time, so adding to it does not
        // change the template.
        return reportToIds == null ? new ArrayList<Long>() : reportToIds;
    }

    @NonNull
    public List<UserMeta> getReportToInfos() {
        return reportToIdsInfo == null ? new ArrayList<UserMeta>() : reportToIdsInfo;
    }

    public List<EModel> getItems() {
        return items;
    }

    public boolean isBasicTemplate() {
        return "basic".equals(templateClass);
    }

    public boolean hasItem() {
        return items != null && !items.isEmpty();
    }

    /**
     * Reads only id, name, type, icon, templateClass and the element list; usable stays true. A
     * JSONException stops the loop but keeps the elements parsed before it, and elements that
     * parse to null are skipped.
     */
    public static Template fromJson(JSONObject jsonObject) {
        Template item = new Template();

        item.id = JsonUtils2.getString(jsonObject, "id");
        item.name = JsonUtils2.getString(jsonObject, "name");
        item.type = JsonUtils2.getInt(jsonObject, "type");
        item.icon = JsonUtils2.getInt(jsonObject, "icon");
        item.templateClass = JsonUtils2.getString(jsonObject, "templateClass");

        JSONArray itemArray = JsonUtils2.getJSONArray(jsonObject, "templateNodeDTOList");
        try {
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemJsonObject = itemArray.getJSONObject(i);
                EModel elementModel = JsonUtils.fromJsonString(itemJsonObject.toString(), EModel.class);
                if (elementModel != null) {
                    item.items.add(elementModel);
                }
            }
        } catch (JSONException ignored) {
        }

        return item;
    }

    /**
     * A null array gives an empty list; a bad entry is logged and ends parsing, returning the
     * templates built so far.
     */
    public static List<Template> fromJson(JSONArray array) {
        List<Template> items = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    items.add(Template.fromJson(jsonObject));
                }
            } catch (JSONException e) {
                Logger.log(Template.class.getSimpleName(), e.toString());
            }
        }

        return items;
    }

    /**
     * For each submitted element, every item with the same id is updated. CHECKBOX, RADIO and
     * SELECT take composite content, while TEXTAREA, NUMBER, DATE, DATETIME and AMOUNT take simple
     * content; other types stay unchanged. If two elements share an id, the later one wins.
     */
    public void initDefault(List<ElementModel> elements) {
        if (elements == null) {
            return;
        }

        for (int i = 0; i < elements.size(); i++) {
            ElementModel element = elements.get(i);
            String eid = element.templateNodeId;

            for (int j = 0; j < items.size(); j++) {
                EModel item = items.get(j);
                // item.getId() is the receiver, so a submitted element with a null templateNodeId
                // simply matches nothing.
                if (item.getId().equals(eid)) {
                    switch (EType.map(item.getType())) {
                        case CHECKBOX:
                            item.setCompositeContent(element.getCompositeContent());
                            break;

                        case NUMBER:
                            item.setSimpleContent(element.simpleContent);
                            break;

                        case DATE:
                            item.setSimpleContent(element.simpleContent);
                            break;

                        case DATETIME:
                            item.setSimpleContent(element.simpleContent);
                            break;

                        case AMOUNT:
                            item.setSimpleContent(element.simpleContent);
                            break;

                        case RADIO:
                            item.setCompositeContent(element.getCompositeContent());
                            break;

                        case TEXTAREA:
                            item.setSimpleContent(element.simpleContent);
                            break;

                        case SELECT:
                            item.setCompositeContent(element.getCompositeContent());
                            break;

                    }

                }
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isUsable() {
        return usable;
    }

    public String getTemplateClass() {
        return templateClass;
    }
}
