/*
 * Shows gift records, each a map of strings, as list rows with four fields: gift type, gift value,
 * the date received and the date it lapses. "giftTime" is read as seconds since the epoch and
 * formatted as yy-MM-dd. The lapse date is the last day of the month after the one received.
 */
package com.bradano.anycall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvilor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GiftDetailItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<HashMap<String, String>> mDatas;

	public GiftDetailItemAdapter(Context context, List<HashMap<String, String>> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_gift_detail_item, null);
		}
		
		TextView mGiftTypeTv = (TextView) convertView.findViewById(R.id.ad_gdi_gift_type_tv);
		TextView mGiftGetTimeTv = (TextView) convertView.findViewById(R.id.ad_gdi_get_time_tv);
		TextView mGiftInvaildTimeTv = (TextView) convertView
				.findViewById(R.id.ad_gdi_invaild_time_tv);
		TextView mGiftValueTv = (TextView) convertView.findViewById(R.id.ad_gdi_gift_value_tv);
		
		HashMap<String, String> data = mDatas.get(position);
		// The view with id ad_gdi_gift_value_tv gets the "giftType" entry. The type view below
		// gets "giftValue".
		mGiftValueTv.setText(data.get("giftType"));
		
		mGiftTypeTv.setText(data.get("giftValue"));	//赠送额度
		//转换时间
		long getTime = Integer.valueOf(data.get("giftTime")).intValue();
		Calendar cal = Calendar.getInstance();
		// The multiply happens on the long, so seconds become milliseconds without int overflow.
		Date getTimeDate = new Date(getTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		String getTimeStr = sdf.format(getTimeDate);
		mGiftGetTimeTv.setText(getTimeStr + " 获得");
		
		// Moves one month ahead, then sets the day to that month's last day. A gift received
		// mid-January lapses on the last day of February.
		cal.setTime(getTimeDate);
		cal.add(Calendar.MONTH,1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
		String invaildDate = sdf.format(cal.getTime());
		mGiftInvaildTimeTv.setText(invaildDate + " 失效");
		
		return convertView;
	}
}
