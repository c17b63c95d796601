/*
 * Shows a contact's name above a list of that contact's numbers, one row per number, with each row
 * reading label, three spaces, number. Tapping a row gets the number back by splitting the row
 * text, then acts on task. Task 1 saves it as the chosen phone number in the "userInfo"
 * preferences and finishes the host activity. Task 2 stores a number-to-name entry and signals the
 * handler, and any other task only signals it. Under these last two, the number is left in
 * chosenNumber for whoever handles message 0.
 */
package com.valvilor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.log.SLog;

public class MyContactDialog extends Dialog {
	Context context;
	String[] numbers;
	String[] labels;
	public SharedPreferences sp;
	String name;
	int task;
	Handler handler;
	/**
	 * Stays empty until a row is tapped under a task other than 1; read it after the handler gets
	 * message 0.
	 */
	public String chosenNumber="";

	public MyContactDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyContactDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyContactDialog(Context context, int theme, String[] numbers,
			String[] labels, String name, int task) {
		super(context, theme);
		this.context = context;
		this.numbers = numbers;
		this.labels = labels;
		this.name = name;
		this.task = task;
	}

	/**
	 * Use this constructor for any task other than 1, since those paths send message 0 to handler;
	 * the other constructors leave handler null.
	 */
	public MyContactDialog(Context context, int theme, String[] numbers,
			String[] labels, String name, int task, Handler handler) {
		super(context, theme);
		this.context = context;
		this.numbers = numbers;
		this.labels = labels;
		this.name = name;
		this.task = task;
		this.handler = handler;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact);
		// Opened here rather than in a constructor, so sp is null until the dialog is first shown.
		sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		setCanceledOnTouchOutside(true);
		TextView showName = (TextView) findViewById(R.id.showname);
		showName.setText(name);

		dialogAdapter adapter = new dialogAdapter(context, numbers);

		ListView list = (ListView) findViewById(R.id.myList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {
				SharedPreferences.Editor edit=sp.edit();
				switch (task) {
				case 1:
					// The tag is the row's TextView set in getView; splitting "Home   555" on
					// three spaces gives ["Home", "555"], so index 1 is the number.
					String[] phoneStr1 = ((TextView) v.getTag()).getText()
							.toString().split("   ");
					edit.putString("phoneNumber", phoneStr1[1]);
					// Besides saving the number, uses the number itself as a key that maps to the
					// contact name.
					edit.putString(phoneStr1[1], name);
					edit.putInt("contactType", 0);
					((Activity) context).finish();
					break;
				case 2:
					String[] phoneStr2 = ((TextView) v.getTag()).getText()
							.toString().split("   ");
					edit.putString(phoneStr2[1], name);
					chosenNumber=phoneStr2[1];
					handler.sendEmptyMessage(0);
					break;
				default:
					String[] phoneStr3 = ((TextView) v.getTag()).getText()
							.toString().split("   ");
					chosenNumber=phoneStr3[1];
					handler.sendEmptyMessage(0);
					break;
				}
				SLog.out(chosenNumber);
				// Commits on every tap, including the default task, where the editor holds no
				// changes.
				edit.commit();
			}
		});
	}

	class dialogAdapter extends BaseAdapter {
		private Context context;
		private String[] data;

		public dialogAdapter(Context context, String[] numbers) {
			this.context = context;
			this.data = numbers;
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
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.listitem, null);
			}

			TextView showNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			String dateStr = data[position];
			// labels is read at the same position as numbers, so it must be at least as long as
			// numbers.
			showNumber
					.setText(new StringBuilder(String.valueOf(labels[position])).append("   ")
							.append(dateStr).toString());

			if (position == this.getCount() - 1) {// 如果是最後一筆資料,就改變分隔線的樣子
				showNumber.setBackgroundResource(R.drawable.dialog_item_bottom_selector);
			} else {// 否則為一般item
				showNumber.setBackgroundResource(R.drawable.dialog_item_selector);
			}

			/* 保留物件,TextView */
			convertView.setTag(showNumber);

			return convertView;
		}

	}
}
