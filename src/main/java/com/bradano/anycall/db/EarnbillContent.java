package com.bradano.anycall.db;

/**
 * 赚话费页的一条轮播图（营销活动）
 */
public class EarnbillContent {
	private String picAddr; // 图片地址

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
}
