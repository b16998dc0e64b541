/*
 * One configuration entry per row, set once through the constructor and read through getters;
 * there are no setters.
 */
package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

/**
 * 用户配置项（AppConfig/GetConfigInfo 的 class/key/value），按用户保存在 configinfo 表。
 */
public class ConfigInfo extends DataSupport {
    private String classname;
    private String key;
    private String value;
    /**
     * userid has no getter; it is written to the row so that entries are kept per user.
     */
    private int userid;

    public ConfigInfo(String classname, String key, String value, int userid) {
        this.classname = classname;
        this.key = key;
        this.value = value;
        this.userid = userid;
    }

    public String getClassname() {
        return classname;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
