/*
 * Lets the user choose the weekdays a timed call repeats on, from a seven-row list with a check
 * image on each row. onCreate builds the rows, then marks the ones named in the "repeatWeeks"
 * extra, a comma string of 1-based day numbers that the adapter keeps as 0-based positions.
 * Tapping a row flips its image and adds or removes its position in the adapter's choosePos list.
 * Leaving through cancle or the back key turns that shared list back into a 1-based comma string
 * in ClockUtil.ClockConstant.weekRepeatDays, in the order the positions were added.
 */
package com.bradano.anycall.timecall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseFinalActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetWeekActivity extends BaseFinalActivity {

	/**
	 * Created in init, so init must run before setItemChoose is called on it.
	 */
	private WeekAdapter mWeekAdapter;

	private String weekDays;
	@ViewInject(id = R.id.lv_week_list)
	ListView lv_week_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setweek);
		// 界面初始化
		init();
		// 获得传入的周期数据，并设置选中项
		weekDays = getIntent().getExtras().getString("repeatWeeks");
		// For "2,4" this marks positions 1 and 3; a value that fails to parse is dropped silently,
		// keeping only entries parsed before it.
		mWeekAdapter.setItemChoose(weekDays);
		mWeekAdapter.notifyDataSetChanged();
		lv_week_list.setAdapter(mWeekAdapter);

	}

	/**
	 * <p>
	 * 界面初始化，在List中添加数据
	 * 
	 * @return void
	 */

	private void init() {
		// The rows go in day order 1 to 7, so row i is day i+1; setItemChoose and saveData both
		// depend on this offset.
		List<String> weekData = new LinkedList<String>();
		weekData.add(ClockUtil.getWeek("1"));
		weekData.add(ClockUtil.getWeek("2"));
		weekData.add(ClockUtil.getWeek("3"));
		weekData.add(ClockUtil.getWeek("4"));
		weekData.add(ClockUtil.getWeek("5"));
		weekData.add(ClockUtil.getWeek("6"));
		weekData.add(ClockUtil.getWeek("7"));

		// 向adapter中放数据
		mWeekAdapter = new WeekAdapter(this, weekData);
		lv_week_list.setAdapter(mWeekAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the selection before finishing, like the back key, so every exit path stores it.
	 */
	public void cancle(View v) {
		saveData();
		finish();
	}

	@Override
	public void onBackPressed() {
		saveData();
		super.onBackPressed();
	}

	/**
	 * Adds 1 to each stored position and joins them with commas, then strips the trailing comma:
	 * positions [0, 2, 6] give "1,3,7", and an empty selection gives "".
	 */
	private void saveData() {
		ArrayList<Integer> pos = mWeekAdapter.getChoosePos();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pos.size(); i++) {
			buffer.append(pos.get(i) + 1);
			buffer.append(",");
		}
		String days = buffer.toString();
		if (days.endsWith(",")) {
			days = days.substring(0, days.length() - 1);
		}
		// 将日期的选择用工具类保存起来
		ClockUtil.ClockConstant.weekRepeatDays = days;
		System.out.println(ClockUtil.ClockConstant.weekRepeatDays);
	}

	// 周循环的adapter
	class WeekAdapter extends BaseAdapter {
		private Context context;
		private List<String> datas;
		private LayoutInflater inflater;
		/**
		 * 0-based positions of the marked rows, filled by setItemChoose and changed by row taps.
		 */
		private ArrayList<Integer> choosePos;

		public WeekAdapter(Context context, List<String> datas) {
			super();
			this.context = context;
			this.datas = datas;
			this.inflater = LayoutInflater.from(this.context);
			this.choosePos = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public Object getItem(int position) {
			return this.datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * An empty string splits to one empty element, which fails parseInt, so nothing is marked.
		 */
		public void setItemChoose(String select) {
			try {
				String[] temp = select.split(",");
				for (int i = 0; i < temp.length; i++) {
					choosePos.add(Integer.parseInt(temp[i]) - 1);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Returns the live list, so saveData sees every tap without any copy being made.
		 */
		public ArrayList<Integer> getChoosePos() {
			return this.choosePos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 操作Item数据的视图层
			String week = this.datas.get(position);
			final Holder clickHolder;
			if (convertView == null) {
				// New rows are inflated once and their views cached in a Holder tag; recycled rows
				// reuse it.
				convertView = inflater.inflate(R.layout.item_4_week_select, null);
				clickHolder = new Holder();
				clickHolder.rl_week_item = (RelativeLayout) convertView.findViewById(R.id.rl_week_item);
				clickHolder.iv_select_week = (ImageView) convertView.findViewById(R.id.iv_week_select);
				clickHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
				convertView.setTag(clickHolder);

			} else {
				clickHolder = (Holder) convertView.getTag();

			}

			clickHolder.tv_week.setText(week);

			// The int is boxed, so indexOf matches by value against the stored Integers.
			if (this.choosePos.indexOf(position) != -1) {
				clickHolder.iv_select_week.setVisibility(View.VISIBLE);
			} else {
				clickHolder.iv_select_week.setVisibility(View.INVISIBLE);
			}
			// The listener is set again on every bind, so a recycled row acts on its current
			// position and holder.
			clickHolder.rl_week_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The decision follows the image's current visibility, not a lookup in
					// choosePos.
					if (clickHolder.iv_select_week.getVisibility() == View.GONE
							|| clickHolder.iv_select_week.getVisibility() == View.INVISIBLE) {
						clickHolder.iv_select_week.setVisibility(View.VISIBLE);
						choosePos.add(new Integer(position));
					} else {
						clickHolder.iv_select_week.setVisibility(View.INVISIBLE);
						// Passing an Integer object makes remove drop that value; an int would
						// remove the element at that index instead.
						choosePos.remove(new Integer(position));
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the three child views of a row so getView skips repeated findViewById calls.
	 */
	private class Holder {
		public RelativeLayout rl_week_item;
		public ImageView iv_select_week;
		public TextView tv_week;

	}

}
