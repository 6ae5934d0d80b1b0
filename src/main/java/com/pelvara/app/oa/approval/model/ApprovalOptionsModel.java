/*
 * Holds one approval form control as a tree: children and items are nested models of the same
 * class, and properties is a loosely typed string-to-object map taken from JSON. Most
 * propertiesXxx readers look up one key, check the value's runtime type and fall back to a default
 * when the map, the key or the expected type is missing. A few setters write underscore-prefixed
 * keys into that same map to keep client-side state, such as a sub-form index or a forbidden flag.
 * Those keys are copied by copy and written out by the type adapter along with server keys.
 * Equality and hash code depend on id alone.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 审批详情的JSon数据封装实体
 */
public class ApprovalOptionsModel implements Serializable {

    /**
     * Reserved keys that the setters below store in properties. They share the map with
     * server-supplied keys, so a server key with the same name would be overwritten.
     */
    private static final String FORBIDDEN_KEY = "_forbidden_key";
    private static final String INDEX_KEY = "_index_key";
    private static final String ANNUALDAY_INDEX = "_annualDay_index";

    @Expose
    public List<ApprovalOptionsModel> items;
    @Expose
    public RelateModel relate;
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String type;
    // 为版本号
    @Expose
    public String version;
    @Expose
    public String amount;
    /**
     * Declared as Object because the adapter reads it with Gson's generic Object adapter, so it
     * can hold a string, number, boolean, list or map.
     */
    @Expose
    public Object value;
    @Expose
    public String date;
    // 组件顺序
    @Expose
    public String weight;
    /**
     * Loosely typed configuration. Each accessor below expects a String, Boolean or List under its
     * key and returns a default when the value has a different type.
     */
    @Expose
    public Map<String, Object> properties;
    @Expose
    public List<ApprovalOptionsModel> children;

    /**
     * Leaves every field null. copy and the type adapter start from this constructor and then fill
     * fields one by one.
     */
    public ApprovalOptionsModel() {

    }

    public ApprovalOptionsModel(String id) {
        this.id = id;
    }


    /**
     * Sets default version, amount, value and date and an empty children list, so the writer emits
     * all of them. items and weight stay null. The properties map is stored by reference, so later
     * property setters on this model also change the caller's map.
     */
    public ApprovalOptionsModel(String id, String name, String type, Map<String, Object> properties) {
        this.id = id;
        this.name = name;
        this.type = type;

        this.version = "1";
        this.amount = "0.0";
        this.value = "";
        this.date = "";

        this.children = new ArrayList<>();

        setProperties(properties);
    }

    /**
     * Makes a tree copy. Children and items are copied recursively into new lists, and properties
     * goes into a new LinkedHashMap with the same entries. The values inside properties, and value
     * itself, are the same object references as in the source. weight and relate are not carried
     * over, so they are null on the copy.
     */
    public static ApprovalOptionsModel copy(ApprovalOptionsModel optionsModel) {
        if (optionsModel == null) {
            return null;
        }

        ApprovalOptionsModel model = new ApprovalOptionsModel();
        model.setId(optionsModel.getId())
                .setName(optionsModel.getName())
                .setType(optionsModel.getType())
                .setVersion(optionsModel.getVersion())
                .setAmount(optionsModel.getAmount())
                .setValue(optionsModel.getValue())
                .setDate(optionsModel.getDate());

        // A null or empty source list becomes an empty list rather than null. Because of that, the
        // writer emits "children": [] and "items": [] for every copy.
        List<ApprovalOptionsModel> childrenList = new ArrayList<>();
        if (optionsModel.getChildren() != null && optionsModel.getChildren().size() > 0) {
            for (ApprovalOptionsModel model1 : optionsModel.getChildren()) {
                // Recursion stops at leaves because their lists are empty. A null element copies
                // to null.
                childrenList.add(copy(model1));
            }
        }
        model.setChildren(childrenList);

        //properties
        Map<String, Object> propertiesMap = new LinkedHashMap<>();
        if (optionsModel.getProperties() != null && optionsModel.getProperties().size() > 0) {
            for (Map.Entry<String, Object> _entry : optionsModel.getProperties().entrySet()) {
                propertiesMap.put(_entry.getKey(), _entry.getValue());
            }
        }
        model.setProperties(propertiesMap);

        // items
        List<ApprovalOptionsModel> itemsList = new ArrayList<>();
        if (optionsModel.getItems() != null && optionsModel.getItems().size() > 0) {
            for (ApprovalOptionsModel _model : optionsModel.getItems()) {
                itemsList.add(copy(_model));
            }
        }
        model.setItems(itemsList);
        return model;
    }

    /**
     * The id is built as type + "_" + name. For example, name "Total" and type "money" give
     * "money_Total". All other fields stay null.
     */
    public static ApprovalOptionsModel buildApprovalOptionModel(String name, String itemType) {
        ApprovalOptionsModel controlItemModel = new ApprovalOptionsModel();
        controlItemModel.setName(name);
        controlItemModel.setType(itemType);
        controlItemModel.setId(itemType + "_" + name);
        return controlItemModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApprovalOptionsModel model = (ApprovalOptionsModel) o;
        // True when both ids are null, or when both are non-null and equal. Every other field is
        // ignored, so two controls with the same id are equal even if their values differ.
        return !(id != null ? !id.equals(model.id) : model.id != null);
    }

    /**
     * Reads the "items" property in one of two shapes. The first is a JSON string holding a string
     * array, where each string becomes one item. The second is an already parsed list, where each
     * map element fills an item key by key and non-map elements are skipped. Any other shape, or a
     * missing map or key, gives an empty list.
     */
    public List<ElementPropertyItem> propertiesItems() {

        List<ElementPropertyItem> arrayList = new ArrayList<>();
        if (properties == null || !properties.containsKey("items")) return arrayList;
        Object object = properties.get("items");
        if (object instanceof String) {
            List<String> itemsList = (List<String>) JsonUtils.fromJson((String) object, new TypeToken<List<String>>() {
            }.getType());
            // If the string does not parse, JsonUtils may return null. In that case the empty list
            // created above is returned.
            if (itemsList != null) {
                arrayList = new ArrayList<>();
                for (String string : itemsList) {
                    arrayList.add(new ElementPropertyItem(string));
                }
            }
        } else if (object instanceof List) {
            Iterator iterator = ((List) object).iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();

                if (!(obj instanceof Map)) continue;

                Map<String, Object> _map = (Map<String, Object>) obj;
                ElementPropertyItem _item = new ElementPropertyItem();

                // These casts require Boolean values for addInput and selected, and String values
                // for value, addInputText and hrmLeaveType. A value of any other JSON type under
                // those keys throws ClassCastException.
                if (_map.containsKey("addInput"))
                    _item.setEdit((Boolean) _map.get("addInput"));

                if (_map.containsKey("selected"))
                    _item.setSelected((Boolean) _map.get("selected"));

                if (_map.containsKey("value"))
                    _item.setValue((String) _map.get("value"));

                if (_map.containsKey("addInputText"))
                    _item.setAddInputText((String) _map.get("addInputText"));

                if (_map.containsKey("hrmLeaveType"))
                    _item.setHrmLeaveType(StringUtils.toInt((String) _map.get("hrmLeaveType")));

                arrayList.add(_item);
            }
        }
        return arrayList;
    }

    /**
     * This and the other string readers return the value only when it is a String. A number, list
     * or null stored under the key yields "".
     */
    public String propertiesValue() {
        if (properties == null) return "";

        if (properties.containsKey("value")) {
            Object object = properties.get("value");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesDisplayName() {
        if (properties == null) return "";

        if (properties.containsKey("displayName")) {
            Object object = properties.get("displayName");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    /**
     * Boolean readers return false unless the stored value is a Boolean. For example, the string
     * "true" counts as false.
     */
    public boolean propertiesRequird() {
        if (properties == null) return false;

        if (properties.containsKey("required")) {
            Object object = properties.get("required");
            if (object instanceof Boolean)
                return (boolean) object;
        }

        return false;
    }

    public String propertiesSelectType() {
        if (properties == null) return "";

        if (properties.containsKey("selectType")) {
            Object object = properties.get("selectType");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesUnit() {
        if (properties == null) return "";

        if (properties.containsKey("unit")) {
            Object object = properties.get("unit");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesPlaceholder() {
        if (properties == null) return "";

        if (properties.containsKey("placeholder")) {
            Object object = properties.get("placeholder");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesFieldName() {
        if (properties == null) return "";

        if (properties.containsKey("fieldName")) {
            Object object = properties.get("fieldName");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesLabel1() {
        if (properties == null) return "";

        if (properties.containsKey("label1")) {
            Object object = properties.get("label1");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesLabel2() {
        if (properties == null) return "";


        if (properties.containsKey("label2")) {
            Object object = properties.get("label2");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    /**
     * A numeric accuracy, such as one Gson parsed as a number, is not a String, so this returns
     * "".
     */
    public String propertiesAccuracy() {
        if (properties == null) return "";
        if (properties.containsKey("accuracy")) {
            Object object = properties.get("accuracy");
            if (object instanceof String)
                return (String) object;
        }
        return "";
    }

    public boolean propertiesEnabled() {
        if (properties == null) return false;

        if (properties.containsKey("enabled")) {
            Object object = properties.get("enabled");
            if (object instanceof Boolean)
                return (boolean) object;
        }

        return false;
    }

    //金额
    public boolean propertiesIsAmount() {
        if (properties == null) return false;
        if (properties.containsKey("isAmount")) {
            Object object = properties.get("isAmount");
            if (object instanceof Boolean)
                return (boolean) object;
        }
        return false;
    }

    public String propertiesType() {
        if (properties == null) return "";

        if (properties.containsKey("type")) {
            Object object = properties.get("type");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    public String propertiesFormula() {
        if (properties == null) return "";

        if (properties.containsKey("formula")) {
            Object object = properties.get("formula");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }

    /**
     * Joins the string entries of the "position" list into a comma-separated string. Each entry is
     * converted through StringUtils.toInt and back to text, so ["3","7"] becomes "3,7,", and the
     * trailing comma is then cut to give "3,7". Non-string entries add nothing. An empty list, a
     * missing key or a non-list value gives "".
     */
    public String propertiesPosition() {
        String position = "";
        StringBuilder itemStr = new StringBuilder();
        if (properties != null) {
            if (properties.containsKey("position")) {
                Object object = properties.get("position");
                if (object instanceof List) {
                    for (Object item : (List) object) {
                        if (item instanceof String) {
                            try {
                                position = String.valueOf(StringUtils.toInt((String) item));
                            } catch (NumberFormatException e) {
                                position = "";
                            }
                            itemStr.append(position).append(",");
                        } else {
                            position = "";
                        }
                    }
                    String _itemStr = itemStr.toString();
                    // The length check keeps a lone "," from being trimmed into an empty result.
                    // That case already leaves position empty, because the catch sets it to "".
                    if (_itemStr.endsWith(",") && _itemStr.length() > 1) {
                        position = itemStr.substring(0, _itemStr.length() - 1);
                    }
                }
            }
        }
        return position;
    }

    //计算公式
    public boolean propertiesInformula() {
        if (properties == null) return false;

        if (properties.containsKey("inFormula")) {
            Object object = properties.get("inFormula");
            if (object instanceof Boolean)
                return (boolean) object;
        }

        return false;
    }

    //是否必填
    public boolean propertiesIscaserequired() {
        if (properties == null) return false;

        if (properties.containsKey("isCaseRequired")) {
            Object object = properties.get("isCaseRequired");
            if (object instanceof Boolean)
                return (boolean) object;
        }

        return false;
    }

    //原因显示隐藏
    public boolean propertiesReasonHidden() {
        if (properties == null) return false;

        if (properties.containsKey("reasonHidden")) {
            Object object = properties.get("reasonHidden");
            if (object instanceof Boolean)
                return (boolean) object;
        }
        return false;
    }

    /**
     * Same lookup as the method above, but the caller picks the result when the map or key is
     * missing or the value is not a Boolean.
     */
    public boolean propertiesReasonHidden(boolean defaultValue) {
        if (properties != null) {
            if (properties.containsKey("reasonHidden")) {
                Object object = properties.get("reasonHidden");
                if (object instanceof Boolean)
                    return (boolean) object;
            }
        }
        return defaultValue;
    }


    /**
     * Returns {0, 0} unless "position" is a list of exactly two elements. For example, ["3","7"]
     * gives {3, 7}, and a three-element list stays {0, 0}. The elements are read as String, so a
     * list holding numbers throws ClassCastException.
     */
    public int[] propertiesPositionInt() {
        int[] position = new int[2];
        if (properties == null) return position;

        if (properties.containsKey("position")) {
            Object object = properties.get("position");
            if (object instanceof List) {
                List<String> objectList = (List<String>) object;
                if (objectList.size() == 2) {
                    position[0] = StringUtils.toInt(objectList.get(0));
                    position[1] = StringUtils.toInt(objectList.get(1));
                }
            }
        }

        return position;
    }


    /**
     * Parses the weight field, which sets the display order, not a properties key.
     */
    public int propertiesWeight() {
        return StringUtils.toInt(this.weight);
    }

    /**
     * Only an Integer counts, as stored by setPropertiesChildFormIndex. Any other type, or a
     * missing key, gives 0.
     */
    public int propertiesChildFromIndex() {
        Object object;
        if (properties != null) {
            if (properties.containsKey(INDEX_KEY)) {
                object = properties.get(INDEX_KEY);
                if (object instanceof Integer)
                    return (int) object;
            }
        }
        return 0;
    }

    /**
     * Defaults to -1 instead of 0, so "not set" can be told apart from index 0.
     */
    public int propertiesAnnualDayIndex() {
        Object object;
        if (properties != null) {
            if (properties.containsKey(ANNUALDAY_INDEX)) {
                object = properties.get(ANNUALDAY_INDEX);
                if (object instanceof Integer)
                    return (int) object;
            }
        }
        return -1;
    }


    //子表单的下标
    public void setPropertiesChildFormIndex(int index) {
        if (properties != null) {
            properties.put(INDEX_KEY, index);
        }
    }

    //年假日期特殊处理
    public void setPropertiesAnnualDay(int index) {
        if (properties != null) {
            properties.put(ANNUALDAY_INDEX, index);
        }
    }

    //计算公式带函数
    public LinkedBlockingQueue<String> propertiesFuncFormula() {
        LinkedBlockingQueue<String> rpnData = new LinkedBlockingQueue<>();
        if (properties == null) return rpnData;

        if (properties.containsKey("rpn")) {
            Object object = properties.get("rpn");
            if (object instanceof List) {
                Iterator iterator = ((List) object).iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof String)
                        rpnData.offer((String) obj);
                }
            }
        }
        return rpnData;
    }

    //计算公式带函数显示
    public List<String> propertiesExp() {
        List<String> expData = new LinkedList<>();
        if (properties == null) return expData;

        if (properties.containsKey("exp")) {
            Object object = properties.get("exp");
            if (object instanceof List) {
                Iterator iterator = ((List) object).iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof String) {
                        expData.add((String) obj);
                    }
                }
            }
        }
        return expData;
    }

    public String propertiesExpDis() {
        if (properties == null) return "";

        if (properties.containsKey("expDis")) {
            Object object = properties.get("expDis");
            if (object instanceof String)
                return (String) object;
        }

        return "";
    }


    //子表单控件
    public void setPropertiesForbidden(boolean forbidden) {
        if (properties != null) {
            properties.put(FORBIDDEN_KEY, forbidden);
        }
    }


    public boolean propertiesForbidden() {
        if (properties == null) return false;
        if (properties.containsKey(FORBIDDEN_KEY)) {
            Object object = properties.get(FORBIDDEN_KEY);
            if (object instanceof Boolean) {
                return (boolean) object;
            }
        }
        return false;
    }


    /**
     * 控件可编辑状态
     */
    public boolean propertiesEditable() {
        // Unlike the other Boolean readers, this one defaults to true. A control counts as
        // editable unless "editable" is explicitly false.
        if (properties == null) return true;

        if (properties.containsKey("editable")) {
            Object object = properties.get("editable");
            if (object instanceof Boolean)
                return (boolean) object;
        }

        return true;
    }

    /**
     * 默认范围
     */
    public List<Long> propertiesDefaultScope(boolean filterr) {
        List<Long> idList = new ArrayList<>();
        if (properties != null) {
            if (properties.containsKey("defaultScope") && properties.get("defaultScope") instanceof List) {
                Iterator iterator = ((List) properties.get("defaultScope")).iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof String) {
                        idList.add(StringUtils.toLong((String) obj));
                    }
                }
                if (filterr) {
                    List<Long> idflist = new ArrayList<>();
                    for (long id : idList) {
                        Contact contact = ContactManager.getInstance().getContact(id);
                        if (contact instanceof UserObj || contact instanceof DepartObj || contact instanceof GroupObj) {
                            idflist.add(id);
                        }
                    }
                    idList = idflist;
                }
            } else {
                // Here null means the key is absent, which callers can tell apart from an empty
                // list.
                idList = null;
            }
        }
        return idList;
    }


    /**
     * Returns void, unlike the other setters, so it cannot be chained. getRelateModel and
     * getRelate return the same field.
     */
    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public RelateModel getRelateModel() {
        return relate;
    }

    /**
     * Matches equals by hashing only id, with null hashing to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getId() {
        return id;
    }

    /**
     * The setters return this so that copy can chain them.
     */
    public ApprovalOptionsModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ApprovalOptionsModel setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getName() {
        return name;
    }

    public ApprovalOptionsModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApprovalOptionsModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public ApprovalOptionsModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public ApprovalOptionsModel setValue(Object value) {
        this.value = value;
        return this;
    }

    public String getDate() {
        return date;
    }

    public ApprovalOptionsModel setDate(String date) {
        this.date = date;
        return this;
    }

    public String getWeight() {
        return weight;
    }

    public ApprovalOptionsModel setWeight(String weight) {
        this.weight = weight;
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public ApprovalOptionsModel setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }

    public List<ApprovalOptionsModel> getChildren() {
        return children;
    }

    public ApprovalOptionsModel setChildren(List<ApprovalOptionsModel> children) {
        this.children = children;
        return this;
    }

    public List<ApprovalOptionsModel> getItems() {
        return items;
    }

    public ApprovalOptionsModel setItems(List<ApprovalOptionsModel> items) {
        this.items = items;
        return this;
    }

    public RelateModel getRelate() {
        return relate;
    }
}
