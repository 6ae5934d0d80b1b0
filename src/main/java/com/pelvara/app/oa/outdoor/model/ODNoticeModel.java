/*
 * Parcelable carrier for a notice's title, message, two button labels and an Intent, so the whole
 * set can be passed between Android components in a Bundle or Intent extra. writeToParcel and the
 * protected Parcel constructor form a matched pair. CREATOR rebuilds each instance through that
 * constructor.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class ODNoticeModel implements Parcelable {

    private String title;
    private String message;
    private String positionBtn;
    private String negativeBtn;
    private Intent mIntent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written in a fixed order that the Parcel constructor reads back one for one;
        // reordering or adding a field on only one side shifts every later value.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.positionBtn);
        dest.writeString(this.negativeBtn);
        dest.writeParcelable(this.mIntent, 0);
    }

    public ODNoticeModel() {
    }

    protected ODNoticeModel(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.positionBtn = in.readString();
        this.negativeBtn = in.readString();
        // The Intent class loader lets readParcelable instantiate the stored Intent; a null Intent
        // written by writeParcelable reads back as null.
        this.mIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up; newArray only allocates an
     * empty typed array of the requested size.
     */
    public static final Parcelable.Creator<ODNoticeModel> CREATOR = new Parcelable.Creator<ODNoticeModel>() {
        @Override
        public ODNoticeModel createFromParcel(Parcel source) {
            return new ODNoticeModel(source);
        }

        @Override
        public ODNoticeModel[] newArray(int size) {
            return new ODNoticeModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositionBtn() {
        return positionBtn;
    }

    public void setPositionBtn(String positionBtn) {
        this.positionBtn = positionBtn;
    }

    public String getNegativeBtn() {
        return negativeBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
