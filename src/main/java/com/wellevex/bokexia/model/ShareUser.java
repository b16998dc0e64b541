package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

/**
 * 停车锁分享给的用户。LockerInfo 持有它的列表（Gson 按字段名 nickname、mobile 解析），
 * 保存在 shareuser 表时以 lockerinfo_id 列指向所属的 LockerInfo（LitePal 一对多的外键）。
 */
public class ShareUser extends DataSupport {
    private String nickname;
    private String mobile;

    /**
     * LitePal 从表中读出记录时使用
     */
    public ShareUser() {
    }

    /**
     * There are no setters, so values come from this constructor, Gson or LitePal.
     */
    public ShareUser(String nickname, String mobile) {
        this.nickname = nickname;
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }
}
