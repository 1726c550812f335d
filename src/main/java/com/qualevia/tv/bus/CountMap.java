package com.qualevia.tv.bus;

import java.util.Map;

public class CountMap {
    public Map<String, Integer> counts;

    /**
     * Keeps the caller's map itself, so later changes to it show here.
     */
    public CountMap(Map<String, Integer> counts) {
        this.counts = counts;
    }
}
