/*
 * A long-press dialog that lists a contact's numbers with their labels and, when a row is tapped,
 * broadcasts a launcher request to install a home-screen shortcut for that number. The constructor
 * taking numbers, labels, name and task supplies everything onCreate needs. The inner adapter
 * renders each row and stores its TextView as the row's tag, and the click listener reads that tag
 * back to recover the number. The task value decides what follows the shortcut request: case 1
 * keeps the dialog open, and any other value records the number in chosenNumber and dismisses.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;

public class MyContactLongPressDialogN extends Dialog {
	
	/**
	 * Public result field, empty until a row is tapped under a task other than 1; it then holds
	 * the last split part of that row's text.
	 */
	public String chosenNumber = "";
	Context context;
	String name;
	/**
	 * Must be non-null and no longer than labels, because the adapter counts rows from numbers and
	 * indexes labels by the same position.
	 */
	String[] numbers;
	String[] labels;
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	private int task;

	
	public MyContactLongPressDialogN(Context context) {
		super(context);
		this.context = context;
	}

	public MyContactLongPressDialogN(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public MyContactLongPressDialogN(Context context, int theme,String[] numbers,String[] labels,String name,int task) {
		super(context, theme);
		this.context = context;
		this.numbers = numbers;
		this.labels = labels;
		this.name = name;
		this.task = task;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact);
		
		setCanceledOnTouchOutside(true);
		
		TextView showName = (TextView) findViewById(R.id.showname);
		showName.setText(name);
		
		
		// Only the full constructor sets numbers and labels; the shorter constructors leave them
		// null, and the adapter would then fail in getCount.
		dialogAdapter adapter = new dialogAdapter(context,numbers);
		ListView list = (ListView)findViewById(R.id.myList);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {
				// Item text is "label   number"; the number follows the separator
				switch (task) {
				case 1:
					// The number is the last part, also when the label is empty.
					String[] phoneStr1 = ((TextView) v.getTag()).getText().toString()
							.trim().split("   ");
					// Example: row text "Home   5551234" splits on the three-space separator into
					// ["Home", "5551234"], so the last element "5551234" is the number handed to
					// creatShortcut.
					creatShortcut(name, phoneStr1[phoneStr1.length - 1],
							true);
					
					break;
				case 2:
					String[] phoneStr2 = ((TextView) v.getTag()).getText().toString()
							.trim().split("   ");
					chosenNumber = phoneStr2[phoneStr2.length - 1];
					creatShortcut(name, phoneStr2[phoneStr2.length - 1],
							true);
					dismiss();
					break;

				default:
					String[] phoneStr3 = ((TextView) v.getTag()).getText().toString()
							.trim().split("   ");
					chosenNumber = phoneStr3[phoneStr3.length - 1];
					creatShortcut(name, phoneStr3[phoneStr3.length - 1],
							true);
					dismiss();
					break;
				}
				
				// Under task 1 chosenNumber is not assigned in this listener, so this logs
				// whatever it already held, which is the empty string on a new dialog.
				SLog.out(chosenNumber);
				
			}
		});
	}
	
	
	
	class dialogAdapter extends BaseAdapter {
		private Context context;
		private String[] data;

		public dialogAdapter(Context context,String[] numbers) {

			this.context = context;
			data = numbers;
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

		/**
		 * Shows "label   number" for the given position; the last item gets
		 * the bottom background. The TextView is stored as the view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listitem, null);
			}
			
			TextView showNumber = (TextView) view.findViewById(R.id.tv_number);

			String dateStr = data[position];
			showNumber.setText(labels[position] + "   " + dateStr);
			// The else branch is needed because convertView may be a recycled former last row;
			// resetting the background on every call keeps the bottom style on the final position
			// only.
			if (position==getCount()-1) {
				showNumber	.setBackgroundResource(R.drawable.dialog_item_bottom_selector);
			}else {
				showNumber	.setBackgroundResource(R.drawable.dialog_item_selector);

			}
			// onItemClick casts this tag back to TextView, so every view returned here must carry
			// it.
			view.setTag(showNumber);

			return view;
		}

	}
	
	protected void creatShortcut(String name, String phoneNumber,
			boolean isDirectDail) {
		// Builds the launcher install-shortcut broadcast. The inner shortcut intent carries
		// phoneNumber and contactName extras, and its action is the direct-dial one when
		// isDirectDail is true and the plain one otherwise. The label under the icon is name in
		// both cases, and "duplicate" set to false asks the launcher not to add a second identical
		// shortcut.
		Intent intentAdd = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		
		
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		if (isDirectDail) {
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcutIntent.putExtras(bundle);
			// FLAG_ACTIVITY_CLEAR_TOP makes the shortcut clear activities above an existing
			// instance of its target instead of stacking a new one.
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}

		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.shortcut_icon);
		intentAdd.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		context.sendBroadcast(intentAdd);
		
		// The toast appears as soon as sendBroadcast returns. The broadcast gives no result back,
		// so the toast shows whether or not a launcher installs the shortcut.
		UiTools.myToastString(context, "快捷方式创建成功");
	}
	
	
}
