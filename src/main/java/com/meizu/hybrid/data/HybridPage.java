/*
 * Holds one page's url, title, statistics name and selected flag as public fields. It turns the
 * title and name into the "display" JSON and carries the page between components as a Parcelable,
 * where the Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.meizu.hybrid.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a hybrid module: its url, title, statistics name and whether it is shown first.
 */
public class HybridPage implements Parcelable {
    public String url;
    public String title;
    public String name;
    public boolean selected;

    public HybridPage(String url, String title, String name, boolean selected) {
        this.url = url;
        this.title = title;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Reads url, title, name, then the int flag, the same order writeToParcel uses, and any
     * non-zero int means selected; changing either order shifts every later field.
     */
    protected HybridPage(Parcel in) {
        url = in.readString();
        title = in.readString();
        name = in.readString();
        selected = in.readInt() != 0;
    }

    /**
     * The "display" json of the page: {"title": ..., "page_name": ...}.
     */
    public String getDisplay() {
        // A null title or name makes put drop that key, so the result can be "{}".
        JSONObject display = new JSONObject();
        try {
            display.put("title", title);
            display.put("page_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return display.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(name);
        // The boolean travels as the int 1 or 0, which the Parcel constructor turns back with !=
        // 0.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<HybridPage> CREATOR = new Creator<HybridPage>() {
        @Override
        public HybridPage createFromParcel(Parcel in) {
            return new HybridPage(in);
        }

        @Override
        public HybridPage[] newArray(int size) {
            return new HybridPage[size];
        }
    };
}
