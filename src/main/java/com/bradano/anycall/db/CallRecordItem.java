package com.bradano.anycall.db;

/**
 * 通话记录列表的一行：同一姓名、号码、是否联系人的记录合并为一条
 */
public class CallRecordItem {

	private String name;
	private String phone;
	/** 1 为联系人，0 为非联系人 */
	private int isContact;
	/** 合并的记录条数 */
	private int count;
	private String account;
	/** 最近一次通话的类型 */
	private int callType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIsContact() {
		return isContact;
	}

	public void setIsContact(int isContact) {
		this.isContact = isContact;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}
}
