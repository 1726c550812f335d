/*
 * Holds one Section reference in a public mutable field.
 */
package com.qualevia.tv.bus;

import com.qualevia.tv.models.Section;

public class SectionHolder {
    public Section section;

    public SectionHolder(Section section) {
        this.section = section;
    }
}
