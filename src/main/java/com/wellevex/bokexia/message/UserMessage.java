/*
 * One message row for LitePal, with fields matching columns by name. The class holds only getters
 * and setters; saving and querying go through the inherited DataSupport methods.
 */
package com.wellevex.bokexia.message;

import org.litepal.crud.DataSupport;

/**
 * 用户消息，保存在 usermessage 表。type 为消息类型（见 MessageType，"0" 为系统消息），
 * userid 为所属用户的 privatekey，show 为 0 时已删除，viewed 为 0 时未读。
 */
public class UserMessage extends DataSupport {
    /**
     * LitePal fills id when the row is saved, and the class has no setter for it.
     */
    private int id;
    private int sn;
    private String title;
    private String content;
    private String time;
    private String url;
    private String type;
    /**
     * userid is an int while Account keeps privatekey as a string, so the key must be parsed
     * before it is stored here.
     */
    private int userid;
    private int show;
    private int viewed;

    public int getId() {
        return id;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public String getTime() {
        return time;
    }

    /**
     * Because time is stored as text in the yyyy-MM-dd HH:mm:ss pattern, ordering by the string
     * gives the same result as ordering by time.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }
}
