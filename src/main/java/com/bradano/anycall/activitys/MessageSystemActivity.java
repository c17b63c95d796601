/*
 * Shows a list of offer or system messages cached in a FinalDb table and refreshed from the
 * server. onCreate binds the views, then reads the "type" extra and the preferences, then calls
 * updateMessage. updateMessage starts MessageCenterTask, shows the cached rows at once, and leaves
 * GetMessageHandler to rebuild the table and reset the unread count in "Messageinfo" when the
 * reply arrives. The edit and save buttons switch between normal and edit mode. In edit mode the
 * delete button runs MessageDeleteAllTask, whose DeleteHandler empties the table and the list.
 * After each change checkVisbile chooses between the list and the empty-data tip.
 */
package com.bradano.anycall.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.adapter.MessageSystemAdapter;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.constant.MessageCenterItem;
import com.bradano.anycall.task.MessageCenterTask;
import com.bradano.anycall.task.MessageDeleteAllTask;
import com.bradano.anycall.ui.CustomProgressDialog;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemActivity extends BaseActivity implements
		OnClickListener {
	public static final String TAG = "MessageCenterActivity";
	private AnycallApplication mApplication;
	Button msg_center_delete, msg_center_back, msg_center_save,
			msg_center_edit;

	TextView no_data_tip;
	MessageSystemAdapter mAdapter;
	/**
	 * Mode values compared against curMode; setMode only reacts when the requested mode differs
	 * from curMode.
	 */
	public final int MODE_NORMAL = 0x0;
	public final int MODE_EDIT = 0x1;
	/**
	 * Rows shown by the adapter; it is reassigned from the table on each reload, so code must not
	 * keep an old reference to it.
	 */
	ArrayList<MessageCenterItem> datas;
	CustomProgressDialog dialog;
	FinalDb mFinalDb;
	// ListView
	ListView mListView;

	MessageCenterTask mMessageCenterTask;

	private TextView mes_center_tex;
	private SharedPreferences mespreferences;
	private SharedPreferences.Editor edit;
	private String type;
	private SharedPreferences userinfoShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		dialog = CustomProgressDialog.createDialog(this);
		mApplication = (AnycallApplication) getApplication();
		initView();
		// Must run after initView, because it changes the back and edit buttons, and before
		// updateMessage, which needs mFinalDb and userinfoShared.
		initdate();
		updateMessage();
		mListView.setOnItemClickListener(mListClickListener);
	}
	private void initdate(){
		mFinalDb = mApplication.getFinalDb();
		// A "type" of "1" selects the offers list: it hides the edit button, changes the back
		// label, marks the opened detail with type "1", and resets the "market" unread keys
		// instead of the "system" ones.
		type=getIntent().getStringExtra("type");
		mespreferences = getSharedPreferences("Messageinfo", Context.MODE_PRIVATE);
		userinfoShared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		edit = mespreferences.edit();
		if ("1".equals(type)) {
			msg_center_edit.setVisibility(View.GONE);
			msg_center_back.setText("赚话费");
		}else{
			msg_center_back.setText("我");
		}
		mes_center_tex.setText("优惠活动");
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMessage();
		// Re-reads the table and swaps the list only when the row count differs; when the list is
		// empty this check is skipped entirely.
		if (datas != null && datas.size() > 0) {
			ArrayList<MessageCenterItem> dataTmp = (ArrayList<MessageCenterItem>) mFinalDb
					.findAll(MessageCenterItem.class, " time DESC");
			if (datas.size() != dataTmp.size()) {
				datas.clear();
				datas = dataTmp;
				mAdapter.setDataList(datas);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Swaps the back/edit pair for the delete/save pair and tells the adapter whether to show
	 * per-row delete buttons. Because curMode starts at MODE_NORMAL, the call from initView
	 * changes nothing, and the first button state comes from the layout.
	 */
	public void setMode(int mode) {
		if (curMode != mode) {
			if (mode == MODE_NORMAL) {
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
			curMode = mode;
		}
	}

	// 初始化控件
	public void initView() {
		msg_center_back = (Button) this.findViewById(R.id.msg_center_back);
		msg_center_delete = (Button) this.findViewById(R.id.msg_center_delete);
		msg_center_save = (Button) this.findViewById(R.id.msg_center_save);
		msg_center_edit = (Button) this.findViewById(R.id.msg_center_edit);
		no_data_tip = (TextView) this.findViewById(R.id.no_data_tip);
		mes_center_tex = (TextView) this.findViewById(R.id.mes_center_tex);
		mListView = (ListView) this.findViewById(R.id.message_listview);
		msg_center_back.setOnClickListener(this);
		msg_center_delete.setOnClickListener(this);
		msg_center_save.setOnClickListener(this);
		msg_center_edit.setOnClickListener(this);

		setMode(MODE_NORMAL);

		// mAdapter is still null here, so the empty-data tip is shown until updateMessage builds
		// an adapter.
		checkVisbile();
	}


	public class ListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listview, View childview, int pos,
				long arg3) {
			// Rows cannot be opened in edit mode; otherwise the row's title, content, time, id and
			// picture are passed to MessageDisplayActivity.
			if (MODE_EDIT == curMode) {
				UiTools.myToastString(MessageSystemActivity.this, "编辑模式无法点击入");
			} else {
				MessageCenterItem mci = (MessageCenterItem) listview
						.getItemAtPosition(pos);
				Intent intent=new Intent(MessageSystemActivity.this, MessageDisplayActivity.class);
				intent.putExtra("title", mci.getTitle());
				 	intent.putExtra("content", mci.getContent());
				 	intent.putExtra("createTime", mci.getTime());
				 	 // The id is passed as a String by appending "" to it.
				 	 intent.putExtra("msgId", mci.getMsgId()+"");
				 	intent.putExtra("Picture", mci.getPicture());
				 	 intent.putExtra("btitle", "优惠活动");
				 	 if ("1".equals(type)) {
				 		 intent.putExtra("type", "1");
					}else{
						intent.putExtra("type", "2");
					}
					startActivity(intent);
			}
		}
	}
	public int curMode = MODE_NORMAL;

	ListItemClickListener mListClickListener = new ListItemClickListener();

	MessageDeleteAllTask mMessageDeleteAllTask = null;



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_center_back:
			finish();
			break;
		case R.id.msg_center_save:
			setMode(MODE_NORMAL);
			break;
		case R.id.msg_center_edit:
			setMode(MODE_EDIT);
			break;
		case R.id.msg_center_delete:
			// The delete request is sent only when the adapter has at least one row. The dialog
			// can be cancelled, and DeleteHandler dismisses it.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				dialog.setMessage("正在删除...");
				dialog.setCancelable(true);
				dialog.show();
				mMessageDeleteAllTask = new MessageDeleteAllTask(
						MessageSystemActivity.this, new DeleteHandler());
				// Account and password come from the "userinfo" preferences, with "" when missing;
				// the last two values go to the task as they are.
				String[] params = new String[] {
						userinfoShared.getString("account", ""),
						userinfoShared.getString("password", ""), "0"
						, "2"
				};
				mMessageDeleteAllTask.execute(params);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Shows the list only when an adapter exists and has rows; otherwise it shows the no-data tip.
	 */
	public void checkVisbile() {
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
			no_data_tip.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			no_data_tip.setVisibility(View.VISIBLE);
		}
	}
	public void updateMessage() {
		mMessageCenterTask = new MessageCenterTask(this, mGetMessageHandler);
		String[] params = new String[] {
				userinfoShared.getString("account", ""),
				userinfoShared.getString("password", ""),type };
		// The request runs in the background; the cached rows below are shown first, so the screen
		// has content before GetMessageHandler replaces them.
		mMessageCenterTask.execute(params);
		datas = (ArrayList<MessageCenterItem>) mFinalDb.findAll(
				MessageCenterItem.class, " time DESC");
		mAdapter = new MessageSystemAdapter(MessageSystemActivity.this,
				datas,mFinalDb);
		mListView.setAdapter(mAdapter);
		checkVisbile();
	}
	/**
	 * Receives the MessageCenterTask result: msg.what carries the status and msg.obj the
	 * ResponseParser. checkVisbile runs after every case.
	 */
	public class GetMessageHandler extends Handler {
		public MessageCenterItem mci = null;

		public void setRemoveItem(MessageCenterItem mci) {
			this.mci = mci;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 100:// 版本更新
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, MessageSystemActivity.this,false);
				break;
			case 1:
				if (res != null) {
				try {
					// Each JSON object must hold id, type, time, content, title and picture; one
					// missing key throws JSONException and drops the whole update.
					JSONArray user = res.getDataJsonArray();
					int length = user.length();
					JSONObject jsonObj;
					ArrayList<MessageCenterItem> datasTmp = new ArrayList<MessageCenterItem>();
					for (int i = 0; i < length; i++) {
						jsonObj = user.getJSONObject(i);
						MessageCenterItem mci = new MessageCenterItem();
						mci.setMsgId(jsonObj.getString("id"));
						mci.setType(jsonObj.getString("type"));
						mci.setTime(jsonObj.getLong("time"));
						mci.setContent(jsonObj.getString("content"));
						mci.setTitle(jsonObj.getString("title"));
						mci.setPicture(jsonObj.getString("picture"));
						datasTmp.add(mci);
					}
					// The first item's id is saved as the latest seen id, and the unread count is
					// set to 0. With an empty array get(0) throws, and the catch block stores "0"
					// as the id instead.
					try {
						if ("1".equals(type)) {
							String marketMessageId = datasTmp.get(0).getMsgId();
							edit.putInt("marketCounts", 0);
							edit.putString("marketMessageId", marketMessageId);
							edit.commit();
						}else{
							String sysMessageId = datasTmp.get(0).getMsgId();
							edit.putInt("systemCounts", 0);
							edit.putString("sysMessageId", sysMessageId);
							edit.commit();
						}
					} catch (Exception e) {
						if ("1".equals(type)) {
							edit.putInt("marketCounts", 0);
							edit.putString("marketMessageId", "0");
							edit.commit();
						}else{
							edit.putInt("systemCounts", 0);
							edit.putString("sysMessageId", "0");
							edit.commit();
						}
					}
					// deleteByWhere is called before saving, and the list is then reloaded from
					// the table ordered by time, newest first, so the shown order does not depend
					// on the server's order.
					mFinalDb.deleteByWhere(MessageCenterItem.class, "");
					if (datasTmp.size() > 0) {
						mFinalDb.saveBatch(datasTmp.toArray());
						datasTmp.clear();
					}
					if (mAdapter != null) {
						if (datas != null) {
							datas.clear();
						}
						datas = (ArrayList<MessageCenterItem>) mFinalDb.findAll(MessageCenterItem.class, " time DESC");
						mAdapter.setDataList(datas);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				}
				break;

			case -2:
			case -1:
				try {
					UiTools.myToast(MessageSystemActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(MessageSystemActivity.this, R.string.no_connect,
						Toast.LENGTH_SHORT);
				break;

			case -10:
				try {
					HandleResult.dialog(MessageSystemActivity.this,
							getSharedPreferences("userinfo", Context.MODE_PRIVATE));
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			checkVisbile();
		}
	}

	GetMessageHandler mGetMessageHandler = new GetMessageHandler();

/**
 * Handles the MessageDeleteAllTask result. It clears the task field first, and for any non-null
 * message dismisses the progress dialog and refreshes the list and tip state after the switch.
 */
public class DeleteHandler extends Handler {
	public MessageCenterItem mci = null;

	public void setRemoveItem(MessageCenterItem mci) {
		this.mci = mci;
	}

	@Override
	public void handleMessage(Message msg) {
		mMessageDeleteAllTask = null;
		// A null message only dismisses the dialog, without checkVisbile.
		if (msg == null) {
			dialog.dismiss();
		} else {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 100:// 版本更新
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, MessageSystemActivity.this,false);
				break;
			case 1:
				if (res != null) {
					// On success the table and the in-memory list are cleared, the adapter is
					// notified, and the server's message is shown as a toast.
					mFinalDb.deleteByWhere(MessageCenterItem.class, "");
					if (datas != null) {
						datas.clear();
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					UiTools.myToast(MessageSystemActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				}
				break;
			case -1:
			case -2:
				// A toast is shown only when the server supplied a message text.
				if (res != null && res.getMsg() != null) {
					UiTools.myToast(MessageSystemActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				}
				break;
			case -3:
				UiTools.myToast(MessageSystemActivity.this, R.string.no_connect,
						Toast.LENGTH_SHORT);
				break;

			case -10:
				try {
					HandleResult.dialog(MessageSystemActivity.this,
							getSharedPreferences("userinfo", Context.MODE_PRIVATE));
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			dialog.dismiss();
			checkVisbile();
		}
	}
}


}
