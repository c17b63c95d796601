package com.bradano.anycall.db;

/**
 * 定时呼叫（闹铃），通过 FinalDb 保存在表 TimedCall 中。
 * clockDate 为创建时间（毫秒），同时作为闹铃的 id。
 */
public class TimedCall {
	private int id; // 主键，保存时填入
	private String account; // 所属账号
	private String clockTitle; // 主题
	private String calledTel; // 被叫号码
	private long clockDate; // 创建时间，闹铃 id
	private String repeatWay; // 重复方式："0" 仅一次，"1" 每天，"2" 每周，"3" 每月，"4" 每年
	private int date_mode; // 日期模式：1 年-月-日，2 星期几（逗号分开），3 月份|日
	private long nextRingDate; // 下次响铃时间（毫秒）
	private String dateValue; // 日期值，格式随 date_mode
	private String startTime; // 响铃时间 "HH:mm"
	private String isChinese; // "1" 公历，"2" 农历
	private String chineseTime; // 显示用的日期文字
	private String ringPath; // 铃声 uri
	private String data_2; // 铃声名称

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClockTitle() {
		return clockTitle;
	}

	public void setClockTitle(String clockTitle) {
		this.clockTitle = clockTitle;
	}

	public String getCalledTel() {
		return calledTel;
	}

	public void setCalledTel(String calledTel) {
		this.calledTel = calledTel;
	}

	public long getClockDate() {
		return clockDate;
	}

	public void setClockDate(long clockDate) {
		this.clockDate = clockDate;
	}

	public String getRepeatWay() {
		return repeatWay;
	}

	public void setRepeatWay(String repeatWay) {
		this.repeatWay = repeatWay;
	}

	public int getDate_mode() {
		return date_mode;
	}

	public void setDate_mode(int date_mode) {
		this.date_mode = date_mode;
	}

	public long getNextRingDate() {
		return nextRingDate;
	}

	public void setNextRingDate(long nextRingDate) {
		this.nextRingDate = nextRingDate;
	}

	public String getDateValue() {
		return dateValue;
	}

	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getIsChinese() {
		return isChinese;
	}

	public void setIsChinese(String isChinese) {
		this.isChinese = isChinese;
	}

	public String getChineseTime() {
		return chineseTime;
	}

	public void setChineseTime(String chineseTime) {
		this.chineseTime = chineseTime;
	}

	public String getRingPath() {
		return ringPath;
	}

	public void setRingPath(String ringPath) {
		this.ringPath = ringPath;
	}

	public String getData_2() {
		return data_2;
	}

	public void setData_2(String data_2) {
		this.data_2 = data_2;
	}
}
