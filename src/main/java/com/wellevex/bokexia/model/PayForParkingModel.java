/*
 * Packs the parameters of a single parking fee payment into a Parcel and back. writeToParcel and
 * CREATOR.createFromParcel walk the ten fields in one shared order, so adding or moving a field
 * means editing both places at the same position.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayForParkingModel implements Parcelable {

    public String parkcode;//停车场代码 string32
    public String carno;//车牌 string8
    public String ordermoney;//支付金额，单位：分
    /**
     * Both time fields are 14-digit strings read as year, month, day, hour, minute and second;
     * this model stores them without parsing.
     */
    public String entertime;//入场时间，格式：20140101125102
    public String exittime;//离场时间，格式：20140101125102
    public int paymenttype;//支付方式
    public String orderdesc;//该参数为透传参数，在发起支付的接口中填写，在发起支付的结果推送时候再原样返回给APP
    public String couponid;//用户领券id 可以为空
    public String deductionId; //抵扣券id 可以为空
    /**
     * Unlike ordermoney, this amount is a double sent with writeDouble and readDouble, so a value
     * that was never set arrives as 0.0.
     */
    public double deductionMoney; //抵扣金额，单位 分

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parkcode);
        dest.writeString(carno);
        dest.writeString(ordermoney);
        dest.writeString(entertime);
        dest.writeString(exittime);
        dest.writeInt(paymenttype);
        dest.writeString(orderdesc);
        // Null coupon or deduction ids are allowed; writeString records the null and readString
        // returns null on the receiving side.
        dest.writeString(couponid);
        dest.writeString(deductionId);
        dest.writeDouble(deductionMoney);
    }

    public static final Parcelable.Creator<PayForParkingModel> CREATOR = new Creator<PayForParkingModel>() {

        public PayForParkingModel createFromParcel(Parcel source) {
            PayForParkingModel p = new PayForParkingModel();
            p.parkcode = source.readString();
            p.carno = source.readString();
            p.ordermoney = source.readString();
            p.entertime = source.readString();
            p.exittime = source.readString();
            p.paymenttype = source.readInt();
            p.orderdesc = source.readString();
            p.couponid = source.readString();
            p.deductionId = source.readString();
            p.deductionMoney = source.readDouble();
            return p;
        }

        public PayForParkingModel[] newArray(int size) {
            return null;
        }
    };
}
