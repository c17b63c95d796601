/*
 * Shows one message's title, content and optional picture, taking values from the launching intent
 * and from push-notification extras. onCreate fills the fields with initData, binds the views with
 * initView, then sends a detail request for the message id using the stored account and password.
 * If the push extra JSON has extend "1", it also starts MessagePushTask for the picture id, and
 * MessageJpushHandler loads the returned URL. lodImageView fetches a picture off the main thread
 * behind a loading dialog kept in mLoadingDialog, so a later load or onDestroy can dismiss it. The
 * delete button sends a delete request, removes the local row and closes the screen at once.
 */
package com.bradano.anycall.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.constant.MessageCenterItem;
import com.bradano.anycall.task.MessageDeleteSingleTask;
import com.bradano.anycall.task.MessageDetailTask;
import com.bradano.anycall.task.MessagePushTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.io.IOException;
import java.net.ProtocolException;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers are inner classes so they can reach this activity's views and context; being
 * created with the no-argument Handler constructor on the main thread, they process results on
 * that thread.
 */
public class MessageDisplayActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "MessageDisplayActivity";

	private SharedPreferences userinfoShared;// 全局变量数据

	String mMsgTitle;// 信息标题
	String mMsgContent;// 信息内容
	long mMsgTime;// 信息发送时间
	String mMsgId;// 信息Id
	int mMsgType;// 信息类别
	AnycallApplication mApplication = null;// 工程

	Button msg_display_back;// 返回按钮
	Button msg_display_delete;// 删除按钮
	private String mTitle;// 返回按钮的标题
	TextView msg_content;// 信息内容
	private TextView mes_tex;// 展开文本
	private ImageView msg_img_view;// 图片展示
	private String type;// 为"1"时隐藏删除按钮
	private TextView msg_title;// 信息标题
	private String extend;// 为"1"时向后台请求图片地址
	private String pictureId;// 推送图片Id
	
	/**
	 * Starts as "", but initData replaces it with the "Picture" extra, which is null when that
	 * extra is absent; the TextUtils.isEmpty checks treat both the same.
	 */
	public String PictureURL="";// 图片地址
	
	private MessagePushTask mMessagePushTask;
	
	private Dialog mLoadingDialog;// 当前显示的加载对话框
	
	FinalDb mFinalDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_display);
		// These "userinfo" preferences supply the account and password for the detail request and
		// the userId for deletion; missing keys become empty strings.
		userinfoShared = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		Intent intent = getIntent();
		mApplication = (AnycallApplication) getApplication();
		mFinalDb = mApplication.getFinalDb();
		// Order matters: initData must run before initView, which copies mMsgTitle, mMsgContent
		// and mTitle into the views, and initView must run before the notification block below
		// writes to msg_content and msg_title.
		initData(intent);
		initView();

		mMessageDetailTask = new MessageDetailTask(
				MessageDisplayActivity.this, new MessageDetailHandler());
		// Parameter order is account, password, message id, then the fixed flag "1".
		String[] params = { userinfoShared.getString("account", ""),
				userinfoShared.getString("password", ""), mMsgId, "1" };
		mMessageDetailTask.execute(params);

		if (intent != null) {
			type = intent.getStringExtra("type");

			// 获取极光通知的bundle的值
			Bundle bundle = getIntent().getExtras();
			// Notification values replace the intent's title and content only when the alert text
			// is non-empty.
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);//标题
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);//信息内容
			String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);// 附加数据
			

			if (!TextUtils.isEmpty(content)) {// 设置标题内容
				msg_content.setText(content);
				// The title is replaced together with the content, even when the notification
				// title is null.
				msg_title.setText(title);
			}
			// Only the "Picture" extra from initData can be loaded here. A URL fetched by
			// MessagePushTask below arrives later in MessageJpushHandler, which loads it.
			if (!TextUtils.isEmpty(PictureURL)) {
				lodImageView(PictureURL);
			}

			if (!TextUtils.isEmpty(EXTRA_EXTRA)) {
				try {
					// getString throws JSONException when "pictureId" or "extend" is missing, and
					// the catch then skips the picture request; for {"pictureId":"7","extend":"1"}
					// MessagePushTask runs with params {"7"}.
					JSONObject extraJson = new JSONObject(EXTRA_EXTRA);
					pictureId=extraJson.getString("pictureId");
					extend=extraJson.getString("extend");
					// 向后台请求图片地址
					if("1".equals(extend)){
						mMessagePushTask = new MessagePushTask(MessageDisplayActivity.this,
								new MessageJpushHandler());
						String[] jparams = { pictureId};
						mMessagePushTask.execute(jparams);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Any type other than "1", including null when the extra is absent, leaves the delete
		// button visible.
		if ("1".equals(type)) {
			msg_display_delete.setVisibility(View.GONE);
		} else {
			msg_display_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so that a picture load still running when the activity closes does not
		// leave its dialog showing over a destroyed window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	// 页面初始化
	public void initView() {
		// Must run after setContentView; the click listeners route both buttons to onClick.
		msg_img_view = (ImageView) findViewById(R.id.msg_img_view);
		msg_display_back = (Button) findViewById(R.id.msg_display_back);
		msg_display_delete = (Button) findViewById(R.id.msg_display_delete);
		msg_content = (TextView) findViewById(R.id.msg_content);
		mes_tex = (TextView) findViewById(R.id.mes_tex);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_display_delete.setOnClickListener(this);
		msg_display_back.setOnClickListener(this);
		msg_content.setText(mMsgContent);
		msg_title.setText(mMsgTitle);
		msg_display_back.setText(mTitle);
	}

	// 获取数据
	public void initData(Intent intent) {
		// Missing extras leave the strings null and mMsgTime 0.
		if (intent != null) {
			mMsgTitle = intent.getStringExtra("title");
			mTitle = intent.getStringExtra("btitle");
			mMsgContent = intent.getStringExtra("content");
			mMsgTime = intent.getLongExtra("createTime", 0);
			mMsgId = intent.getStringExtra("msgId");
			PictureURL = intent.getStringExtra("Picture");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_display_back:
			finish();
			break;
		case R.id.msg_display_delete:// 删除按钮点击时删除当前页面的信息数据
			// The request is started and the screen finishes without waiting, so
			// MessageDeleteHandler's toasts and dialogs arrive after this activity has closed.
			mMessageDeleteTask = new MessageDeleteSingleTask(
					v.getContext(), new MessageDeleteHandler());
			String[] params = new String[3];
			params[0] = userinfoShared.getString("userId", "");
			// Appending to a StringBuilder turns a null id into the text "null".
			params[1] = new StringBuilder().append(mMsgId).toString();
			params[2] = "1";
			mMessageDeleteTask.execute(params);
			if (mMsgId != null) {
				// The local row is removed at once, without waiting for the server reply;
				// sqlEscapeString quotes the id, so abc becomes the clause msgId='abc'.
				mFinalDb.deleteByWhere(MessageCenterItem.class,
						" msgId=" + DatabaseUtils.sqlEscapeString(mMsgId));
			}
			finish();
			break;
		default:
			break;
		}
	}

	MessageDeleteSingleTask mMessageDeleteTask = null;
	MessageDetailTask mMessageDetailTask = null;

	/**
	 * Result codes: -1 and -2 toast the server's message, -3 and -150 toast the no-connection
	 * string, -10 opens the login dialog, and 100 passes the response data to version handling;
	 * other codes are ignored.
	 */
	public class MessageDeleteHandler extends Handler {
		public MessageCenterItem mci = null;

		public void setRemoveItem(MessageCenterItem mci) {
			this.mci = mci;
		}

		@Override
		public void handleMessage(Message msg) {
			// Cleared on every reply, whatever the result code.
			mMessageDeleteTask = null;

			if (null != msg) {
				// The try/catch blocks below drop any exception from reading res or showing a
				// toast, for example when res is null.
				ResponseParser res = (ResponseParser) msg.obj;
				switch (msg.what) {
				case 1:
					if (res != null) {
						 JSONArray data =res.getDataJsonArray();
					}
					break;
				case -1:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				// 异地登陆
				case -10:
					try {
						HandleResult.dialog(
								MessageDisplayActivity.this,
								getSharedPreferences("userinfo",
										Activity.MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				case -2:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				case -3:
					UiTools.myToast(
							MessageDisplayActivity.this,
							R.string.no_connect,
							Toast.LENGTH_SHORT);
					break;
				case -150:
					UiTools.myToast(
							MessageDisplayActivity.this,
							R.string.no_connect,
							Toast.LENGTH_SHORT);
					break;

				// 接口版本异常
				case 100:
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MessageDisplayActivity.this,
							true);
					break;
				default:
					break;
				}
			}
		}
	}
	

	/**
	 * Handles the detail request's reply with the same codes as MessageDeleteHandler, except that
	 * -150 falls through to default.
	 */
	public class MessageDetailHandler extends Handler {
		public MessageCenterItem mci = null;

		public void setRemoveItem(MessageCenterItem mci) {
			this.mci = mci;
		}

		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				ResponseParser res = (ResponseParser) msg.obj;
				switch (msg.what) {
				case 1:
					if (res != null) {
						 JSONArray data =res.getDataJsonArray();
					}
					break;
				case -1:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				// 异地登陆
				case -10:
					try {
						HandleResult.dialog(
								MessageDisplayActivity.this,
								getSharedPreferences("userinfo",
										Activity.MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				case -2:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				case -3:
					UiTools.myToast(
							MessageDisplayActivity.this,
							R.string.no_connect,
							Toast.LENGTH_SHORT);
					break;

				// 接口版本异常
				case 100:
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MessageDisplayActivity.this,
							true);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * On code 1, stores and loads the picture from the first returned record; other codes match
	 * MessageDetailHandler.
	 */
	public class MessageJpushHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				ResponseParser res = (ResponseParser) msg.obj;
				switch (msg.what) {
				case 1:
					if (res != null) {
						JSONArray datas = res.getDataJsonArray();
						// 获取map数组
						JSONObject data;
						try {
							// The first array element is re-parsed as an object; an empty array
							// makes get(0) throw JSONException, so nothing is loaded and no dialog
							// appears.
							data = new JSONObject(datas.get(0).toString());
							// Stored in the shared field before loading, so PictureURL always
							// holds the most recent URL requested.
							PictureURL = data.getString("PICTURE");
							lodImageView(PictureURL);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case -1:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				// 异地登陆
				case -10:
					try {
						HandleResult.dialog(
								MessageDisplayActivity.this,
								getSharedPreferences("userinfo",
										Activity.MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				case -2:
					try {
						UiTools.myToast(MessageDisplayActivity.this, res.getMsg(),
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				case -3:
					UiTools.myToast(
							MessageDisplayActivity.this,
							R.string.no_connect,
							Toast.LENGTH_SHORT);
					break;

				// 接口版本异常
				case 100:
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MessageDisplayActivity.this,
							true);
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * 加载图片
	 */
	public void lodImageView(final String imgurl) {

		new AsyncTask<Void, Void, Void>() {
			private Dialog dialog2;
			Bitmap image = null;

			@Override
			protected void onPreExecute() {

				// Created and shown on the UI thread before the background load starts, and
				// dismissed in onPostExecute or when the activity is destroyed.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				dialog2 = Utils.createLoadingDialog(MessageDisplayActivity.this,
						"图片加载中...");
				mLoadingDialog = dialog2;

				dialog2.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Any of the caught exceptions leaves image null, and onPostExecute still runs.
				try {
					image = HttpClient.LoadImage(MessageDisplayActivity.this,
							imgurl);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Runs on the main thread after doInBackground; a null image clears the view
				// rather than keeping an older picture.
				msg_img_view.setImageBitmap(image);
				// Dismisses this task's own dialog, which mLoadingDialog may still reference; the
				// isShowing checks elsewhere make a second dismiss unnecessary.
				dialog2.dismiss();

			}

		}.execute();

	}
}
