package com.qualevia.tv.views.widgets.tagview;

/**
 * One tag of a TagView: its text and how it is drawn. Sizes are in dp (text in sp), colours are
 * ARGB.
 */
public class TagItem {
    public String text;
    public int tagTextColor;
    public float tagTextSize;
    public int layoutColor;
    public float layoutBorderSize;
    public float radius;

    public TagItem(String text) {
        this.text = text;
    }
}
