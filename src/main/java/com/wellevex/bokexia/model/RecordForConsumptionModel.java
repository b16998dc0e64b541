/*
 * Describes one entry in a consumption record: order number and time, description, amount, payment
 * and direction codes, and fields that are filled only for parking payments or for top-ups. Every
 * field is private and exposed through a setter and a getter that pass the value through without
 * checks.
 */
package com.wellevex.bokexia.model;

public class RecordForConsumptionModel {
	
	private String orderno;//订单号
	private String ordertime;//订单时间，格式：20150101161212
	private String description;//交易描述
	/**
	 * A double in the smallest currency unit, e.g. 250.0 means 2.50, while the payment models in
	 * this package carry their amounts as strings.
	 */
	private double ordermoney;//交易金额，单位：分
	private String carno;//车牌号，交易描述为停车缴费时，该参数有值
	private int paytype;//支付方式，1：支付宝，2：微信，3：建行
	private int isincome;//是否收入，1：收入，2：支出
	private String parkname;//充值记录的所属停车场，交易描述为充值时，该参数有值
	private String rechargemobile;//充值使用的手机号，交易描述为充值时，该参数有值
	private int purpose;//订单用途，1：停车缴费订单，2：充值类订单
	/*
	 * 该值为按交易用途（停车缴费/账户充值）所分别对应的值，准确展示金额的正负号不建议使用
	 * 例如停车缴费，消费和冲正时候分别为服务费和冲正，他们分别是正负；
	 * 充值类的消费和冲正则分别为充值和冲正冲正。所以建议准确展示金额收支状态时候使用 isincome 字段
	 * */
	
	public RecordForConsumptionModel(){}//默认构造函数

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrdermoney(double ordermoney) {
		this.ordermoney = ordermoney;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public void setIsincome(int isincome) {
		this.isincome = isincome;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public void setRechargemobile(String rechargemobile) {
		this.rechargemobile = rechargemobile;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the raw amount with no sign applied, so the caller decides how to present it.
	 */
	public double getOrdermoney() {
		return ordermoney;
	}

	public String getCarno() {
		return carno;
	}

	public int getPaytype() {
		return paytype;
	}

	/**
	 * Returns the stored code unchanged; setIsincome does no range check, so values other than 1
	 * or 2 pass through as they are.
	 */
	public int getIsincome() {
		return isincome;
	}

	public String getParkname() {
		return parkname;
	}

	public String getRechargemobile() {
		return rechargemobile;
	}

	public int getPurpose() {
		return purpose;
	}

}
