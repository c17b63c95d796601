/*
 * Shows a list of messages cached in a local FinalDb table and refreshes it from the server when
 * the screen is created and each time it resumes. updateMessage starts a MessageCenterTask with
 * the stored account, password and the "type" extra, then at once shows the rows already in the
 * table, newest time first. GetMessageHandler later replaces the whole table with the server's
 * list and records the first message id and a zero unread count in the "Messageinfo" preferences.
 * In edit mode the header buttons swap, and the user can clear every message through a confirm
 * dialog, MessageDeleteAllTask and DeleteHandler. In normal mode, tapping an item opens
 * MessageDisplayActivity with that item's fields.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.adapter.MessageCenterAdapter;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.constant.MessageCenterItem;
import com.bradano.anycall.task.MessageCenterTask;
import com.bradano.anycall.task.MessageDeleteAllTask;
import com.bradano.anycall.ui.CustomProgressDialog;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "MessageCenterActivity";
	Button msg_center_back, msg_center_delete, msg_center_save, msg_center_edit;
	TextView no_data_tip;
	private TextView mes_center_tex;
	/**
	 * Taken from the "type" intent extra. "1" selects the market preference keys and back label;
	 * any other value, null included, selects the system keys.
	 */
	private String type;
	FinalDb mFinalDb;
	ListView mListView;
	MessageCenterAdapter mAdapter;
	ArrayList<MessageCenterItem> datas;
	GetMessageHandler mGetMessageHandler = new GetMessageHandler();
	MessageCenterTask mMessageCenterTask;
	private SharedPreferences userinfoShared;
	private SharedPreferences.Editor edit;
	private SharedPreferences mespreferences;
	private AnycallApplication mApplication;
	/**
	 * loading框
	 */
	CustomProgressDialog dialog;
	/**
	 * 模式设置
	 */
	public final int MODE_NORMAL = 0;
	public final int MODE_EDIT = 1;
	/**
	 * Starts at MODE_NORMAL, so the setMode(MODE_NORMAL) call in initView changes nothing. This
	 * matters because no adapter exists yet at that point.
	 */
	public int curMode = MODE_NORMAL;
	ListItemClickListener mListClickListener = new ListItemClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		dialog = CustomProgressDialog.createDialog(this); 
		mApplication = (AnycallApplication) getApplication();
		// initView must come first because initdate sets text on its buttons, and initdate must
		// come before updateMessage, which reads userinfoShared, type and mFinalDb.
		initView();
		initdate();
		updateMessage();
		mListView.setOnItemClickListener(mListClickListener);
	}

	/**
	 * 初始化数据
	 */
	private void initdate() {
		mFinalDb = mApplication.getFinalDb();
		type = getIntent().getStringExtra("type");
		mespreferences = getSharedPreferences("Messageinfo", MODE_PRIVATE);
		userinfoShared = getSharedPreferences("userinfo", MODE_PRIVATE);// 个人信息
		edit = mespreferences.edit();
		if ("1".equals(type)) {
			msg_center_edit.setVisibility(View.GONE);
			msg_center_back.setText("赚话费");
		} else {
			msg_center_back.setText("我      ");
		}

	}
	@Override
	public void onResume(){
		super.onResume();
		// onResume also runs after onCreate, so the first display starts two fetch tasks and
		// builds two adapters.
		updateMessage();
		// Reloads the table and swaps the fresh list into the adapter only when its row count
		// differs from datas; an empty datas skips this check entirely.
		if(datas != null && datas.size() > 0){
			@SuppressWarnings("unchecked")
			ArrayList<MessageCenterItem> dataTmp = (ArrayList<MessageCenterItem>) mFinalDb.findAll(MessageCenterItem.class, " time DESC");
			if(datas.size() != dataTmp.size()){
				datas.clear();
				datas =dataTmp;
				mAdapter.setDataList(datas);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * mode 取值但前模式
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		// Calling it with the current mode does nothing, so repeated taps on save or edit are
		// harmless.
		if (this.curMode != mode) {
			if (MODE_NORMAL == mode) {
				msg_center_back.setVisibility(View.VISIBLE);
				msg_center_edit.setVisibility(View.VISIBLE);

				msg_center_delete.setVisibility(View.GONE);
				msg_center_save.setVisibility(View.GONE);
				mAdapter.setIsShowDeleteBtn(false);
			} else if (MODE_EDIT == mode) {
				msg_center_back.setVisibility(View.GONE);
				msg_center_edit.setVisibility(View.GONE);
				msg_center_delete.setVisibility(View.VISIBLE);
				msg_center_save.setVisibility(View.VISIBLE);
				mAdapter.setIsShowDeleteBtn(true);
			}
			this.curMode = mode;
		}
	}

	private void startClear() {
		// MyDialogClickHandler treats what 1 as confirmation, which starts the clear, and what 0
		// as dismissal.
		MyDialog myDialog = new MyDialog(this, R.style.MyDialog, "清空记录", "确定清空所有消息？".toString(),
				"call", true);
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("取消");
		nameList.add("清空");
		myDialog.setButtonText(nameList);
		myDialog.show();
		// Back and outside touches are disabled, so the dialog closes only through one of its two
		// buttons.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.listen(new MyDialogClickHandler(myDialog));
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		msg_center_back = (Button) findViewById(R.id.msg_center_back);
		msg_center_delete = (Button) findViewById(R.id.msg_center_delete);
		msg_center_save = (Button) findViewById(R.id.msg_center_save);
		msg_center_edit = (Button) findViewById(R.id.msg_center_edit);
		no_data_tip = (TextView) findViewById(R.id.no_data_tip);
		mes_center_tex = (TextView) findViewById(R.id.mes_center_tex);
		mListView = (ListView) findViewById(R.id.message_listview);
		msg_center_back.setOnClickListener(this);
		msg_center_delete.setOnClickListener(this);
		msg_center_save.setOnClickListener(this);
		msg_center_edit.setOnClickListener(this);
		setMode(MODE_NORMAL);//设置消息模式
		// No adapter exists yet, so this hides the list and shows no_data_tip until a handler
		// calls checkVisbile again after a task result.
		checkVisbile();
	}

	MessageDeleteAllTask mMessageDeleteAllTask = null;

	public void clearAllMes() {
		if (mAdapter != null) {
			// An empty or missing adapter means nothing is sent and no progress dialog appears.
			if (mAdapter.getCount() > 0) {
				dialog.setMessage("正在删除...");
				dialog.setCancelable(true);
				dialog.show();
				// DeleteHandler dismisses the progress dialog and refreshes visibility when the
				// task reports back.
				mMessageDeleteAllTask = new MessageDeleteAllTask(this, new DeleteHandler());
				String[] params = { userinfoShared.getString("account", ""),userinfoShared.getString("password", ""), "0", "2" };
				mMessageDeleteAllTask.execute(params);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_center_back:
			finish();
			break;
		case R.id.msg_center_save:// 完成
			setMode(MODE_NORMAL);
			break;
		case R.id.msg_center_edit:// 编辑
			setMode(MODE_EDIT);
			break;
		case R.id.msg_center_delete:// 删除
			startClear();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查当前列表控件是否可见
	 */
	public void checkVisbile() {
		// Both a missing adapter and an adapter with zero rows show the empty tip instead of the
		// list.
		if (mAdapter != null) {
			if (mAdapter.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				no_data_tip.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.GONE);
				no_data_tip.setVisibility(View.VISIBLE);
			}
		} else {
			mListView.setVisibility(View.GONE);
			no_data_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新本地消息数据库
	 */
	@SuppressWarnings("unchecked")
	public void updateMessage() {
		// The task runs asynchronously, so the cached rows loaded below appear first and
		// GetMessageHandler overwrites them when the response arrives.
		mMessageCenterTask = new MessageCenterTask(this, mGetMessageHandler);
		String[] params = { userinfoShared.getString("account", ""),userinfoShared.getString("password", ""), type };
		mMessageCenterTask.execute(params);
		datas = (ArrayList<MessageCenterItem>) mFinalDb.findAll(MessageCenterItem.class, " time DESC");
		// A new adapter is built on every call, so any state held by the old adapter, such as the
		// delete-button flag, is not carried over.
		mAdapter = new MessageCenterAdapter(this, datas, mFinalDb);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 消息列表监听器
	 */
	public class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listview, View childview, int pos,
				long arg3) {
			// While editing, taps only show a toast and never open the detail screen.
			if (MODE_EDIT == curMode) {
				UiTools.myToastString(MessageCenterActivity.this, "编辑模式无法点击入");
			} else {
				MessageCenterItem mci = (MessageCenterItem) listview
						.getItemAtPosition(pos);
				Intent intent = new Intent(MessageCenterActivity.this,
						MessageDisplayActivity.class);
				intent.putExtra("title", mci.getTitle());
				intent.putExtra("content", mci.getContent());
				intent.putExtra("createTime", mci.getTime());
				// The id is turned into a string by concatenation so the detail screen receives a
				// String extra.
				intent.putExtra("msgId", mci.getMsgId() + "");
				intent.putExtra("Picture", mci.getPicture());
				intent.putExtra("btitle", "消息中心");
				// Forwards the type as either "1" or "2", so a null or other value reaches the
				// detail screen as "2".
				if ("1".equals(type)) {
					intent.putExtra("type", "1");
				} else {
					intent.putExtra("type", "2");
				}
				startActivity(intent);
			}
		}

	}

	/**
	 * Receives the confirm dialog's button result and closes that dialog before acting on it.
	 */
	private class MyDialogClickHandler extends Handler {
		private Dialog dialog;

		public MyDialogClickHandler(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				this.dialog.dismiss();
				clearAllMes();
			} else if (msg.what == 0) {
				this.dialog.dismiss();
			}
		}

	}

	/**
	 * 删除历史记录的handler
	 */
	public class DeleteHandler extends Handler {
		/**
		 * 历史记录bean
		 */
		public MessageCenterItem mci = null;

		public void setRemoveItem(MessageCenterItem mci) {
			this.mci = mci;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the finished task reference for every result, including a null message.
			mMessageDeleteAllTask = null;
			// A null message only closes the progress dialog and skips the visibility check below.
			if(msg == null){
				dialog.dismiss();
			}else{
				ResponseParser res = (ResponseParser) msg.obj;
				switch (msg.what) {
				case -10:// 未登录
					try {
						HandleResult.dialog(MessageCenterActivity.this, getSharedPreferences("userinfo", MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				case 1:// 数据请求成功
					if (res != null) {
						// Clears local rows only after the server reports success. datas is
						// emptied and the adapter notified so the screen matches the emptied
						// table.
						mFinalDb.deleteByWhere(MessageCenterItem.class, "");
						if (datas != null) {
							datas.clear();
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						UiTools.myToast(MessageCenterActivity.this, res.getMsg(), 0);
					}
					break;
				case -2:
				case -1:
					if (res != null && res.getMsg() != null) {
						UiTools.myToast(MessageCenterActivity.this, res.getMsg(), 0);
					}
					break;
				case -3:
					UiTools.myToast(MessageCenterActivity.this,R.string.no_connect, 0);
					break;
				case 100:// 版本更新
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MessageCenterActivity.this,false);
					break;
				default:
					break;
				}
				// Runs for every non-null result, so the progress dialog closes even for unknown
				// codes.
				dialog.dismiss();
				checkVisbile();
			}
		}
	}

	public class GetMessageHandler extends Handler {
		/**
		 * 历史记录bean
		 */
		public MessageCenterItem mci = null;

		public void setRemoveItem(MessageCenterItem mci) {
			this.mci = mci;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				ResponseParser res = (ResponseParser) msg.obj;
				JSONArray user = null;
				int length = 0;
				switch (msg.what) {
				case -10:// 未登录
					try {
						HandleResult.dialog(MessageCenterActivity.this, getSharedPreferences("userinfo", MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				case 1:// 数据请求成功
					if (res != null) {
						try {
							user = res.getDataJsonArray();
							// The whole array is parsed into datasTmp before the table is touched.
							// A missing field throws JSONException, caught below, and the cached
							// rows stay as they were.
							length = user.length();
							ArrayList<MessageCenterItem> datasTmp = new ArrayList<MessageCenterItem>();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = user.getJSONObject(i);
								MessageCenterItem mci = new MessageCenterItem();
								mci.setMsgId(jsonObj.getString("id"));
								mci.setType(jsonObj.getString("type"));
								mci.setTime(jsonObj.getLong("time"));
								mci.setContent(jsonObj.getString("content"));
								mci.setTitle(jsonObj.getString("title"));
								mci.setPicture(jsonObj.getString("picture"));
								datasTmp.add(mci);
							}
							// 记录最新消息id并清零未读数，列表为空时记为 "0"
							try {
								if ("1".equals(type)) {
									// The first element of the server's array is stored as the
									// latest id. On an empty array get(0) throws and the catch
									// branch writes the fallback instead.
									String marketMessageId = datasTmp.get(0).getMsgId();
									edit.putInt("marketCounts", 0);
									edit.putString("marketMessageId",marketMessageId);
									edit.commit();
								} else {
									String sysMessageId = datasTmp.get(0).getMsgId();
									edit.putInt("systemCounts", 0);
									edit.putString("sysMessageId",sysMessageId);
									edit.commit();
								}
							} catch (Exception e) {
								if ("1".equals(type)) {
									edit.putInt("marketCounts", 0);
									edit.putString("marketMessageId", "0");
									edit.commit();
								} else {
									edit.putInt("systemCounts", 0);
									edit.putString("sysMessageId", "0");
									edit.commit();
								}
							}
							// Replaces the cache wholesale: every existing row is deleted, then
							// the new batch is saved, so a response with zero messages leaves the
							// table empty.
							mFinalDb.deleteByWhere(MessageCenterItem.class, "");
							if (datasTmp.size() > 0) {
								mFinalDb.saveBatch(datasTmp.toArray());
								datasTmp.clear();
							}
							// Rows are re-read from the table in time DESC order instead of using
							// datasTmp, which was cleared after saving; with no adapter this step
							// is skipped.
							if (mAdapter != null) {
								if (datas != null) {
									datas.clear();
								}
								datas = (ArrayList<MessageCenterItem>) mFinalDb
										.findAll(MessageCenterItem.class,
												" time DESC");
								mAdapter.setDataList(datas);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case -2:
				case -1:
					try {
						// The catch also absorbs the case where res is null, so these codes may
						// show no toast.
						UiTools.myToast(MessageCenterActivity.this, res.getMsg(), 0);
					} catch (Exception e) {
					}
					break;
				case -3:
					UiTools.myToast(MessageCenterActivity.this, R.string.no_connect, 0);
					break;
				case 100:// 版本更新
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MessageCenterActivity.this,false);
					break;
				default:
					break;
				}
				// Each non-null result ends by matching list and empty-tip visibility to the
				// adapter's current row count.
				checkVisbile();
			}
		}
	}
}
