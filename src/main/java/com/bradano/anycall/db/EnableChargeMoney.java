package com.bradano.anycall.db;

/**
 * 一项可充值金额
 */
public class EnableChargeMoney {

	/** 列表中显示的说明 */
	private String desc;
	/** 面值，如 "50元" */
	private String desc1;
	/** 附加说明，第 3 个字符起到倒数第 2 个字符着色 */
	private String desc2;
	/** desc2 的颜色："blue"、"orange"、"green"，其它为红色 */
	private String color;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
