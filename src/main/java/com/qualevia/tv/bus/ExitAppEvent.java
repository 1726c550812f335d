/*
 * Carries no fields; subscribers react to its type alone.
 */
package com.qualevia.tv.bus;

public class ExitAppEvent {
    public ExitAppEvent() {
    }
}
