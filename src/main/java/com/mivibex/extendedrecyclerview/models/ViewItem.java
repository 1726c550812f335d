package com.mivibex.extendedrecyclerview.models;

/**
 * One row of a multi-type list: its item type and the model it shows.
 */
public class ViewItem {
    public int itemType;
    public Object model;

    public ViewItem(int itemType, Object model) {
        this.itemType = itemType;
        this.model = model;
    }
}
