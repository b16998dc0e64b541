/*
 * Carries every parameter of a parking reservation order, including the details of a shared space,
 * as a Parcelable of nineteen strings. writeToParcel and createFromParcel handle the fields in
 * declaration order, and CREATOR builds each instance with the implicit no-argument constructor
 * before filling it, so the field order in the two methods must stay identical.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReserveOrderInfo implements Parcelable {

    public String parkCode;//停车场编号   数据不为空
    /**
     * Numeric values such as minutes, orderMoney and paymentType are held as strings, so callers
     * must parse them themselves and the Parcel checks nothing; "90" minutes stays the text "90".
     */
    public String minutes;//预定停车时长，单位：分钟  数据不为空
    public String vehicleNo;//车牌   数据不为空
    public String orderMoney;//支付金额，单位：分  数据不为空
    public String enterTime;//入场时间，格式20150923145137   数据不为空
    public String exitTime;//离场时间，格式20150923145137   数据不为空
    public String paymentType;//支付方式,1：支付宝，2：微信，3：建行  数据不为空
    public String paymentPurpose;//停车缴费：传1  数据不为空
    public String orderDesc;//该参数为透传参数，随实时推送接收最终支付结果 订单描述
    public String shareSubscribeid;//车位共享订单唯一标识；停车时间到车位共享预定时间时，取车传此参数  数据不为空
    public String shareType;//传空就不要传，1车位共享，2停车场车位   数据不为空
    public String owerId;//车位主ID  数据不为空
    public String spaceCode;//车位编号  数据不为空
    public String authCode;//授权码  数据不为空
    public String spaceDescribe;//车位描述  数据不为空
    /**
     * The reservation window is split into a date part and a time part: beginDate in yyyyMMdd
     * combined with beginTime in HHmm, where "0930" is half past nine, gives the start, and the
     * end pair works the same way.
     */
    public String beginDate;//预定开始时间(yyyyMMdd)  数据不为空
    public String endDate;//预定结束时间(yyyyMMdd)  数据不为空
    public String beginTime;//预定开始时间(HHmm)  数据不为空
    public String endTime;//预定结束时间(HHmm)  数据不为空

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is one writeString call, so nulls are kept, and the readString calls on the
        // receiving side must match this list one for one.
        dest.writeString(parkCode);
        dest.writeString(minutes);
        dest.writeString(vehicleNo);
        dest.writeString(orderMoney);
        dest.writeString(enterTime);
        dest.writeString(exitTime);
        dest.writeString(paymentType);
        dest.writeString(paymentPurpose);
        dest.writeString(orderDesc);
        dest.writeString(shareSubscribeid);
        dest.writeString(shareType);
        dest.writeString(owerId);
        dest.writeString(spaceCode);
        dest.writeString(authCode);
        dest.writeString(spaceDescribe);
        dest.writeString(beginDate);
        dest.writeString(endDate);
        dest.writeString(beginTime);
        dest.writeString(endTime);
    }

    public static final Parcelable.Creator<ReserveOrderInfo> CREATOR = new Creator<ReserveOrderInfo>() {

        // Reads the nineteen strings back in exactly the order writeToParcel wrote them; one
        // missing or extra read would shift every field after it.
        public ReserveOrderInfo createFromParcel(Parcel source) {
            ReserveOrderInfo p = new ReserveOrderInfo();
            p.parkCode = source.readString();
            p.minutes = source.readString();
            p.vehicleNo = source.readString();
            p.orderMoney = source.readString();
            p.enterTime = source.readString();
            p.exitTime = source.readString();
            p.paymentType = source.readString();
            p.paymentPurpose = source.readString();
            p.orderDesc = source.readString();
            p.shareSubscribeid = source.readString();
            p.shareType = source.readString();
            p.owerId = source.readString();
            p.spaceCode = source.readString();
            p.authCode = source.readString();
            p.spaceDescribe = source.readString();
            p.beginDate = source.readString();
            p.endDate = source.readString();
            p.beginTime = source.readString();
            p.endTime = source.readString();
            return p;
        }

        public ReserveOrderInfo[] newArray(int size) {
            return null;
        }
    };
}
