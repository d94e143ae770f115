/*
 * Holds one publication's id, name and cover URL. It is parcelled as a three-string array in the
 * order id, name, url, and read back into the same positions. onResult, from the
 * CoverInteractor.PublicationInfo interface, replaces the URL once it is known. The URL takes no
 * part in equality or hashing.
 */
package com.ralsavia.paperlitsp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;

public class PublicationModel implements Parcelable, CoverInteractor.PublicationInfo {

    private String id;
    private String name;
    private String url;

    public PublicationModel(Parcel in) {
        // The array length must match the three strings written by writeToParcel.
        String[] data = new String[3];

        in.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
        this.url = data[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {this.id, this.name, this.url});
    }

    public static final Creator CREATOR = new Creator() {
        public PublicationModel createFromParcel(Parcel in) {
            return new PublicationModel(in);
        }

        public PublicationModel[] newArray(int size) {
            return new PublicationModel[size];
        }
    };

    public PublicationModel(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Equality uses id and name only, with null on both sides counting as equal; url is ignored.
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other == null || other.getClass() != this.getClass()) {
            return false;
        } else {
            PublicationModel otherObject = (PublicationModel)other;
            return TextUtils.equals(this.id, otherObject.id) && TextUtils.equals(this.name, otherObject.name);
        }
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Replaces the URL only; equality and hash are unchanged.
     */
    @Override
    public void onResult(String url) {
        this.url = url;
    }
}
