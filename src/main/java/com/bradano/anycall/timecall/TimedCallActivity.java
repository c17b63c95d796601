/*
 * Lists the current account's timed calls, newest creation first, and opens
 * TimedCallContextActivity to create or edit one. initData loads rows from FinalDb filtered by the
 * account kept in the "userinfo" preferences and binds them to the adapter, and updata switches
 * between the empty prompt and the list. Both run again in every onResume, so changes made in the
 * edit screen show on return. Deleting goes three ways: one row from the long-press menu, or all
 * listed rows through the clear dialog or the long-press "delete all" dialog, each cancelling
 * reminders by clockDate and then removing database rows.
 */
package com.bradano.anycall.timecall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.adapter.TimedCallAdapter;
import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.ui.MyDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * | 功能描述：定时呼叫的列表活动 
 * 
 */

public class TimedCallActivity extends BaseFinalActivity {
	// 所有的定时呼叫的数据
	private List<TimedCall> clocksData = new LinkedList<TimedCall>();
	private LayoutInflater mInflater;

	@ViewInject(id = R.id.lv_clock_list)
	ListView lv_clock_list;

	@ViewInject(id = R.id.ll_create_new_clock)
	LinearLayout ll_create_new_clock;

	@ViewInject(id = R.id.rl_create_new_clock, click = "createNewClock")
	RelativeLayout rl_create_new_clock;

	@ViewInject(id = R.id.ll_clock_list)
	LinearLayout ll_clock_list;

	@ViewInject(id = R.id.bt_create_clock, click = "createClock")
	Button bt_create_clock;

	@ViewInject(id = R.id.timedcall_ctrol)
	RelativeLayout timedcall_ctrol;

	@ViewInject(id = R.id.timedcall_edit_clock_bt, click = "editClock") // 编辑
	Button timedcall_edit_clock_bt;

	@ViewInject(id = R.id.timedcall_clear_clock_bt, click = "clearClock") // 清除记录
	Button timedcall_clear_clock_bt;
	@ViewInject(id = R.id.timed_back)
	Button timed_back; // 常规设置
	@ViewInject(id = R.id.timed_edit)
	Button timed_edit; // 编辑
	private SharedPreferences shared;
	/**
	 * Empty string when no account is stored; it limits which rows are listed and thus deleted.
	 */
	private String mAccount;
	// 定义从DB获得的资源变量
	private FinalDb db;
	// 自定义的listview的adapter对象
	TimedCallAdapter mTimedCallAdapter;
	// 长按对话框
	public Dialog mLongClickDialog;
	/**
	 * Set by the long-press listener and read by itemsOnClick, so it is only valid while that
	 * dialog is open and the list is unchanged.
	 */
	public int mRecordPosition;// 长按触发对话框的list item 的position

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onResume follows onCreate, so on first start the data is loaded and bound twice.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timed_call);
		mInflater = LayoutInflater.from(this);
		initData();
		updata();
	}

	/**
	 * initData:
	 * 从数据库中获取数据，组装成clocksData，设置给自定义的ListView的adapter
	 */
	private void initData() {
		db = ((AnycallApplication) getApplication()).getFinalDb();
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		// In the where clause single quotes are doubled, so an account like o'k becomes 'o''k' and
		// stays one string literal.
		mAccount = shared.getString("account", "");
		// clockDate是创建时间，即CreateTime，根据此属性进行倒序排列
		clocksData = db.findAllByWhere(TimedCall.class, "account='" + mAccount.replace("'", "''") + "'", "clockDate DESC");
		// The adapter gets the same list object as clocksData, so removing from clocksData and
		// notifying updates the rows shown.
		mTimedCallAdapter = new TimedCallAdapter(this, clocksData, db);
		lv_clock_list.setAdapter(mTimedCallAdapter);
		lv_clock_list.setOnItemClickListener(clickListener);
		lv_clock_list.setOnItemLongClickListener(longClickListener);
		timed_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * <p>
	 * |
	 * 功能描述：
	 * 根据clocksData是否为空，在新建提示ll_create_new_clock和列表ll_clock_list之间进行切换显示。
	 * 
	 * @return void
	 */
	private void updata() {
		// Size is checked first, so a null list would throw before the null test; empty means the
		// prompt shows and the list and control bar hide.
		if (clocksData.size() == 0 || clocksData == null) {
			ll_create_new_clock.setVisibility(View.VISIBLE);
			ll_clock_list.setVisibility(View.GONE);
			timedcall_ctrol.setVisibility(View.GONE);
		} else {
			timedcall_ctrol.setVisibility(View.VISIBLE);
			ll_create_new_clock.setVisibility(View.GONE);
			ll_clock_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		updata();
	}

	/**
	 * Both create buttons lead to the same editor with no extra, meaning a new record.
	 */
	public void createClock(View v) {
		toCreate();
	}

	public void createNewClock(View v) {
		toCreate();
	}

	// 编辑“清除记录”TextView
	public void editClock(View v) {
		toEditCallRecords(true);
	}

	/**
	 * <p>
	 * |
	 * 功能描述：编辑清除通话记录,
	 * 
	 */
	private void toEditCallRecords(boolean isEdit) {
		// Edit mode swaps the edit button for clear, shows "返回" on timed_edit to leave edit mode,
		// and tells the adapter to show delete buttons; false restores the normal bar and back
		// action.
		if (isEdit) {
			timedcall_edit_clock_bt.setVisibility(View.GONE);
			timedcall_clear_clock_bt.setVisibility(View.VISIBLE);
			timed_back.setVisibility(View.GONE);
			timed_edit.setVisibility(View.VISIBLE);
			timed_edit.setText("返回");
			timed_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toEditCallRecords(false);
				}
			});
			if (mTimedCallAdapter != null) {
				mTimedCallAdapter.setShowDeleteBtn(true);
			}
		} else {
			timedcall_edit_clock_bt.setVisibility(View.VISIBLE);
			timedcall_clear_clock_bt.setVisibility(View.GONE);
			timed_edit.setVisibility(View.GONE);
			timed_back.setVisibility(View.VISIBLE);
			timed_back.setText("常规设置");
			timed_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			if (mTimedCallAdapter != null) {
				mTimedCallAdapter.setShowDeleteBtn(false);
			}
		}
	}

	// 清除记录，即清除timedCall表中的可查询的记录。
	public void clearClock(View v) {
		
		MyDialog dialog = new MyDialog(TimedCallActivity.this, R.style.MyDialog, "清空记录", "确定清空所有定时呼叫？".toString(), "clock", true);
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("取消"); // 取消
		nameList.add("清空"); // 清空
		dialog.setButtonText(nameList);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// State 0 makes the handler run the clear-all branch when the dialog reports what 1.
		dialog.listen(new MyDialogClickHandler(dialog, 0));

	}

	/**
	 * <p>
	 * |
	 * 功能描述：跳到新建设置界面
	 * 
	 * @return void
	 */

	private void toCreate() {
		Intent toSetIntent = new Intent();
		toSetIntent.setClass(TimedCallActivity.this, TimedCallContextActivity.class);
		TimedCallActivity.this.startActivity(toSetIntent);
	}

	// 监听从各个Dialog传回的消息，根据what进行相应的操作。
	// state，如果值为0，则表示是清空对话框，
	private class MyDialogClickHandler extends Handler {
		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog dialog, int state) {
			this.dialog = dialog;
			this.state = state;
		}

		/**
		 * what 1 is handled as confirm and what 0 as cancel; both close the dialog first.
		 */
		public void handleMessage(Message msg) {
			// 弹出框按钮被点击就消失。
			if (msg.what == 1) {
				dialog.dismiss();
				switch (state) {
				case 0:
					try {
						ProgressDialog progressDialog = ProgressDialog.show(TimedCallActivity.this, "",
								TimedCallActivity.this.getResources().getString(R.string.dialog_now_clear), true, false);
						// Rows are deleted while clocksData still holds them, then the list is
						// emptied, the empty prompt shown and edit mode left; any exception skips
						// the remaining steps silently.
						deleteListedCalls();
						clocksData.clear();
						updata();
						toEditCallRecords(false);
						progressDialog.dismiss();

					} catch (Exception e) {
					}
					break;

				}
			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	}

	/** Cancels the reminders of the listed calls and deletes them: only this account's calls are listed. */
	private void deleteListedCalls() {
		// clocksData holds only this account's rows, so each row's reminder is cancelled by its
		// clockDate before the entity is removed.
		for (int i = 0; i < clocksData.size(); i++) {
			ClockUtil.cancelReminder(TimedCallActivity.this, clocksData.get(i).getClockDate());
			db.delete(clocksData.get(i));
		}
	}

	// 删除所有呼叫对话框的消息处理：取消所有提醒并清空记录
	class readHandler extends Handler {
		private Dialog dialog;

		/**
		 * Same clearing as the state 0 branch, but it stays in edit mode and does not catch
		 * exceptions.
		 */
		public readHandler(Dialog dialog) {
			this.dialog = dialog;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ProgressDialog progressDialog = ProgressDialog.show(TimedCallActivity.this, "",
						getResources().getString(R.string.dialog_now_clear), true, false);
				deleteListedCalls();
				clocksData.clear();
				updata();
				progressDialog.dismiss();
				dialog.dismiss();
			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Long press opens a menu dialog for one row with edit, delete and delete-all entries.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		private LinearLayout layout_clock_edit/*
												 * 修改内容
												 */, layout_clock_del/* 删除单条 */, layout_clock_del_all/* 删除所有 */;
		private Display display;
		private TextView text_clock_name;// 对话框标题

		private int width;
		private WindowManager manager;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos, long id) {
			LayoutInflater inflater = LayoutInflater.from(TimedCallActivity.this);
			mRecordPosition = pos;// 记录长按触发对话框的list item
									// position，后期的方法可直接引用。
			View view = inflater.inflate(R.layout.timed_call_long_dialog, null);
			mLongClickDialog = new Dialog(TimedCallActivity.this, R.style.record_dialog);
			mLongClickDialog.setCanceledOnTouchOutside(true);
			mLongClickDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mLongClickDialog.setContentView(view);
			mLongClickDialog.show();
			manager = getWindowManager();
			display = manager.getDefaultDisplay();
			width = display.getWidth();
			WindowManager.LayoutParams layoutParams = mLongClickDialog.getWindow().getAttributes();
			// The dialog takes two thirds of the screen width using integer division: 1080 gives
			// 1080 - 360 = 720, and 1000 gives 1000 - 333 = 667.
			layoutParams.width = width - width / 3;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度自适应
			mLongClickDialog.getWindow().setAttributes(layoutParams);
			// The row's title heads the dialog so the user sees which call the actions apply to.
			String theme = clocksData.get(mRecordPosition).getClockTitle();
			/* 获取组件对象 */
			layout_clock_edit = (LinearLayout) view.findViewById(R.id.layout_clock_edit);
			layout_clock_del = (LinearLayout) view.findViewById(R.id.layout_clock_del);
			layout_clock_del_all = (LinearLayout) view.findViewById(R.id.layout_clock_del_all);
			text_clock_name = (TextView) view.findViewById(R.id.text_clock_name);
			/* 设置组件值 */
			text_clock_name.setText(theme);
			/* 设置对话框监听 */
			layout_clock_edit.setOnClickListener(itemsOnClick);
			layout_clock_del.setOnClickListener(itemsOnClick);
			layout_clock_del_all.setOnClickListener(itemsOnClick);

			// Returning true consumes the long press, so the item click listener does not also
			// open the editor.
			return true;
		}
	};

	// 为长按对话框的三个按钮设置监听事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_clock_edit:
				mLongClickDialog.dismiss();
				Intent toSetIntent = new Intent();
				// clockDate is passed as the "createDate" string extra, the same key the item
				// click uses to pick the record to edit.
				toSetIntent.putExtra("createDate", clocksData.get(mRecordPosition).getClockDate() + "");
				toSetIntent.setClass(TimedCallActivity.this, TimedCallContextActivity.class);
				TimedCallActivity.this.startActivity(toSetIntent);
				break;
			case R.id.layout_clock_del:
				mLongClickDialog.dismiss();
				try {
					// 取消提醒
					ClockUtil.cancelReminder(TimedCallActivity.this, clocksData.get(mRecordPosition).getClockDate());
					// 从数据库中删除该条定时呼叫
					String id = clocksData.get(mRecordPosition).getClockDate() + "";
					// This removes every row with that clockDate, whatever its account, since the
					// clause has no account term.
					db.deleteByWhere(TimedCall.class, "clockDate=" + id);
					// 删除本地的
					clocksData.remove(mRecordPosition);
					mTimedCallAdapter.notifyDataSetChanged();
					updata();

				} catch (Exception e) {
				}
				break;
			case R.id.layout_clock_del_all:
				mLongClickDialog.dismiss();
				// Delete-all confirmation is handled by readHandler rather than
				// MyDialogClickHandler.
				MyDialog dialog = new MyDialog(TimedCallActivity.this, R.style.MyDialog, "删除所有呼叫？", true, false);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("取消"); // 取消
				nameList.add("确定"); // 确定
				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new readHandler(dialog));
				break;
			default:
				break;
			}
		}
	};
	// 给listview的item设置监听事件
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
			// A tap opens the editor for that record, identified by its clockDate.
			TimedCall clock = clocksData.get(pos);
			Intent toSetIntent = new Intent();
			toSetIntent.putExtra("createDate", clock.getClockDate() + "");
			toSetIntent.setClass(TimedCallActivity.this, TimedCallContextActivity.class);
			TimedCallActivity.this.startActivity(toSetIntent);
		}
	};
}
