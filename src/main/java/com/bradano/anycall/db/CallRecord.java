package com.bradano.anycall.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 一条通话记录，存于表 Anycall_CallRecord
 */
@Table(name = "Anycall_CallRecord")
public class CallRecord {

	private int id;
	/** 联系人姓名，非联系人为 "unKnown" */
	private String name;
	/** 号码 */
	private String phone;
	/** 1 为联系人，0 为非联系人 */
	private int isContact;
	/** 通话类型：1 来电，2 去电，3 未接 */
	private int callType;
	/** 0 本软件回拨记录，1 系统通话记录 */
	private int type;
	/** 通话时间（毫秒） */
	private long callTime;
	/** 记录所属账号 */
	private String account;

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIsContact(int isContact) {
		this.isContact = isContact;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
