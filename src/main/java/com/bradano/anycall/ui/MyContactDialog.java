/*
 * Lists one contact's numbers, showing each row as its label and number, and acts on the tapped
 * number according to the task code. Depending on the task, it returns the number as an activity
 * result, stores it in chosenNumber or in a static field of TimedCallContextActivity, and may
 * finish the host activity or notify a Handler. The context must be the host Activity, because the
 * click handler casts it to one. numbers and labels are read as parallel arrays.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.ChargeMoneyModeActivity;
import com.bradano.anycall.timecall.TimedCallContextActivity;
import com.bradano.anycall.utils.SLog;

public class MyContactDialog extends Dialog {

	Context context;
	/**
	 * Opened on the userInfo preferences in onCreate, so it is null before the dialog is first
	 * shown.
	 */
	public SharedPreferences sp;
	String[] numbers;//电话号码
	String[] labels;//电话卡类型
	String name;
	/**
	 * Set by tasks 2 and 3 and by the default branch; tasks 1 and 4 leave it unchanged.
	 */
	public String chosenNumber = "";
	int task;
	/**
	 * Only the seven-argument constructor sets this field, and task 3 sends to it, so that task
	 * needs that constructor.
	 */
	Handler handler;
	
	public MyContactDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyContactDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public MyContactDialog(Context context, int theme,String[] numbers, String[] labels, String name, int task) {
		super(context, theme);
		this.context = context;
		this.numbers = numbers;
		this.labels = labels;
		this.name = name;
		this.task = task;
	}
	
	public MyContactDialog(Context context, int theme,String[] numbers, String[] labels, String name, int task, Handler handler) {
		super(context, theme);
		this.context = context;
		this.numbers = numbers;
		this.labels = labels;
		this.name = name;
		this.task = task;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact);
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		setCanceledOnTouchOutside(true);
		TextView showName = (TextView) findViewById(R.id.showname);
		showName.setText(name);

		dialogAdapter adapter = new dialogAdapter(context,numbers);
		ListView list = (ListView) findViewById(R.id.myList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {
				String[] phoneStr = null;
				SharedPreferences.Editor edit = sp.edit();
				// Every branch takes the number from the tapped row's text, which it reads from
				// the TextView the adapter stored as the row tag.
				switch(task){
				case 1:
					// Row text is the label, three spaces and the number, so the last part is the
					// number, also when the label is empty or holds three spaces.
					phoneStr = ((TextView) v.getTag()).getText().toString().trim().split("   ");
					Intent data = new Intent(context,ChargeMoneyModeActivity.class);
					data.putExtra("number", phoneStr[phoneStr.length - 1]);
					((Activity)context).setResult(Activity.RESULT_OK,data);
					((Activity)context).finish();
					((Activity)context).finish();
					break;
				case 2:
					phoneStr = ((TextView) v.getTag()).getText().toString().trim().split("   ");
					chosenNumber = phoneStr[phoneStr.length - 1];
					Intent data1 = new Intent(context,ChargeMoneyModeActivity.class);
					data1.putExtra("number", phoneStr[phoneStr.length - 1]);
					((Activity)context).setResult(Activity.RESULT_OK,data1);
					((Activity)context).finish();
					break;
				// Task 3 sets the result but leaves the activity open, and tells the Handler with
				// empty message 4 instead.
				case 3:
					phoneStr = ((TextView) v.getTag()).getText().toString().trim().split("   ");
					chosenNumber = phoneStr[phoneStr.length - 1];
					Intent data2 = new Intent(context,ChargeMoneyModeActivity.class);
					data2.putExtra("number", phoneStr[phoneStr.length - 1]);
					((Activity)context).setResult(Activity.RESULT_OK,data2); 
					handler.sendEmptyMessage(4);
					break;
				// Task 4 hands the number over through a static field, then closes both the dialog
				// and the activity.
				case 4:
					phoneStr = ((TextView) v.getTag()).getText().toString().trim().split("   ");
					TimedCallContextActivity.SelectNumber = phoneStr[phoneStr.length - 1];
					MyContactDialog.this.dismiss();
					((Activity)context).finish();
					break;
				// Any other task code acts like task 2.
				default:
					phoneStr = ((TextView) v.getTag()).getText().toString().trim().split("   ");
					chosenNumber = phoneStr[phoneStr.length - 1];
					Intent data3 = new Intent(context,ChargeMoneyModeActivity.class);
					data3.putExtra("number", phoneStr[phoneStr.length - 1]);
					((Activity)context).setResult(Activity.RESULT_OK,data3);
					((Activity)context).finish();
					break;
				}
				SLog.out(chosenNumber);
				edit.commit();
			}
		});
	}

	/**
	 * Rows come from numbers while labels is read at the same index, so labels needs at least as
	 * many entries as numbers.
	 */
	class dialogAdapter extends BaseAdapter {
		private Context context;
		private String[] data;

		public dialogAdapter(Context context,String[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list offers one, and inflates a new row only
			// otherwise.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listitem, null);
			}
			TextView showNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			String dateStr = data[position];
			showNumber.setText(labels[position] + "   " + dateStr);
			// The last row gets a different background selector. For example, with three numbers
			// only position 2 uses the bottom one.
			if (position==getCount()-1){
				showNumber.setBackgroundResource(R.drawable.dialog_item_bottom_selector);
			}else{
				showNumber.setBackgroundResource(R.drawable.dialog_item_selector);
			}
			// The tag is the TextView itself, which is what the click handler reads the number
			// from.
			convertView.setTag(showNumber);
			return convertView;

		}
	}

}
