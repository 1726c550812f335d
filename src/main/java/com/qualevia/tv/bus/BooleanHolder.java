/*
 * Mutable boolean wrapper; the no-argument constructor leaves value false.
 */
package com.qualevia.tv.bus;

public class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public BooleanHolder() {
    }
}
