/*
 * Data arrives two ways: Gson fills the book.json fields, and the app's setters add the names and
 * the preview state. Parcelable lets the whole object pass between Android components. toJSON
 * writes every field back out, the app-added ones included. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.ralsavia.hpubreader.hpub;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The book.json of an HPUB issue, as Gson reads it (title, orientation, zoomable, contents: the
 * page files in reading order), with what the app adds: the magazine and issue names and the
 * preview pages (counted from 0) when only a preview may be read.
 */
public class BookJson implements Parcelable {

    private String title;
    private String orientation;
    private boolean zoomable;
    private List<String> contents;

    private String magazineName;
    private String issueName;
    private boolean previewEnabled;
    private List<Integer> previewPages;

    /**
     * Gson can build instances through this constructor; fields absent from the JSON keep Java
     * defaults (null or false).
     */
    public BookJson() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go in the
     * same position in both methods, or later values shift into the wrong fields.
     */
    protected BookJson(Parcel in) {
        title = in.readString();
        orientation = in.readString();
        // A boolean travels as one byte: 1 means true and 0 means false, and any nonzero byte
        // reads as true.
        zoomable = in.readByte() != 0;
        contents = in.createStringArrayList();
        magazineName = in.readString();
        issueName = in.readString();
        previewEnabled = in.readByte() != 0;
        // readList fills an existing list, so one is created first; an unparcelled BookJson
        // therefore always has a non-null preview list.
        previewPages = new ArrayList<>();
        in.readList(previewPages, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(orientation);
        dest.writeByte((byte) (zoomable ? 1 : 0));
        dest.writeStringList(contents);
        dest.writeString(magazineName);
        dest.writeString(issueName);
        dest.writeByte((byte) (previewEnabled ? 1 : 0));
        dest.writeList(previewPages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances and arrays.
     */
    public static final Creator<BookJson> CREATOR = new Creator<BookJson>() {
        @Override
        public BookJson createFromParcel(Parcel in) {
            return new BookJson(in);
        }

        @Override
        public BookJson[] newArray(int size) {
            return new BookJson[size];
        }
    };

    public String toJSON() {
        // Gson serialises all fields by reflection, so the magazine name, issue name and preview
        // state appear in the output too.
        return new Gson().toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public String getOrientation() {
        return orientation;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    /**
     * Sets only the flag; the preview pages are set separately through setPreviewPages.
     */
    public void enablePreview(boolean enabled) {
        this.previewEnabled = enabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public List<Integer> getPreviewPages() {
        return previewPages;
    }

    public void setPreviewPages(List<Integer> previewPages) {
        this.previewPages = previewPages;
    }
}
