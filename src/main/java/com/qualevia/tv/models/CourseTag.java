/*
 * Serializable course tag with a code, display name and color string.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class CourseTag implements Serializable {
    public String code;
    public String name;
    public String color;
}
