/*
 * One sales funnel row: a progress value, a percentage, a name, a count and an amount kept as a
 * string. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: int, int, string, int, string.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 销售漏斗模型
 */

public class SaleFunnelModel implements Parcelable {
    public int progress;
    public int percentage;
    public String name;
    public int count;
    public String expectedAmount;

    public SaleFunnelModel() {

    }

    /**
     * A field added to this class must be added in the same position here and in writeToParcel, or
     * every later field is read wrongly.
     */
    public SaleFunnelModel(Parcel in) {
        progress = in.readInt();
        percentage = in.readInt();
        name = in.readString();
        count = in.readInt();
        expectedAmount = in.readString();
    }

    public SaleFunnelModel(int progress, int percentage, String name, int count, String expectedAmount) {
        this.progress = progress;
        this.percentage = percentage;
        this.name = name;
        this.count = count;
        this.expectedAmount = expectedAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(percentage);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(expectedAmount);
    }

    public static final Creator<SaleFunnelModel> CREATOR = new Creator<SaleFunnelModel>() {
        @Override
        public SaleFunnelModel createFromParcel(Parcel in) {
            return new SaleFunnelModel(in);
        }

        @Override
        public SaleFunnelModel[] newArray(int size) {
            return new SaleFunnelModel[size];
        }
    };
}
