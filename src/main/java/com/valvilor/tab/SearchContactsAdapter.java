/*
 * Lists contacts and filters them by typed text. setList stores the full list as both the source
 * and the shown list. The filter's performFiltering runs off the main thread over the full list.
 * It keeps a contact when its tNumber matches the text through isMatch or its phone contains the
 * text. publishResults swaps in the result, refreshes the view and posts SEARCH_COMPLETE or
 * SEARCH_NO_DATAS to the given handler. isMatch records the matched character positions in each
 * Person's positionLlist.
 */
package com.valvilor.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvilor.R;
import com.valvilor.db.Person;
import com.log.SLog;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private List<Person> list;
	/**
	 * The full list from setList; list points at it until a filter result replaces list with a new
	 * ArrayList.
	 */
	private List<Person> allContactList;
	private Handler handler;
	private Context context;

	public static final int SEARCH_COMPLETE = 12;
	public static final int SEARCH_NO_DATAS = 13;

	/**
	 * Timestamps of the last filter run, set in performFiltering and publishResults and used only
	 * for logging the cost.
	 */
	public long start;
	public long end;

	public SearchContactsAdapter(Context context, Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.context = context;
	}

	public void setList(List<Person> list) {
		SLog.e("setList", " contactsList code =" + list.hashCode());
		this.allContactList = list;
		this.list = allContactList;
		SLog.e("publishResults", "total " + allContactList.size());
	}

	public int getCount() {
		// Before setList the adapter reports zero rows instead of failing.
		return (list == null) ? 0 : list.size();
	}

	public Person getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	public long getItemId(int position) {
		return (list == null) ? position : position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.call_search_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.switchboard_search_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.switchboard_search_phone);

		} else {
			// Recycled rows carry their holder in the tag, which is set on every call below, so
			// this cast works on reuse.
			holder = (ViewHolder) convertView.getTag();
		}

		Person cch = list.get(position);
		holder.name.setText(cch.getName());
		holder.number.setText(cch.getPhone());

		convertView.setTag(holder);
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView number;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				end = System.currentTimeMillis();
				// Clears only an earlier filter result, never the source list that list may still
				// point at.
				if (list != null && list != allContactList) {
					list.clear();
				}
				list = (ArrayList<Person>) results.values;

				if (list != null) {
					SLog.e("publishResults", "time cost = " + (end - start)
							+ " count = " + list.size());
				}

				notifyDataSetChanged();

				// With a null handler the view still refreshes but no message is sent; an empty
				// result sends SEARCH_NO_DATAS.
				if (handler != null && list != null) {
					Message msg = handler.obtainMessage();
					if (list.size() > 0) {
						msg.what = SEARCH_COMPLETE;
					} else {
						msg.what = SEARCH_NO_DATAS;
					}
					handler.sendMessage(msg);
				}
			}

			protected FilterResults performFiltering(CharSequence s) {
				String filterSumber;
				start = System.currentTimeMillis();
				// s.toString() throws on a null constraint, so the filter must be called with
				// non-null text.
				filterSumber = s.toString();
				filterNum = filterSumber;
				FilterResults results = new FilterResults();
				ArrayList<Person> newValues = new ArrayList<Person>();
				if (allContactList != null && allContactList.size() != 0) {
					for (Person cb : allContactList) {
						String callNumber = cb.getPhone();
						String tNumber = cb.getTNumber();
						cb.getName();

						boolean unmacher = false;

						// Reset first, because isMatch appends the positions of matched characters
						// to this list for each contact.
						cb.positionLlist.clear();
						// Keeps the contact if its tNumber matches from its lettersPosLlist
						// positions, or if its phone contains the text anywhere; typing "138"
						// keeps any number containing 138.
						if ((!TextUtils.isEmpty(tNumber)
								&& isMatch(tNumber.toCharArray(),
										filterSumber.toCharArray(), 0, 0,
										cb.lettersPosLlist, 0, cb))
								|| (!TextUtils.isEmpty(callNumber) && callNumber
										.indexOf(filterSumber) >= 0)) {
							unmacher = true;
						}

						if (unmacher) {
							newValues.add(cb);
						}
					}
				}

				long searchEnd = System.currentTimeMillis();
				SLog.e("publishResults", "filter = " + filterSumber + " count = "
						+ newValues.size() + " search cost ="
						+ (searchEnd - start));
				results.values = newValues;
				results.count = newValues.size();
				return results;
			}
		};

		return filter;
	}

	private String filterNum;

	/**
	 * array2 的字符是否按顺序出现在 array1 中
	 */
	public boolean isSortContaint(char[] array1, char[] array2) {
		boolean containt = false;

		if (array1 == null || array2 == null) {
			return containt;
		}
		int len1 = array1.length;
		int len2 = array2.length;

		if (len1 < len2) {
			return containt;
		}

		// Walks array1 once and moves m on each equal character. For "abcde" and "ace": a matches
		// at 0, c at 2 and e at 4, and m + 1 reaches 3, so the result is true.
		int m = 0;
		for (int i = 0; i < len1; i++) {
			if (array2[m] == array1[i]) {
				if (m + 1 == len2) {
					containt = true;
					break;
				}
				// Stops early when the characters still needed outnumber those left in array1.
				if (len2 - m > len1 - i) {
					break;
				}
				m++;
			}
		}

		return containt;
	}

	/**
	 * Recursive match of array2 from start2 against array1 from start1, where firsPos holds start
	 * positions and startPos indexes them. For array1 "abc", array2 "ab" and firsPos [0], it
	 * matches 'a' at 0 and 'b' at 1, reaches the end of array2 and returns true, leaving
	 * positionLlist [0, 1].
	 */
	public boolean isMatch(char[] array1, char[] array2, int start1,
			int start2, ArrayList<Integer> firsPos, int startPos, Person person) {

		boolean isMath = false;

		// Fails when array1 runs out before the input, or when startPos has passed the last start
		// position; this includes an empty firsPos. It pops the last recorded position so
		// positionLlist shows only the current path.
		if (array1.length == start1 && array2.length != start2
				|| firsPos.size() == startPos || (startPos == firsPos.size())) {
			int size = person.positionLlist.size();
			if (size > 0) {
				person.positionLlist.remove(size - 1);
			}
			isMath = false;
			return isMath;
		}

		if (array2.length == start2) {
			isMath = true;
		} else {

			if (array1[start1] == array2[start2]) {
				person.positionLlist.add(start1);
				isContaint(firsPos, startPos, start1);
				isMath = isMatch(array1, array2, start1 + 1, start2 + 1,
						firsPos, startPos, person);

			}
			// On failure it retries the same input character from the next start position;
			// startPos is local, so this only affects this call and deeper ones. When no start is
			// left, it pops the last position and fails.
			if (!isMath) {
				startPos++;
				// 从下一个首字母位置重新匹配
				if (startPos != firsPos.size()
						&& (start1 != firsPos.get(startPos - 1) || startPos - 1 == 0)) {
					isMath = isMatch(array1, array2,
							firsPos.get(startPos), start2, firsPos,
							startPos, person);
				} else {
					int size = person.positionLlist.size();
					if (size > 0) {
						person.positionLlist.remove(size - 1);
					}
					isMath = false;
				}
			}
		}

		return isMath;
	}

	/**
	 * Scans firsPos from startPos and returns pos itself when found, else -1.
	 */
	public int isContaint(ArrayList<Integer> firsPos, int startPos, int pos) {
		int index = -1;

		for (int i = startPos; i < firsPos.size(); i++) {
			int firPos = firsPos.get(i);
			if (pos == firPos) {
				index = firPos;
				break;
			}
		}

		return index;
	}
}
