/*
 * Holds one banner entry with an image, a description, a transfer type and a transfer string. It
 * extends LitePal's DataSupport, so instances can be saved to and queried from the local database
 * through LitePal.
 */
package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

/**
 * 公告信息
 */

public class BannerInfo extends DataSupport {
    private String img;
    private String desc;
    /**
     * An int code that goes with the transfer string; no values for it are defined here, and it is
     * 0 until set.
     */
    private int transfertype;
    private String transfer;

    public void setImg(String img) {
        this.img = img;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTransfertype(int transfertype) {
        this.transfertype = transfertype;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public int getTransfertype() {
        return transfertype;
    }

    public String getTransfer() {
        return transfer;
    }
}
