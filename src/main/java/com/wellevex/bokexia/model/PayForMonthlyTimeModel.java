/*
 * Carries the same monthly payment fields as a Parcelable, but flattens them in its own order:
 * parkcode, ordermoney, tilldate, then carno. createFromParcel reads them in that same order into
 * an instance made by the implicit no-argument constructor, so the two sides must always be
 * changed together.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PayForMonthlyTimeModel implements Parcelable {

    public String parkcode;//停车场代码
    public String carno;//车牌
    /**
     * Kept as a string in the smallest currency unit, so "1500" stands for 15.00.
     */
    public String ordermoney;//支付金额，单位：分
    public String  tilldate;//缴费有效期
    public String renewalmonths;//月租续费月数
    public int paymenttype;//支付方式，1：支付宝，2：微信，3：建行
    public String orderdesc;//该参数为透传参数，在发起支付的接口中填写，在发起支付的结果推送时候再原样返回给APP
    public String saleid;//月租对应的价格ID（saleid）（即在请求月租可用于购买/续费的优惠项返回结果中的fchangeid）

    public ArrayList<Integer> paysupports;//支持支付方式

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parkcode);
        dest.writeString(ordermoney);
        dest.writeString(tilldate);
        dest.writeString(carno);
        dest.writeString(renewalmonths);
        // Sent with writeInt and read with readInt, so a value that was never set arrives as 0.
        dest.writeInt(paymenttype);
        dest.writeString(orderdesc);
        dest.writeString(saleid);
        dest.writeList(paysupports);
    }

    public static final Parcelable.Creator<PayForMonthlyTimeModel> CREATOR = new Creator<PayForMonthlyTimeModel>() {

        public PayForMonthlyTimeModel createFromParcel(Parcel source) {
            PayForMonthlyTimeModel p = new PayForMonthlyTimeModel();
            p.parkcode = source.readString();
            p.ordermoney = source.readString();
            p.tilldate = source.readString();
            p.carno = source.readString();
            p.renewalmonths = source.readString();
            p.paymenttype = source.readInt();
            p.orderdesc = source.readString();
            p.saleid = source.readString();
            // readArrayList returns a new list, so paysupports is replaced here, not filled.
            p.paysupports = source.readArrayList(ArrayList.class.getClassLoader());
            return p;
        }

        public PayForMonthlyTimeModel[] newArray(int size) {
            return null;
        }
    };
}
