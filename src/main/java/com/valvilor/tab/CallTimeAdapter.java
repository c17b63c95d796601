/*
 * Turns a list of call records into list rows, each showing an icon for the call's type and the
 * call's time. getView inflates a row only when no recycled view is passed in, caches its two
 * child views in a Holder stored as the row's tag, and on reuse takes them back from the tag
 * before filling them from the record at that position.
 */
package com.valvilor.tab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.valvilor.db.CallRecord;
import com.log.SLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallTimeAdapter extends BaseAdapter {

	private Activity context;
	private List<CallRecord> datas;
	private LayoutInflater inflater;

	/**
	 * The list is stored as given, not copied, so changes made to it by the caller show up after
	 * notifyDataSetChanged.
	 */
	public CallTimeAdapter(Activity context, List<CallRecord> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_time_item, null);
			holder = new Holder();
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.call_time_date);
			holder.typeIv = (ImageView) convertView
					.findViewById(R.id.call_time_type);

			convertView.setTag(holder);
		} else {
			// A recycled row always carries the Holder set when it was first inflated, so this
			// cast relies on every row coming from this adapter.
			holder = (Holder) convertView.getTag();
		}

		CallRecord callRecord = datas.get(position);
		int callType = callRecord.getCallType();
		long callTime = callRecord.getCallTime();

		// 1: answered, 2: dialed, 3: missed
		switch (callType) {

		case 1:
			holder.typeIv.setImageResource(R.drawable.zz_type_listen);
			break;

		case 2:
			holder.typeIv.setImageResource(R.drawable.zz_type_dial);
			break;

		case 3:
			holder.typeIv.setImageResource(R.drawable.zz_type_unlisten);
			break;
		}

		// The stored time is read as milliseconds since the epoch and formatted as month and day
		// followed by 24-hour hour and minute.
		Date date = new Date(callTime);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
		String dateStr = sdf.format(date);
		SLog.out(dateStr);
		holder.dateTv.setText(dateStr);

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class Holder {
		TextView dateTv;
		ImageView typeIv;

	}

}
