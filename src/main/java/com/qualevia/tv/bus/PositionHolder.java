/*
 * Wraps one int position; the constructor always overwrites the initial -1.
 */
package com.qualevia.tv.bus;

public class PositionHolder {
    public int position = -1;

    public PositionHolder(int position) {
        this.position = position;
    }
}
