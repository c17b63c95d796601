package com.bradano.anycall.constant;

/**
 * 各界面共用的值
 */
public class Constants {

	/** 最近一次回拨呼叫的被叫号码，来电弹窗显示它 */
	public static String CURRENT_CALLED_NUM = "";

	/** 屏幕宽度（像素），来电弹窗按它定宽 */
	public static int SCREEN_WIDTH;

	/** 屏幕高度（像素），来电弹窗按它定高 */
	public static int SCREEN_HEIGHT;
}
