/*
 * Bundles the parameters of a monthly parking fee payment so they can pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the nine fields in
 * one fixed order, and CREATOR rebuilds each instance through that constructor.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PayForMonthlyModel implements Parcelable {

    public String parkcode;//停车场代码
    public String carno;//车牌
    public String ordermoney;//支付金额，单位：分
    public String  tilldate;//缴费有效期
    public String renewalmonths;//月租续费月数
    public int paymenttype;//支付方式，1：支付宝，2：微信，3：建行
    public String orderdesc;//该参数为透传参数，在发起支付的接口中填写，在发起支付的结果推送时候再原样返回给APP
    public String saleid;//月租对应的价格ID（saleid）（即在请求月租可用于购买/续费的优惠项返回结果中的fchangeid）

    /**
     * Integer codes, written with writeList and read back into a new ArrayList that the Parcel
     * constructor creates.
     */
    public ArrayList<Integer> paysupports;//支持支付方式
    public PayForMonthlyModel() {
        super();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order; swapping two writeString calls
        // here would silently swap those two values on the receiving side.
        dest.writeString(parkcode);
        dest.writeString(carno);
        dest.writeString(ordermoney);
        dest.writeString(tilldate);
        dest.writeString(renewalmonths);
        dest.writeInt(paymenttype);
        dest.writeString(orderdesc);
        dest.writeString(saleid);
        dest.writeList(paysupports);
    }

    public static final Creator<PayForMonthlyModel> CREATOR = new Creator<PayForMonthlyModel>() {
        @Override
        public PayForMonthlyModel createFromParcel(Parcel source) {
            return new PayForMonthlyModel(source);
        }

        @Override
        public PayForMonthlyModel[] newArray(int size) {
            return new PayForMonthlyModel[size];
        }
    };

    protected PayForMonthlyModel(Parcel in) {
        this.parkcode = in.readString();
        this.carno = in.readString();
        this.ordermoney = in.readString();
        this.tilldate = in.readString();
        this.renewalmonths = in.readString();
        this.paymenttype = in.readInt();
        this.orderdesc = in.readString();
        this.saleid = in.readString();
        // The list is created first because readList fills an existing list instead of returning a
        // new one.
        paysupports = new ArrayList<>();
        in.readList(this.paysupports,Integer.class.getClassLoader());
    }
}
