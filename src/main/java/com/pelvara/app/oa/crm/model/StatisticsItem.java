/*
 * A count paired with a long date. Instances travel through a Parcel, where the date is written
 * before the count, and the class also implements Serializable. Its only declared constructor
 * reads the two fields from a Parcel.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 新增数量模型
 */

public class StatisticsItem implements Parcelable, Serializable {
    public long date;
    public int count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeInt(count);
    }

    public static final Creator<StatisticsItem> CREATOR = new Creator<StatisticsItem>() {
        @Override
        public StatisticsItem createFromParcel(Parcel in) {
            return new StatisticsItem(in);
        }

        @Override
        public StatisticsItem[] newArray(int size) {
            return new StatisticsItem[size];
        }
    };

    /**
     * The fields are read in the order writeToParcel writes them, the long before the int;
     * swapping the order would misread both.
     */
    public StatisticsItem(Parcel parcel) {
        date = parcel.readLong();
        count = parcel.readInt();
    }
}
