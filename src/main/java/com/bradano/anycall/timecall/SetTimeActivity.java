package com.bradano.anycall.timecall;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.ui.wheel.WheelView;
import com.bradano.anycall.ui.wheel.adapters.WheelViewAdapter;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 定时回拨的时间选择界面：时、分两个滚轮，初始为传入的 "clockTime"（"HH:mm"），
 * 确定时写回 ClockUtil.ClockConstant.clockTime，返回时不改。
 */
public class SetTimeActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.hour)
	WheelView hour;
	@ViewInject(id = R.id.mins)
	WheelView mins;
	@ViewInject(id = R.id.bt_save_clock_time, click = "saveTime")
	Button bt_save_clock_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settime);

		int curHour = 0;
		int curMinute = 0;
		try {
			// 传入的时间为 "HH:mm"，取不到或不是数字时从 00:00 开始
			String[] time = getIntent().getExtras().getString("clockTime").split(":");
			curHour = Integer.parseInt(time[0].trim());
			curMinute = Integer.parseInt(time[1].trim());
		} catch (Exception e) {
			curHour = 0;
			curMinute = 0;
		}

		hour.setViewAdapter(new NumberAdapter(this, 24));
		hour.setCyclic(true);
		hour.setCurrentItem(curHour);

		mins.setViewAdapter(new NumberAdapter(this, 60));
		mins.setCyclic(true);
		mins.setCurrentItem(curMinute);
	}

	/**
	 * 保存选中的时间，如 7 时 5 分为 "07:05"
	 */
	public void saveTime(View v) {
		ClockUtil.ClockConstant.clockTime = String.format("%02d:%02d", hour.getCurrentItem(),
				mins.getCurrentItem());
		finish();
	}

	/**
	 * 返回，不保存
	 */
	public void cancle(View v) {
		finish();
	}

	// 0 到 count-1 的两位数字滚轮
	private static class NumberAdapter implements WheelViewAdapter {
		private Context context;
		private int count;

		public NumberAdapter(Context context, int count) {
			this.context = context;
			this.count = count;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView textView = getTextView(cachedView);
			textView.setText(String.format("%02d", index));
			return textView;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			TextView textView = getTextView(cachedView);
			textView.setText("");
			return textView;
		}

		private TextView getTextView(View cachedView) {
			if (cachedView != null) {
				return (TextView) cachedView;
			}
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(24);
			textView.setTextColor(context.getResources().getColor(R.color.contact_text_name));
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			return textView;
		}

		// 数据不变，不用通知
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
