/*
 * Backs a contact search list: setList supplies the full contact list, and the returned Filter
 * narrows it for typed text, first to contacts whose name contains the text or whose tNumber
 * matches through isMatch, then to contacts whose phone contains it. performFiltering stores the
 * text in filterNum and leaves matched tNumber indexes in each Person's positionLlist, and getView
 * reads both to color matching parts of names and phones. publishResults swaps in the results,
 * refreshes the view and tells the caller's Handler whether anything was found. Filtering runs on
 * a worker thread while rows bind on the UI thread, so each Person is locked around positionLlist.
 */
package com.bradano.anycall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.activitys.ContactInActivity;
import com.bradano.anycall.db.Person;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchContactsAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Rows currently shown; the same object as allContactList until a filter publishes its own
	 * ArrayList.
	 */
	private List<Person> list;
	/**
	 * Master list from setList; filtering only reads it.
	 */
	private List<Person> allContactList;
	private LayoutInflater mInflater;
	private Handler handler;
	private Context context;
	/**
	 * Handler message codes sent after each published filter, for results found or none.
	 */
	public static final int SEARCH_COMPLETE = 12;
	public static final int SEARCH_NO_DATAS = 13;
	/**
	 * Last filter text, written in performFiltering and read by getView; null until the first
	 * filter runs.
	 */
	private String filterNum;
	/**
	 * Filter timing marks: start is set when filtering begins and end when results are published.
	 */
	public long start;
	public long end;
	public SearchContactsAdapter(Context context,
			Handler handler) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.context = context;
	}

	public void setList(List<Person> list) {
		SLog.e("setList", " contactsList code =" + list.hashCode());
		this.allContactList = list;
		
		// Unfiltered list is shown until a filter runs; publishResults relies on this identity to
		// avoid clearing the master list.
		this.list = allContactList;
		SLog.e("publishResults", "total "+this.allContactList.size());
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Person getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? position : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.call_search_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.contact_search_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.contact_search_phone);
			holder.codeArea = (TextView) convertView
					.findViewById(R.id.contact_search_codeArea);
			holder.todetail = (ImageView) convertView
					.findViewById(R.id.contact_search_to_detail_iv);
			holder.contactSearchBtnRL = (RelativeLayout) convertView
					.findViewById(R.id.contact_search_btns_rl);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Person person = list.get(position);
		String pinyin = person.getPinyin();
		final String name = person.getName();
		final String phone = person.getPhone();
		person.getTNumber();
		holder.number.setText(person.getPhone());
		// Colors the first occurrence of the filter text in the phone, e.g. phone 13812345678 with
		// filter 1234 gives span 3 to 7.
		if(!TextUtils.isEmpty(filterNum)){
			int start = phone.indexOf(filterNum);
			int end = start + filterNum.length();
			if(start != -1){
			try {
				SpannableStringBuilder style = new SpannableStringBuilder(phone);
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.balance_bg)),
						start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.number.setText(style);
			} catch (Exception e) {
			    e.printStackTrace();
			    holder.number.setText(phone);
			}
		 }else{
			 holder.number.setText(phone);
		 }
		}else{
			holder.number.setText(phone);
		}
     	// Name without spaces, used for every comparison with the filter text and pinyin below.
     	String matchName=name.replace(" ", "");
		// Names that aren't numeric and don't contain the filter text are colored from the tNumber
		// indexes isMatch stored in positionLlist.
		if (!Utils.isNumber(matchName) && !matchName.contains(filterNum)) {
			// Same lock performFiltering holds while rebuilding positionLlist, so indexes aren't
			// read mid-update.
			synchronized (person) {
			if (person.positionLlist.size() > 0 && !TextUtils.isEmpty(pinyin)) {
				int[] num = Utils.getPinyinNum(pinyin);
				SpannableStringBuilder style = new SpannableStringBuilder(name);
				// Each stored index s picks the last i where num[i] equals s and colors span i to
				// i+1; if none does, start and end stay 0.
				for (int k = 0; k < person.positionLlist.size(); k++) {
					int s = person.positionLlist.get(k);
					int start= 0;
					int end= 0;
					for (int i = 0; i < num.length; i++) {
						if(s == num[i]){
							start = i;
							if(start!= num.length){
								end = start+1;
							}
						}
					}
					// When as many indexes were stored as pinyin has characters, the span is
					// stretched to end at num.length.
					if(person.positionLlist.size() == pinyin.length()){
						end = num.length;
					}
					// An out-of-range span makes setSpan throw; catching it skips that index so
					// the rest still apply.
					try {
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.balance_bg)), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				holder.name.setText(style);

			} else {
				holder.name.setText(name);
			}
			}

			// && binds tighter than ||, so the whole name is colored when pinyin equals the
			// spaceless name and the filter is as long as the name, or when the spaceless name
			// equals the filter.
			if (!TextUtils.isEmpty(pinyin) && pinyin.equals(matchName) && filterNum.length() == name.length()
					|| matchName.equals(filterNum)) {
				SpannableStringBuilder style = null;
				style = Utils.setSpan(name,
						context.getResources().getColor(R.color.balance_bg),
						0, name.length());
				holder.name.setText(style);
			}
		} else {
			// Numeric or filter-containing names: the first occurrence is colored, and the
			// spaceless matchName is what gets shown here.
			if(!TextUtils.isEmpty(filterNum)){
				int start = matchName.indexOf(filterNum);
				int end = start + filterNum.length();
				if(start != -1){
					try {
						SpannableStringBuilder style = new SpannableStringBuilder(matchName);
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.balance_bg)),
								start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.name.setText(style);
					} catch (Exception e) {
						holder.name.setText(matchName);
						e.printStackTrace();
					}
				} else {
					holder.name.setText(matchName);
				}
			} else {
				holder.name.setText(name);
			}
		}
      
 
		if (Utils.isPhoneNumber(phone)) {
			holder.codeArea.setText(" - "
					+ FindAreaByPhoneNumber.getAreaInfo(phone, context));
		} else {
			holder.codeArea.setText(" - 未知");
		}
		 final int location = position;
     	    // Listener is reset on each bind, so a recycled row opens the contact it now shows.
     	    holder.contactSearchBtnRL.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					Intent toDetail = new Intent(context,ContactInActivity.class);
                  	toDetail.putExtra("contactName", name);
                  	toDetail.putExtra("phone", phone);
                  	toDetail.putExtra("isContact", 1);
                  	toDetail.putExtra("position", location);
                  	context.startActivity(toDetail);
  				}
  			});
		// Tag is set on every bind, including the first inflation, so later recycles find the
		// holder.
		convertView.setTag(holder);
		return convertView;
	}
 

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				end = System.currentTimeMillis();
				
				// Empties the previous result list but never allContactList, which list points to
				// until the first results arrive.
				if (list != null
						&& list != allContactList) {
					list.clear();
				}
				// A null results.values leaves list null, so getCount is 0 and no Handler message
				// is sent.
				list = (ArrayList<Person>) results.values;
				if (list != null) {
					SLog.e("publishResults", "time cost = " + ( end-start)+ " count = "
							+ list.size());
				}

				notifyDataSetChanged();
				if (SearchContactsAdapter.this.handler != null
						&& list != null) {
					Message msg = SearchContactsAdapter.this.handler
							.obtainMessage();
					if (list.size() > 0) {
						msg.what = SEARCH_COMPLETE;
					} else {
						msg.what = SEARCH_NO_DATAS;
					}
					SearchContactsAdapter.this.handler.sendMessage(msg);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				start = System.currentTimeMillis();
				
				String str = constraint.toString();
				// Written here so the rebinding triggered by publishResults sees the new text.
				filterNum = str;
		          	
				FilterResults results = new FilterResults();
				ArrayList<Person> contactList = new ArrayList<Person>();
				Person contact;

				// First pass adds, in list order, contacts whose name contains the text or whose
				// non-empty tNumber matches through isMatch.
				if (allContactList != null && allContactList.size() != 0) {
					Iterator<Person> it = allContactList.iterator();
					while (it.hasNext()) {
						contact = it.next();
						contact.getPhone();
						String tNumber = contact.getTNumber();
						String name = contact.getName();
						contact.getPinyin();
						// lettersPosLlist supplies the jump positions isMatch may restart from.
						ArrayList<Integer> ll = contact.lettersPosLlist;
						synchronized (contact) {
						contact.positionLlist.clear();
						if (name.contains(constraint)|| 
								(!TextUtils.isEmpty(tNumber)&&isMatch(tNumber.toCharArray(), str.toCharArray(), 0, 0,ll,0,contact))) {
								contactList.add(contact);
						}
						}

					}
				}

				// Second pass appends phone-only matches, so they follow all name and letter
				// matches and none appears twice.
				if (allContactList != null && allContactList.size() != 0) {
					Iterator<Person> ip = allContactList.iterator();
					while (ip.hasNext()) {
						contact = ip.next();
						String callNumber = contact.getPhone();
						String tNumber = contact.getTNumber();
						String name = contact.getName();
						synchronized (contact) {
						// Clearing wipes the first pass's indexes; name matches stay empty, while
						// letter matches get theirs rebuilt by the isMatch call below before being
						// skipped.
						contact.positionLlist.clear();
						if (name.contains(constraint)) {
							continue;
						} else if (isMatch(tNumber.toCharArray(),str.toCharArray(), 0, 0,contact.lettersPosLlist,0,contact)) {
							continue;
						}
						}
						if(TextUtils.isEmpty(callNumber)){
							continue;
						}
						if(callNumber.indexOf(str)>=0){
							contactList.add(contact);
						}
					}
				}
				// This local end shadows the field and only feeds the log.
				long end = System.currentTimeMillis();
				SLog.e("publishResults", "filter = " + str + " count = "
						+ contactList.size() + " search cost =" + (end - start));
				results.values = contactList;

				results.count = contactList.size();
				return results;
			}

		};
		return filter;
	}

	/**
	 * Reports whether array2 occurs in array1 in order, not necessarily adjacent; e.g. array1
	 * abcde, array2 ace matches at i 0, 2, 4 and returns true there. Null input or a longer array2
	 * gives false.
	 */
	public boolean isSortContaint(char[] array1, char[] array2) {
		boolean result = false;
		if (array1 == null || array2 == null) {
			return result;
		}
		int len1 = array1.length;
		int len2 = array2.length;
		if (len1 < len2) {
			return result;
		}
		for (int i = 0, m = 0; i < len1; i++) {

			if (array2[m] == array1[i]) {
				if (m + 1 == len2) {
					return true;
				}

				// Stops early once array1 has fewer chars left than array2 still needs.
				if (len2 - m > len1 - i) {
					return result;
				}

				m++;
			}

		}
		return result;
	}

	// Recursively matches str against tNumber, jumping to the positions in firsPos
	// on a mismatch; matched indexes of tNumber are kept in person.positionLlist.
	public boolean isMatch(char[] tNumber, char[] str, int startPosT,
			int startPosS, ArrayList<Integer> firsPos, int startPos,Person person) {
		boolean isMath = false;
		// Failure comes first: tNumber used up with str left, or startPos at the end of firsPos,
		// so an empty firsPos never matches; the last stored index is dropped to undo this branch.
		if((tNumber.length == startPosT && str.length != startPosS)||firsPos.size()==startPos||(startPos==firsPos.size())){
			int size = person.positionLlist.size();
			if(size>0){
				person.positionLlist.remove(size-1);
			}
			isMath =  false;
		}else if (str.length == startPosS) {
			isMath =  true;
		}else{
			
		// Example: tNumber abcd, firsPos [0,2], str ac: a matches and 0 is stored; b fails, so the
		// search jumps to index 2 with startPos 1; c matches and 2 is stored; str is used up,
		// giving true with positionLlist [0,2].
		if (tNumber[startPosT] == str[startPosS]) {
		person.positionLlist.add(startPosT);
		            if (isContaint(firsPos, startPos, startPosT) >= 0) {
						int nextPos = startPos + 1;
					}
				isMath = isMatch(tNumber, str, startPosT+1, startPosS+1,firsPos,startPos,person);
		}
		if (!isMath) {
			int startPosTmp = startPos+1;
			// On a mismatch, retry from the next jump position keeping startPosS, so chars already
			// matched still count; refused when this call began at the current jump position,
			// except the first.
			if (startPosTmp != firsPos.size()&&(startPosT != firsPos.get(startPos).intValue()||startPos==0)) {
		     	isMath = isMatch(tNumber, str, firsPos.get(startPosTmp),startPosS,firsPos,startPosTmp,person);
				}else{
				int size = person.positionLlist.size();
				if(size>0 ){
					person.positionLlist.remove(size-1);
				}
				isMath =  false;
			}
			
		 }
		}
		return isMath;
	}
	
	/**
	 * Returns pos itself, not its index, when found in firsPos from index start on, else -1; e.g.
	 * firsPos [0,2,5], start 1: pos 5 gives 5, pos 0 gives -1.
	 */
	public int isContaint(ArrayList<Integer> firsPos, int start, int pos) {
		int result = -1;
		for (int i = start; i < firsPos.size(); i++) {
			result = firsPos.get(i);
			if (pos == result) {
				return result;
			}
		}
		return -1;
	}

	/**
	 * Row views cached in each row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView number;
		public TextView codeArea;
		public RelativeLayout contactSearchBtnRL;
		public ImageView todetail;

	}
}
