/*
 * One dictionary entry with id, name, description, order index and percentage. It can travel in a
 * Parcel, where fields are read back in the order they were written, or through Java
 * serialisation. sortById orders a list by id in place.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One entry of a CRM dictionary (customer status, source, level, category, sales stage, custom
 * field option, or a fixed choice such as a time range). The id is what the server stores; the
 * name is what the lists show.
 */
public class DictItem implements Parcelable, Serializable {
    /**
     * Fixed so serialised instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    /**
     * Order index and percentage only have setters here. They are still carried through a Parcel.
     */
    private int orderIndex;
    private int percentage;

    public DictItem() {
    }

    /**
     * Builds an entry with only an id; name and description stay null.
     */
    public DictItem(int id) {
        this.id = id;
    }

    public DictItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Reads id, name, description, orderIndex and percentage, the same order writeToParcel uses.
     * Changing one order without the other would put values into the wrong fields.
     */
    protected DictItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        orderIndex = in.readInt();
        percentage = in.readInt();
    }

    /**
     * Sorts the list in place by id, ascending.
     */
    public static void sortById(List<DictItem> items) {
        // A null list is left alone.
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<DictItem>() {
            @Override
            public int compare(DictItem lhs, DictItem rhs) {
                // Compares without subtraction, so extreme ids cannot overflow: ids 3 and 7 give
                // -1. Collections.sort is stable, so entries with equal ids keep their relative
                // order.
                return lhs.id < rhs.id ? -1 : (lhs.id == rhs.id ? 0 : 1);
            }
        });
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(orderIndex);
        dest.writeInt(percentage);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild an entry, and arrays of entries, from a
     * Parcel.
     */
    public static final Creator<DictItem> CREATOR = new Creator<DictItem>() {
        @Override
        public DictItem createFromParcel(Parcel in) {
            return new DictItem(in);
        }

        @Override
        public DictItem[] newArray(int size) {
            return new DictItem[size];
        }
    };
}
