/*
 * A car's details as a plain object that Gson reads and writes by field name.
 */
package com.wellevex.bokexia.model;

/**
 * 车辆信息：车牌、品牌、颜色、照片地址。更新时由 Gson 整体提交，字段名即提交的键名，
 * 与 Car/GetCarInfo 返回的键名相同。
 */
public class CarInfo {
    private String carno;
    /**
     * The accessors are named CarBrand and Image, but Gson goes by the fields, so the JSON keys
     * stay carbrand and img.
     */
    private String carbrand;
    private String color;
    private String img;

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getCarBrand() {
        return carbrand;
    }

    public void setCarBrand(String carbrand) {
        this.carbrand = carbrand;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return img;
    }

    public void setImage(String img) {
        this.img = img;
    }
}
