/*
 * Plain mutable holder pairing an item view with its selected flag and ratio.
 */
package com.qualevia.tv.bus;

import android.view.View;

/**
 * 每个item的状态
 */
public class ItemState {
    public boolean selected;
    public float ratio;
    public View view;
}
