package com.bradano.anycall.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 旧版本的通话记录，存于表 callEvent：每个被叫号码一行，record 为以 "##" 分隔的记录
 */
@Table(name = "callEvent")
public class CallEvent {

	private int id;
	/** 被叫号码 */
	private String calledNum;
	/** 以 "##" 分隔的通话记录 */
	private String record;
}
