/*
 * Integer codes for message types, compared with UserMessage's type after LoadMessageListAdapter
 * parses it as an int to choose a screen on tap. Codes are grouped by hundreds, 101 to 109, 201 to
 * 205 and so on, and 0 alone marks the kind MessageListFragment separates from all others by type
 * '0'.
 */
package com.wellevex.bokexia.message;

public class MessageType {
	public static final int 系统消息 = 0;

	public static final int 车辆入场 = 101;
	public static final int 车辆出场 = 102;
	public static final int 车辆入场未开启快速出场服务的用户 = 103;
	public static final int 车辆入场开启快速出场服务但可余额不足的用户 = 104;
	public static final int 车辆入场已经开启快速出场服务的用户且余额充足的用户 = 105;
	public static final int 车辆出场未勾选快速出场服务 = 106;
	public static final int 车辆出场成功收费 = 107;
	public static final int 车辆出场成功小于余额阀值 = 108;
	public static final int 车辆出场停车费高于自动缴费最大限额 = 109;

	public static final int 临停缴费成功 = 201;
	public static final int 月租缴费成功 = 202;
	public static final int 订单撤费 = 203;
	public static final int 充值成功 = 204;
	public static final int 提现成功 = 205;

	public static final int 定时撤防失败 = 301;

	public static final int 月租到期提醒 = 401;

	public static final int 车位预约成功 = 501;
	public static final int 车位预约超时 = 502;
	public static final int 错时车位超时 = 503;

	public static final int 车牌找回提醒 = 601;
	public static final int 车牌找回成功 = 602;
	public static final int 车牌找回失败 = 603;

	public static final int 出租车位登记成功 = 701;
	public static final int 出租车位登记失败 = 702;
}
