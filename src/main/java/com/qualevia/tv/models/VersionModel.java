/*
 * Plain version record: info text, url, version number, name and forced flag.
 */
package com.qualevia.tv.models;

public class VersionModel {
    public String info;
    public String url;
    public int version;
    public String name;
    public int forced;
}
