/*
 * Parcelable and Serializable id and label pair; writeToParcel writes the id then the label, and
 * CREATOR reads them back in that order.
 */
package com.qualevia.tv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Item implements Parcelable, Serializable {
    public int id;
    public String label;

    @Override
    public int describeContents() {
        // Zero because nothing special such as a file descriptor is written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            Item item = new Item();
            item.id = source.readInt();
            item.label = source.readString();
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
