/*
 * Extends Item with subject and version lists and its own parcel layout: id, label, subjects, then
 * versions.
 */
package com.qualevia.tv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Grade extends Item {
    public ArrayList<Item> subjects;
    public ArrayList<Item> versions;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeList(subjects);
        dest.writeList(versions);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both lists are read with Item's
     * class loader so their Item elements can be recreated.
     */
    public static final Parcelable.Creator<Grade> CREATOR = new Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel source) {
            Grade item = new Grade();
            item.id = source.readInt();
            item.label = source.readString();
            item.subjects = source.readArrayList(Item.class.getClassLoader());
            item.versions = source.readArrayList(Item.class.getClassLoader());
            return item;
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };
}
