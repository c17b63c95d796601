/*
 * Shows scheduled calls stored through FinalDb, one row per TimedCall with title, time and repeat
 * label. setShowDeleteBtn switches every row between the repeat icon and a delete icon; a delete
 * click cancels the reminder through ClockUtil, removes database rows by clockDate, drops the item
 * from the list and refreshes.
 */
package com.bradano.anycall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.timecall.ClockUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class TimedCallAdapter extends BaseAdapter {

	/**
	 * Caller's list, held as given; deletes remove from it directly.
	 */
	private List<TimedCall> timedCalls;
	private LayoutInflater mInflater;
	private Context context;
	private FinalDb finalDb;
	/**
	 * Delete mode, false at start and changed only through setShowDeleteBtn.
	 */
	private boolean isShowDeleteBtn;
	
	public TimedCallAdapter(Context ctx, List<TimedCall> listCalls, FinalDb finalDb) {
		 
		this.context = ctx;
		this.timedCalls = listCalls;
		mInflater = LayoutInflater.from(ctx);
		this.finalDb = finalDb;
		this.isShowDeleteBtn = false;
	}

	@Override
	public int getCount() {

		return timedCalls.size();
	}

	@Override
	public Object getItem(int position) {

		return timedCalls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TimedCall timedCall = timedCalls.get(position);
		VieHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_timed_call, null);

			holder = new VieHolder();

			holder.tv_call_title = (TextView) convertView.findViewById(R.id.tv_call_title);
			holder.tv_call_time = (TextView) convertView.findViewById(R.id.tv_call_time);
			holder.tv_call_repeat = (TextView) convertView.findViewById(R.id.tv_call_repeat);
			holder.timed_call_delete_iv = (ImageView) convertView.findViewById(R.id.timed_call_delete_iv);
			holder.timed_call_repeat = (ImageView) convertView.findViewById(R.id.timed_call_repeat);

			convertView.setTag(holder);

		} else {

			holder = (VieHolder) convertView.getTag();
		}

		String title = timedCall.getClockTitle();// 标题
		String callTime = timedCall.getChineseTime();// 时间
		String repeatWay = getRepeat(timedCall.getRepeatWay());// 重复方式

		holder.tv_call_title.setText(title);
		holder.tv_call_time.setText(callTime);
		holder.tv_call_repeat.setText(repeatWay);
		
		if(isShowDeleteBtn){
			holder.timed_call_delete_iv.setVisibility(View.VISIBLE);
			holder.timed_call_repeat.setVisibility(View.GONE);
			// The listener captures position; notifyDataSetChanged after each delete rebinds
			// visible rows, so listeners get current positions.
			holder.timed_call_delete_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Without a FinalDb the click does nothing, not even cancelling the reminder.
					if(finalDb != null){
						// Reminder is cancelled by the same clockDate used to select the rows to
						// delete.
						ClockUtil.cancelReminder(context, timedCalls.get(position).getClockDate());
						String id = timedCalls.get(position).getClockDate()+"";//获取开始时间作为id用于删除
						// The where clause matches by clockDate, so every stored call with that
						// date is removed.
						finalDb.deleteByWhere(TimedCall.class, "clockDate="+ id);
						timedCalls.remove(position);
						notifyDataSetChanged();
					}
				}
			});
		}else{
			// Normal mode hides the delete icon, so a listener left from delete mode can't be
			// clicked.
			holder.timed_call_delete_iv.setVisibility(View.GONE);
			holder.timed_call_repeat.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	/**
	 * Rebinds all rows so the icon swap shows at once.
	 */
	public void setShowDeleteBtn(boolean isShow){
		this.isShowDeleteBtn = isShow;
		notifyDataSetChanged();
	}

	/**
	 * Maps codes 0 to 4 to once, daily, weekly, monthly and yearly labels; any other code gives an
	 * empty label.
	 */
	private String getRepeat(String repeat) {
		return repeat.equals("0") ? "一次" : repeat.equals("1") ? "每天" : repeat.equals("2") ? "每周" : repeat.equals("3") ? "每月"
				: repeat.equals("4") ? "每年" : "";
	}

	/**
	 * Row views cached in the row's tag.
	 */
	class VieHolder {

		TextView tv_call_title;
		TextView tv_call_time;
		TextView tv_call_repeat;
		ImageView timed_call_delete_iv;
		ImageView timed_call_repeat;
	}

}
