/*
 * Serializable chapter record holding a lecture id, name, start date text, style code and its
 * sections.
 */
package com.qualevia.tv.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable {
    public long lecture_id;
    public String name;
    public String startdate;
    public int lecture_style;
    public ArrayList<Section> sections;
}
