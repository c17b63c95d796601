/*
 * Sorts Person objects by count in descending order by negating the ascending difference p1 minus
 * p2.
 */
package com.bradano.anycall.utils;

import com.bradano.anycall.db.Person;

import java.util.Comparator;

/**
 * 根据contact里面的count值倒序排序
 */
public class PersonComparator implements Comparator<Person> {

	public int compare(Person p1, Person p2) {
		int count0 = p1.getCount();
		int count1 = p2.getCount();

		return -(count0 - count1);// 从高到低排列
	}

}
