/*
 * Gson response model that adds a data object to ResultResponse's code and message. DataBean
 * carries unionid, nickname and headimgurl, each exposed only through a getter.
 */
package com.qualevia.tv.models;

/**
 * The WeChat identity that getUserInfoByWX returns for a sign-in code.
 */
public class WxUnionBean extends ResultResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String unionid;
        private String nickname;
        private String headimgurl;

        public String getUnionid() {
            return unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }
    }
}
