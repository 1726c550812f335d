/*
 * Serializable section record with video path, star count and status flags; serializing it also
 * writes any chapter and course it references.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class Section implements Serializable {
    public long id;
    public String name;
    public String iptv_video_path;
    public String cc_id;
    public int star_count;
    public int audition;
    public int is_complete;
    public int is_play;
    public int is_answer;
    public int is_question;
    public int icon_tag;

    public Chapter chapter;
    public Course course;

}
