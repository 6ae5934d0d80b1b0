/*
 * Holds a customer status code, its name and a count, and is parcelable so it can be passed
 * between Android components.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerStatusModel implements Parcelable {
    public int status;
    public String name;
    public int count;


    public CustomerStatusModel() {
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them (status, name, count), so the
     * two must change together.
     */
    protected CustomerStatusModel(Parcel in) {
        status = in.readInt();
        name = in.readString();
        count =in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeInt(count);
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<CustomerStatusModel> CREATOR = new Creator<CustomerStatusModel>() {
        @Override
        public CustomerStatusModel createFromParcel(Parcel in) {
            return new CustomerStatusModel(in);
        }

        @Override
        public CustomerStatusModel[] newArray(int size) {
            return new CustomerStatusModel[size];
        }
    };
}
