/*
 * Represents one toolbar entry from the configuration, with its title, URL, icon URL and enabled
 * flag, and lets it be passed between components as a Parcel. Writing sends the four values in a
 * fixed order and reading rebuilds a JSON object from them, so both sides must keep that order.
 */
package com.ralsavia.paperlitcore.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarCommand extends JsonDataObject<ToolbarCommand> implements Parcelable {

    @Override
    public boolean isEnabled() {
        // No data or no "isEnabled" key means disabled; a present value must be a JSON boolean.
        if (hasData()) {
            Object value = getObject("isEnabled");
            if (value != null) return (boolean) value;
        }
        return false;
    }

    public String getUrl() {
        return getStringValue("url");
    }

    public String getIconUrl() {
        return getStringValue("iconUrl");
    }

    public String getTitle() {
        return getStringValue("title");
    }


    public ToolbarCommand() {
        super();
    }

    public ToolbarCommand(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        try {
            JSONObject object = new JSONObject();
            // Reads in the order writeToParcel writes: the enabled byte, then title, url and
            // iconUrl. A null string removes that key instead of storing it.
            object.put("isEnabled", in.readByte() != 0);
            object.put("title", in.readString());
            object.put("url", in.readString());
            object.put("iconUrl", in.readString());
            setData(object.toString());
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEnabled() ? 1 : 0));
        dest.writeString(getTitle());
        dest.writeString(getUrl());
        dest.writeString(getIconUrl());
    }

    public static final Creator<ToolbarCommand> CREATOR = new Creator<ToolbarCommand>() {
        @Override
        public ToolbarCommand createFromParcel(Parcel in) {
            return new ToolbarCommand(in);
        }

        @Override
        public ToolbarCommand[] newArray(int size) {
            return new ToolbarCommand[size];
        }
    };
}
