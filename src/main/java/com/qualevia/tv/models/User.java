/*
 * Serializable user profile that can turn itself into JSON with Gson, deep-copy itself by writing
 * to a byte array with Java serialization and reading that back, or shallow-clone itself. The deep
 * copy gets its own Date objects; the clone shares them with the original, so changing a Date in
 * one shows in the other. Both copy methods print the stack trace and return null if copying
 * fails.
 */
package com.qualevia.tv.models;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class User implements Serializable, Cloneable {
    public long user_id;
    public String user_name;
    public String nick_name;
    public long user_num;
    public String full_name;
    public int sex;
    public Date birthday;
    public String head_img;
    public int area_id;
    public int city_id;
    public int province_id;
    public int school_id;
    public int grade_id;
    public int is_vip;
    public int total_coin;
    public Date vip_time;
    public int sign_coin;
    public int is_sign;
    public String city_name;
    public String province_name;
    public String school_name;
    public String area_name;
    public String grade_name;
    public String email;
    public String phone_num;
    public String class_name;
    public String user_pass;
    public int new_msg;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public User deepCopy() {
        User to = null;
        try {

            //写入字节流
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Every field is a primitive, String or Date, all serializable, so the whole object
            // can be written.
            oos.writeObject(this);
            //分配内存，写入原始对象，生成新对象
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            //返回生成的新对象
            to = (User) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to;
    }

    @Override
    public Object clone() {
        User copy = null;
        try {
            // Cannot throw here because User implements Cloneable; the catch exists only for the
            // checked exception.
            copy = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

}
