/*
 * Serializable third-party account record: per-platform ids, profile URL, nickname and a platform
 * code.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class OauthInfo implements Serializable {
    public String weibo_id;
    public String qq_id;
    public String weixin_id;
    public String profileUrl;
    public String nick_name;
    public int platform;
}
