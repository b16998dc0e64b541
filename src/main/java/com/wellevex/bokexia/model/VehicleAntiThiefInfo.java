/*
 * Holds the anti-theft state of one vehicle together with its parking details and the result of
 * the last operation. All ten fields are public and can also be reached through getters and
 * setters that read and write the same field, so changes made either way are seen both ways.
 */
package com.wellevex.bokexia.model;

public class VehicleAntiThiefInfo {
	
	public String UserName;//用户名
	public String CarNo;//车牌号
	public String VerifyingCode;//停车验证码
	public String ParkCode;//停车场编
	public String ParkName;//停车场名称
	public String EntranceTime;//入场时间
	/**
	 * AntiThiefStatus and Status are separate strings that are set independently, and nothing in
	 * this class keeps the two consistent.
	 */
	public String AntiThiefStatus;//防盗状态：0 关，1 开
	public String OperationTime;// 操作时间，格式：20180808013000
	public String Msg;//操作成功提示信息
	public String Status;//0：未绑定 1，已绑定未开启防盗  2，已绑定已开启防盗

	/**
	 * The no-argument form leaves every field null, to be filled through the setters or the public
	 * fields.
	 */
	public VehicleAntiThiefInfo() {
	}

	/**
	 * Arguments are assigned in declaration order; since all ten are Strings, passing two of them
	 * in swapped order still compiles.
	 */
	public VehicleAntiThiefInfo(String userName, String carNo, String verifyingCode, String parkCode, String parkName, String entranceTime, String antiThiefStatus, String operationTime, String msg, String status) {
		UserName = userName;
		CarNo = carNo;
		VerifyingCode = verifyingCode;
		ParkCode = parkCode;
		ParkName = parkName;
		EntranceTime = entranceTime;
		AntiThiefStatus = antiThiefStatus;
		OperationTime = operationTime;
		Msg = msg;
		Status = status;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getVerifyingCode() {
		return VerifyingCode;
	}

	public void setVerifyingCode(String verifyingCode) {
		VerifyingCode = verifyingCode;
	}

	public String getParkCode() {
		return ParkCode;
	}

	public void setParkCode(String parkCode) {
		ParkCode = parkCode;
	}

	public String getParkName() {
		return ParkName;
	}

	public void setParkName(String parkName) {
		ParkName = parkName;
	}

	public String getEntranceTime() {
		return EntranceTime;
	}

	public void setEntranceTime(String entranceTime) {
		EntranceTime = entranceTime;
	}

	public String getAntiThiefStatus() {
		return AntiThiefStatus;
	}

	public void setAntiThiefStatus(String antiThiefStatus) {
		AntiThiefStatus = antiThiefStatus;
	}

	public String getOperationTime() {
		return OperationTime;
	}

	public void setOperationTime(String operationTime) {
		OperationTime = operationTime;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
