/*
 * Holds one RecyclerView reference in a public mutable field.
 */
package com.qualevia.tv.bus;

import android.support.v7.widget.RecyclerView;

public class RecyclerHolder {
    public RecyclerView recyclerView;

    public RecyclerHolder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
