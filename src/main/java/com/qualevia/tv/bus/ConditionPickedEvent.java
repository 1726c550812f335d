/*
 * Carries one map from string keys to integer values.
 */
package com.qualevia.tv.bus;

import java.util.Map;

public class ConditionPickedEvent {
    public Map<String, Integer> values;

    public ConditionPickedEvent(Map<String, Integer> values) {
        // The caller's map itself is kept, not a copy.
        this.values = values;
    }
}
