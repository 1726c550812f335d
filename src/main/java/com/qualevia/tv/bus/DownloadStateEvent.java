package com.qualevia.tv.bus;

/**
 * No constructor sets the state or percent; both stay 0 until assigned.
 */
public class DownloadStateEvent {
    public int state;
    public int percent;
}
