/*
 * Serializable holder for one course introduction text.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class CourseIntroduction implements Serializable {
    public String introduction;
}
