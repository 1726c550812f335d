package com.qualevia.tv.bus;

/**
 * No constructor sets the indices; both stay 0 until assigned.
 */
public class IndexPair {
    public int first;
    public int second;
}
