package com.bradano.anycall.db;

import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

/**
 * T9 搜索用的联系人：姓名、号码、拼音、拼音对应的T9数字
 */
public class Person {

	private String name;
	private String pinyin;
	private String phone;
	/** 拼音每个字母对应的T9数字，如 "zhangsan" 为 "94264726" */
	private String tNumber;
	/** 通话记录中与该联系人的通话次数 */
	private int count;

	/** 姓名每个字的拼音在T9数字中的起始位置，如 "张三" 为 [0, 5] */
	public ArrayList<Integer> lettersPosLlist = new ArrayList<Integer>();

	/** 最近一次匹配中被匹配到的T9数字位置 */
	public ArrayList<Integer> positionLlist = new ArrayList<Integer>();

	public Person(String name, String pinyin, String phone, String tNumber,
			int count) {
		this.name = name;
		this.pinyin = pinyin;
		this.phone = phone;
		this.tNumber = tNumber;
		this.count = count;
		// 姓名的每个字对应拼音列表中的一项，依次累计各项长度得到起始位置
		int pos = 0;
		for (String letters : Utils.chinese2PinyinList(name)) {
			lettersPosLlist.add(pos);
			pos += letters.length();
		}
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPhone() {
		return phone;
	}

	public String getTNumber() {
		return tNumber;
	}

	public int getCount() {
		return count;
	}
}
