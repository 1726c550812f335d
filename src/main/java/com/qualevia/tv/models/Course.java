/*
 * Serializable course record grouping schedule, purchase state, pricing and display tags.
 */
package com.qualevia.tv.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Course implements Serializable {
    public long id;
    public String name;
    public String img_path;
    public String subjectName;
    /**
     * Both dates start at the moment of construction rather than null, so a course whose dates are
     * never set reports the current time.
     */
    public Date startdate = new Date();
    public Date enddate = new Date();
    public String uenddate;
    public long uenddate_1;
    public int isbuy;
    public int user_course_over;
    public int termflag;
    public int fixeddays;
    public String user_name;
    public double cost;
    public int off_shelf;
    public int limit_num;
    public int is_full;
    public int line_num;
    public double price;
    public int vip_free;
    public int card_discount;
    public List<CourseTag> tags;
}
