/*
 * Plain teacher record with name, image text and introduction; it is not Serializable.
 */
package com.qualevia.tv.models;

public class Teacher {
    public String name;
    public String img;
    public String intro;
}
