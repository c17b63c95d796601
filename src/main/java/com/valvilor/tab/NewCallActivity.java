/*
 * A dial-pad screen where the user keys or picks a number and then calls it, either through
 * CallTask (callBy365) or the system dialer (callBySystem). Every edit of mCallNumTv runs
 * CallNumTextWatcher, which switches the lower area between three views: recent calls loaded from
 * the local FinalDb table, contact matches from the adapter's asynchronous filter (reported back
 * to SearchResultHandler), or the two save-as-contact buttons. onCreate must run initView before
 * setDatas, because setDatas binds adapters to the views found there. onResume fills mHostNum,
 * which callBy365 checks before calling. A timer also checks for an app update once, five seconds
 * after creation, and pressing Back twice within two seconds closes the screen.
 */
package com.valvilor.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.valvilor.AnycallApplication;
import com.valvilor.R;
import com.valvilor.TEA;
import com.valvilor.Tab;
import com.valvilor.Tools;
import com.valvilor.db.CallRecord;
import com.valvilor.db.CallRecordItem;
import com.valvilor.db.Person;
import com.valvilor.net.GetUpdateUrlData;
import com.valvilor.task.CallTask;
import com.valvilor.task.DownLoadTask;
import com.valvilor.ui.CustomButton;
import com.valvilor.ui.CustomTextView;
import com.valvilor.ui.MyDialog;
import com.valvilor.ui.NotificationHandler;
import com.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * The activity is its own click listener for the record-header buttons, the number field and the
 * delete button; each case is routed by view id in onClick.
 */
public class NewCallActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the list that mApplication returned in onCreate. CallNumTextWatcher uses its size to
	 * choose between filtering and going straight to the save buttons.
	 */
	private List<Person> allContactList;

	private AnycallApplication mApplication;
	private final String TAG = "NewCallActivity";

	private LinearLayout mAnimationLayoutLl;// 底部过渡层（上下左右滑动动画）
	private TableLayout mKeyboardTl;// 键盘
	// 主叫布局
	private RelativeLayout mCallNumLayoutRl;// 底端主叫显示布局
	// 显示主被叫的控件
	private CustomTextView mCallNumTv;

	// 底部操作栏
	private RelativeLayout mSaveAsNewContactTv; // 添加为新联系人
	private RelativeLayout mSaveUpdateContactTv; // 添加至已有联系人
	// 最后几次的通话记录
	private ListView mCallRecordsLtv;

	private LinearLayout mNoCallRecordsTv; // 没有通话记录

	private boolean mIsCreateAnimation = false; // 判断是否已创建了动画和列表高度
	private boolean mIsHide = false; // 判断键盘显示状态

	private String mPhoneToAdd = ""; // 准备添加的联系人号码

	private FinalDb mFinalDb; // 数据库db

	public static final String SAVED_HOST_SHAREDPREFERENCES_NAME = "linkup_saved_host";
	private String hostName = "";
	private String calledName = "";
	private String mAccount;

	public boolean isCancel = false;

	private Map<String, String> mPhoneMap = new HashMap<String, String>();

	/** 保存的主叫号码 */
	private String mHostNum;
	/** 被叫号码 */
	private String mCalledNum;

	/** 呼叫过渡提示框 */
	private ProgressDialog mProgressDialog;
	/** 异步线程控制器 */
	private CallTask mCallTask;

	private CallRecordAdapter mCallRecordAdapter;
	private SearchContactsAdapter mSearchContactAdapter;
	private ListView mSearchContactsLtv;
	private SharedPreferences mPrefer;
	/**
	 * Set at the end of onCreate, once the views and data are ready.
	 */
	public static NewCallActivity instance;
	private String mFilterStr;
	private ArrayList<CallRecordItem> mCallRecordDatas;
	/**
	 * True from onCreate until the first onResume, so that first resume skips reloading records
	 * that setDatas has just loaded.
	 */
	private boolean mIsFirst;

	private CustomButton mDeleteNumBtn;
	private Button m1Btn;
	private Button m2Btn;
	private Button m3Btn;
	private Button m4Btn;
	private Button m5Btn;
	private Button m6Btn;
	private Button m7Btn;
	private Button m8Btn;
	private Button m9Btn;
	private Button m0Btn;
	private Button mStarBtn;
	private Button mHashkeyBtn;

	/**
	 * Gets the adapter's filter results (what 12 or 13) and switches the visible list to match.
	 */
	private SearchResultHandler mSearchResultHandler;

	// 通讯记录头部操作布局相关
	private Button mClearRecordsBtn;// 点击清空按钮
	private Button mDoneRecordsBtn;// 点击完成按钮
	private Button mEditRecordsBtn;// 点击编辑按钮
	private RelativeLayout mHeadRl;// 顶部布局

	/** 联系人加载完成后，按当前输入重新过滤搜索结果 */
	public Handler mContactSearchCompleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String filter = mCallNumTv.getText().toString();
				if (!TextUtils.isEmpty(filter)) {
					if (mSearchContactAdapter != null) {
						mSearchContactAdapter.getFilter().filter(filter);
					}
				} else if (mSearchContactAdapter != null) {
					mSearchContactAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.v(TAG, "onCreate");
		setContentView(R.layout.activity_newcall);

		// Makes the first onResume skip its refresh, because setDatas below already queries the
		// records.
		mIsFirst = true;

		mApplication = (AnycallApplication) getApplication();
		mFinalDb = mApplication.getFinalDb();
		allContactList = mApplication.getContactsList();
		mPrefer = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		// The trimmed account is used as a key for the saved host number and to scope every
		// call-record query. It is "0" when no account is stored.
		mAccount = mPrefer.getString("account", "0").trim();

		mSearchResultHandler = new SearchResultHandler();

		initView();
		setDatas();
		instance = this;
      // Timer runs its task on its own thread, so the task only posts to updateHandler. The
      // version check and dialog then run on the main thread five seconds after creation.
      timer=new Timer();
      timer.schedule(new TimerTask() {

		@Override
		public void run() {
			updateHandler.sendEmptyMessage(0);
		}
	}, 5000);
	}
  /**
   * Created on the main thread, so update() and the dialog it may show run there. onDestroy
   * removes pending messages so nothing fires after teardown.
   */
  public Handler updateHandler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		update();
	}
	  
  };
  private MyDialog dialog;
  private Timer timer;
	/**
	 * Shows the update dialog only when the installed version code, parsed as an int, is lower
	 * than GetUpdateUrlData.latestver. For example, installed 11 and latest 12 shows it, while 12
	 * and 12 does nothing.
	 */
	public void update(){
		SLog.out("目前版本="+Tools.getVersionCode(this));
    	SLog.out("最新版本么"+GetUpdateUrlData.latestver);
	  if(Integer.parseInt(Tools.getVersionCode(this))<GetUpdateUrlData.latestver){
		  dialog=new MyDialog(NewCallActivity.this,R.style.MyDialog,"软件更新",
			  	  "    有新版本可以进行更新,如果你的网速较慢可以到官网下载。官网：www.dialer.example","download",true);
		  	  dialog.show();
		  	dialog.listen(new DialogClickHandler());
		
	  }
	}
	/**
	 * Button result from MyDialog. Only what 0 starts the download, and the file name carries the
	 * latest version: latestver 12 gives "365call12.apk". The dialog is dismissed whatever the
	 * choice.
	 */
	private class DialogClickHandler extends Handler {
 		@Override
		public void handleMessage(Message msg) {
 			if(msg.what==0){
 				Tools.myToast(NewCallActivity.this,
						"开始下载，请稍后", R.drawable.toast_net);
 				new DownLoadTask(NewCallActivity.this,GetUpdateUrlData.urlstr, "365Update/",
		                "365call"+GetUpdateUrlData.latestver+".apk",
		                new NotificationHandler(NewCallActivity.this, getApplication())  )
		        .execute();
 			}
 			
 			if(dialog!=null)
 		        dialog.dismiss();
		}
 	}
	/**
	 * Copies the tapped contact's number into the input field. It strips dashes and spaces, and on
	 * a leading "+" drops the first three characters: "+99123456" becomes "123456", while a short
	 * "+5" just loses the plus and becomes "5".
	 */
	private class SearchLtvOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 收到电话号码后，执行号码的清洗工作
			String selectedPhone = mSearchContactAdapter.getItem(position)
					.getPhone().replaceAll("[- ]", "");
			if (!TextUtils.isEmpty(selectedPhone)
					&& selectedPhone.startsWith("+")) {
				if (selectedPhone.length() >= 3) {
					selectedPhone = selectedPhone.substring(3);
				} else {
					selectedPhone = selectedPhone.replace("+", "");
				}
			}

			// An empty cleaned number leaves the current input untouched.
			if (!TextUtils.isEmpty(selectedPhone)) {
				mCallNumTv.setTextWithNoRequestLayout(selectedPhone);
			}
		}
	}

	/**
	 * Same cleaning as the search list, but the position indexes mCallRecordDatas, which must stay
	 * the same list the adapter shows.
	 */
	private class CallRecordsLtvOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			SLog.v(TAG,
					"Contacts onItemClick position = " + position + "/号码 = "
							+ mCallRecordDatas.get(position).getPhone());

			String selectedPhone = mCallRecordDatas.get(position).getPhone()
					.replaceAll("[- ]", "");
			if (!TextUtils.isEmpty(selectedPhone)
					&& selectedPhone.startsWith("+")) {
				if (selectedPhone.length() >= 3) {
					selectedPhone = selectedPhone.substring(3);
				} else {
					selectedPhone = selectedPhone.replace("+", "");
				}
			}

			if (!TextUtils.isEmpty(selectedPhone)) {
				mCallNumTv.setTextWithNoRequestLayout(selectedPhone);
			}
		}
	}

	/**
	 * Returns true only when the number passes a check. flag 0 checks the host (caller) number and
	 * flag 1 the called number, which picks the toast wording. A number fails if it is empty, or
	 * if it is neither a phone number nor a legal tel number per Tools.
	 */
	public boolean checkNumValide(String number, int flag) {
		boolean isValide = false;
		if (TextUtils.isEmpty(number)) {
			String toastText = "不能为空";
			switch (flag) {
			case 0:
				toastText = "主叫" + toastText;
				break;
			case 1:
				toastText = "被叫" + toastText;
				break;
			}
			Tools.myToast(NewCallActivity.this, toastText, R.drawable.toast_error);
		} else if (!Tools.isPhoneNumber(number)
				&& !Tools.isTelLeagal(number)) {
			String toastText = "号码不合法";
			switch (flag) {
			case 0:
				toastText = "主叫" + toastText + "，请到系统设置中检查主叫";
				break;
			case 1:
				// A 7- or 8-digit called number that fails both checks gets a hint to add an area
				// code; other lengths get the generic invalid message.
				if (number.length() == 7 || number.length() == 8) {
					toastText = getString(R.string.call_plane_need_to_area_code);
				} else {
					toastText = "被叫" + toastText;
				}
				break;
			}
			Tools.myToast(NewCallActivity.this, toastText, R.drawable.toast_error);
		} else {

			// A called number equal to the host number is rejected even when well formed, so
			// caller and callee can never match.
			if (flag == 1 && number.equals(mHostNum)) {
				Tools.myToast(NewCallActivity.this, "主叫号码和被叫号码相同",
						R.drawable.toast_net);
			} else {
				isValide = true;
			}

		}

		return isValide;
	}

	/**
	 * Ignored while a call request is pending. mCallTask and mProgressDialog stay non-null until
	 * CallBy365Handler clears them, so repeated taps start one task at most.
	 */
	public void callBy365() {
		if (mCallTask == null && mProgressDialog == null) {
			mCalledNum = mCallNumTv.getText().toString().trim();
			// The host is checked before the callee, and && stops at the first failure, so at most
			// one error toast shows.
			if (checkNumValide(mHostNum, 0)
					&& checkNumValide(mCalledNum, 1)) {
				mProgressDialog = ProgressDialog.show(NewCallActivity.this, "",
						this.getResources().getString(R.string.request_dial),
						true);
				// The dialog can't be dismissed by the user; only the handler's reply closes it.
				mProgressDialog.setCancelable(false);

				// The stored password is a hex string. It is turned into bytes and decrypted with
				// TEA before being passed to CallTask.
				String pwd = mPrefer.getString("password", "");
				TEA tea = new TEA();
				pwd = tea.decryptByTea(Tools.hexStringToBytes(pwd));

				// 调用呼叫任务
				mCallTask = new CallTask(NewCallActivity.this, mPrefer.getString(
						"account", ""), pwd, mHostNum, mCalledNum,
						new CallBy365Handler());
				mCallTask.execute();

			}
		}
	}

	/**
	 * Dials through the system dialer after a minimal check. Empty input and inputs under three
	 * characters (such as "12") get a toast, and anything longer is dialed and saved to the record
	 * table.
	 */
	public void callBySystem() {
		String calledNum = mCallNumTv.getText().toString().trim();
		if (TextUtils.isEmpty(calledNum)) {
			Tools.myToast(NewCallActivity.this, "被叫号码不能为空", R.drawable.toast_error);
		} else {
			if (calledNum.length() < 3) {
				Tools.myToast(NewCallActivity.this, "被叫号码位数不够", R.drawable.toast_error);
			} else {
				Tools.callBySystem(calledNum, this);
				Tools.saveCalltoRecord(this, mFinalDb, calledNum,
						2, 1, mAccount);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SLog.v(TAG, "onNewIntent");
	}

	public String getSqlString(String filter) {
		return "";
	}

	public String getHistorySql(String filter) {
		return "";
	}

	public String getContactsSql(String filter) {
		return "";
	}

	protected void onStop() {
		SLog.v(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the update timer and drops any update message it already posted, so no dialog
		// shows on a destroyed activity. tExit is cancelled too, which stops the pending
		// back-press reset.
		if (timer != null) {
			timer.cancel();
		}
		updateHandler.removeMessages(0);
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		SLog.v(TAG, "onPause");
		super.onPause();

	}

	public void addToHistory() {
		return;
	}

	@Override
	public void onResume() {
		super.onResume();

		SLog.v(TAG, "onResume");
		// 从通话记录ListView进入电话簿时刷新
		if (mCallRecordsLtv.getVisibility() == View.VISIBLE && !mIsFirst) {
			mCallRecordDatas.clear();
			mCallRecordDatas.addAll(getCallRecordFromDB());
			mCallRecordAdapter.notifyDataSetChanged();
		}

		mIsFirst = false;

		// The host number is stored under the account as key. With nothing saved, the account
		// itself is used as the caller number.
		String savedHost = mPrefer.getString(mAccount, "")
				.trim();

		// 如果保存了单独账号对应的主叫，则调用之，没保存，则直接取账号
		if (TextUtils.isEmpty(savedHost)) {
			mHostNum = mAccount;
		} else {
			mHostNum = savedHost;
		}

		// 判断如果是从系统通话返回，且有被叫号码，则填入被叫号码框中
		boolean fromSystem = mPrefer.getBoolean("fromSystem", false);
		SLog.v(TAG, "fromSystem = " + fromSystem);
		// The flag is reset before use, so the called number is restored only once after returning
		// from a system call. The field is rewritten only when its text differs, so the text
		// watcher doesn't run again for no reason.
		if (fromSystem) {
			mPrefer.edit().putBoolean("fromSystem", false).commit();

			String calledNum = mPrefer.getString("calledNumber", "");
			if (!TextUtils.isEmpty(calledNum) && mCallNumTv != null) {
				if (!calledNum.equals(mCallNumTv.getText().toString().trim())) {
					mCallNumTv.setText(calledNum);
				}
			}
		} else {

			if (!TextUtils.isEmpty(mCallNumTv.getText().toString().trim())) {

				// With text already in the field, the tab host's call button is turned on again.
				if (Tab.instance != null) {
					Tab.instance.toggleCallButton(true);
				}
			}
		}

	}

	/**
	 * Resets the keyboard and animation flags, optionally imports the system call log, and then
	 * binds both lists.
	 */
	private void setDatas() {
		mIsCreateAnimation = false;
		mIsHide = false;

		boolean isNeedReadSysRecord = mPrefer.getBoolean("isNeedReadSysRecord",
				false);

		// The system call log import runs only when the flag is set. Clearing the flag afterwards
		// limits it to once per request, and it runs before the DB read so imported rows appear in
		// the list.
		if (isNeedReadSysRecord) {
			readSysCallRecordToDB();
			mPrefer.edit().putBoolean("isNeedReadSysRecord", false).commit();
		}

		mCallRecordDatas = getCallRecordFromDB();

		// 构造最近联系人适配器，并绑定ListView
		mCallRecordAdapter = new CallRecordAdapter(NewCallActivity.this,
				mCallRecordDatas, mFinalDb);
		mCallRecordsLtv.setAdapter(mCallRecordAdapter);

		// 构造搜索联想的adapter以及绑定ListView
		mSearchContactAdapter = new SearchContactsAdapter(NewCallActivity.this,
				mSearchResultHandler);
		mSearchContactAdapter.setList(mApplication.getContactsList());
		mSearchContactsLtv.setAdapter(mSearchContactAdapter);
		mSearchContactsLtv.setTextFilterEnabled(true);

		// Handing the handler to the application is how a later contact load can re-run the
		// search.
		mApplication.setContactsHandler(mContactSearchCompleteHandler);

	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal: O'Neil becomes
		// O''Neil. null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the recent-calls list and sets which of the list and empty-state views is visible.
	 * The grouped query spans all accounts and is ordered by each group's latest call. Each group
	 * then gets its own COUNT restricted to mAccount, and groups with zero rows for this account
	 * are dropped. Example: Ann/123/isContact 1 with 3 rows under this account and 2 under another
	 * yields one item with count 3.
	 */
	private ArrayList<CallRecordItem> getCallRecordFromDB() {

		ArrayList<CallRecordItem> dataList = new ArrayList<CallRecordItem>();

		List<DbModel> models = mFinalDb
				.findDbModelListBySQL("SELECT name,phone,isContact ,max(callTime) from Anycall_CallRecord GROUP BY name,phone,isContact ORDER BY max(callTime) DESC");

		SLog.out("models size : " + models.size());

		if (models != null && models.size() > 0) {

			for (int i = 0; i < models.size(); i++) {
				DbModel model = models.get(i);

				String name = model.getString("name");
				String phone = model.getString("phone");
				int isContact = model.getInt("isContact");

				SLog.out("~~~~~~" + name + "/" + phone + "/" + isContact);
				DbModel count_DbModel = mFinalDb.findDbModelBySQL(
						"SELECT COUNT(callTime) as totalCount from Anycall_CallRecord WHERE name='"
								+ escapeSql(name) + "' AND phone='" + escapeSql(phone)
								+ "' AND isContact=" + isContact + " AND account='" + escapeSql(mAccount) + "'");
				int count = count_DbModel.getInt("totalCount");

				SLog.out("count = " + count);

				if (count != 0) {
					CallRecordItem data = new CallRecordItem();

					data.setName(name);
					data.setPhone(phone);
					data.setIsContact(isContact);
					data.setCount(count);
					data.setAccount(mAccount);

					dataList.add(data);
				}
			}

		}

		// Showing or hiding the list here means every reload also updates the empty-state view.
		isDisCallRecordLtv(dataList);
		return dataList;
	}

	/**
	 * 根据集合数据，判断是显示暂无通讯记录布局还是显示通讯记录列表
	 * 
	 * @param dataList
	 *            集合数据
	 */
	private void isDisCallRecordLtv(ArrayList<CallRecordItem> dataList) {
		// A null or empty list shows the no-records view in place of the list.
		if (dataList != null && dataList.size() > 0) {
			mNoCallRecordsTv.setVisibility(View.GONE);
			mCallRecordsLtv.setVisibility(View.VISIBLE);
		} else {
			mCallRecordsLtv.setVisibility(View.GONE);
			mNoCallRecordsTv.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// 通讯记录相关
		mHeadRl = (RelativeLayout) findViewById(R.id.switchboard_call_head_rl);
		mEditRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_edit_records_bt);
		mClearRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_clear_records_bt);
		mDoneRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_done_records_bt);
		mCallRecordsLtv = (ListView) findViewById(R.id.switchboard_call_contacts_ltv);

		mSearchContactsLtv = (ListView) findViewById(R.id.switchboard_call_search_ltv);

		mAnimationLayoutLl = (LinearLayout) findViewById(R.id.switchboard_call_animation_layout);
		mKeyboardTl = (TableLayout) findViewById(R.id.keyboard);
		// 主叫号码
		mCallNumTv = (CustomTextView) findViewById(R.id.switchboard_call_phonenum_tv);
		// 主被叫号码布局
		mCallNumLayoutRl = (RelativeLayout) findViewById(R.id.switchboard_dis_num_rl);
		// 主叫号码-删除按钮
		mDeleteNumBtn = (CustomButton) findViewById(R.id.switchboard_call_delete_btn);
		// 数字键盘按钮
		m0Btn = (Button) findViewById(R.id.number0);
		m1Btn = (Button) findViewById(R.id.number1);
		m2Btn = (Button) findViewById(R.id.number2);
		m3Btn = (Button) findViewById(R.id.number3);
		m4Btn = (Button) findViewById(R.id.number4);
		m5Btn = (Button) findViewById(R.id.number5);
		m6Btn = (Button) findViewById(R.id.number6);
		m7Btn = (Button) findViewById(R.id.number7);
		m8Btn = (Button) findViewById(R.id.number8);
		m9Btn = (Button) findViewById(R.id.number9);
		mStarBtn = (Button) findViewById(R.id.star);
		mHashkeyBtn = (Button) findViewById(R.id.hashkey);

		// 底部操作按钮
		mSaveAsNewContactTv = (RelativeLayout) findViewById(R.id.call_save_as_new_tv);
		mSaveUpdateContactTv = (RelativeLayout) findViewById(R.id.call_save_update_contact_tv);
		// 无通讯记录提示
		mNoCallRecordsTv = (LinearLayout) findViewById(R.id.call_no_records_tv);

		// 底部客户添加布局各按钮点击监听
		mSaveAsNewContactTv
				.setOnClickListener(new SaveAsNewContactClickLister());
		mSaveUpdateContactTv
				.setOnClickListener(new SaveUpdateContactClickLister());

		mCallRecordsLtv.setOnScrollListener(new ListViewOnScrollListener());
		mSearchContactsLtv.setOnScrollListener(new ListViewOnScrollListener());

		mCallRecordsLtv
				.setOnItemClickListener(new CallRecordsLtvOnItemClickListener());
		mSearchContactsLtv
				.setOnItemClickListener(new SearchLtvOnItemClickListener());

		// 设置操作监听
		mEditRecordsBtn.setOnClickListener(this);
		mClearRecordsBtn.setOnClickListener(this);
		mDoneRecordsBtn.setOnClickListener(this);

		mCallNumTv.setOnClickListener(this);
		mCallNumTv.addTextChangedListener(new CallNumTextWatcher());
		mDeleteNumBtn.setOnClickListener(this);
		// A long press clears the whole number, while a plain click (handled in onClick) removes
		// only the last character.
		mDeleteNumBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				SLog.v(TAG, "onLongClick");
				deletePhoneNum(true);

				return true;
			}
		});

		// 键盘监听
		m0Btn.setOnClickListener(new KeyboardClickListener());
		m1Btn.setOnClickListener(new KeyboardClickListener());
		m2Btn.setOnClickListener(new KeyboardClickListener());
		m3Btn.setOnClickListener(new KeyboardClickListener());
		m4Btn.setOnClickListener(new KeyboardClickListener());
		m5Btn.setOnClickListener(new KeyboardClickListener());
		m6Btn.setOnClickListener(new KeyboardClickListener());
		m7Btn.setOnClickListener(new KeyboardClickListener());
		m8Btn.setOnClickListener(new KeyboardClickListener());
		m9Btn.setOnClickListener(new KeyboardClickListener());
		mStarBtn.setOnClickListener(new KeyboardClickListener());
		mHashkeyBtn.setOnClickListener(new KeyboardClickListener());

	}

	private class  KeyboardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SLog.v(TAG, "拨号盘点击");
			String num = (String) v.getTag();
			// Only tags made entirely of digits are appended, so keys tagged otherwise add
			// nothing. An empty tag matches but appends nothing.
			if (num.matches("[0-9]*")) {
				mCallNumTv.append(num);
			}
		}

	}

	private class CallNumTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			SLog.v(TAG,
					"内容 : " + s.toString() + "/长度 : " + s.length());

			if (TextUtils.isEmpty(s.toString().trim())) {
				mCallRecordsLtv.setVisibility(View.VISIBLE);
				mSearchContactsLtv.setVisibility(View.GONE);
				mSaveAsNewContactTv.setVisibility(View.GONE);
				mSaveUpdateContactTv.setVisibility(View.GONE);
				mHeadRl.setVisibility(View.VISIBLE);

				mDeleteNumBtn.setClickable(false);
				mDeleteNumBtn.setImageResource(R.drawable.zz_callnum_delele_useless);
				SLog.v(TAG, "未输入内容，显示最近联系人");

				SLog.v(TAG,
						"拨打电话之后展示最近联系人，需要更新adapter");

				mCallRecordDatas.clear();
				mCallRecordDatas.addAll(getCallRecordFromDB());
				mCallRecordAdapter.notifyDataSetChanged();

				if (Tab.instance != null) {
					Tab.instance.toggleCallButton(false);
				}
			} else {
				mDeleteNumBtn.setClickable(true);
				mDeleteNumBtn.setImageResource(R.drawable.zz_callnum_delele_use);
				if (Tab.instance != null) {
					Tab.instance.toggleCallButton(true);
				}

				// The filter runs only when contacts exist, and the adapter's start field is
				// stamped just before it. An empty contact list skips straight to the save
				// buttons. A null list changes no views.
				if (allContactList != null && allContactList.size() > 0) {
					mSearchContactAdapter.start = System.currentTimeMillis();
					mSearchContactAdapter.getFilter().filter(s);
				} else if (allContactList != null && allContactList.size() == 0) {
					SLog.out("textWatcher 没有系统联系人");

					// Views are changed only if either save button isn't already visible, so
					// repeated keystrokes don't redo the same layout.
					if (mSaveAsNewContactTv.getVisibility() != View.VISIBLE
							|| mSaveUpdateContactTv.getVisibility() != View.VISIBLE) {

						mHeadRl.setVisibility(View.GONE);
						mCallRecordsLtv.setVisibility(View.GONE);
						mSearchContactsLtv.setVisibility(View.GONE);
						mSaveAsNewContactTv.setVisibility(View.VISIBLE);
						mSaveUpdateContactTv.setVisibility(View.VISIBLE);
						mNoCallRecordsTv.setVisibility(View.GONE);
					}
				}
			}

		}

	}

	private class SearchResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The filter is asynchronous, so a result can arrive after the user has cleared the
			// field. Such late results are dropped so they can't cover the recent-calls view.
			if (TextUtils.isEmpty(mCallNumTv.getText().toString().trim())) {
				return;
			}
			switch (msg.what) {
			case 12: // SEARCH_COMPLETE
				SLog.out("收到消息SEARCH_COMPLETE");
				if (mSearchContactsLtv.getVisibility() != View.VISIBLE) {

					mHeadRl.setVisibility(View.GONE);
					mCallRecordsLtv.setVisibility(View.GONE);
					mSearchContactsLtv.setVisibility(View.VISIBLE);
					mSaveAsNewContactTv.setVisibility(View.GONE);
					mSaveUpdateContactTv.setVisibility(View.GONE);
					mNoCallRecordsTv.setVisibility(View.GONE);
				}
				break;

			case 13: // SEARCH_NO_DATAS
				SLog.out("收到消息SEARCH_NO_DATAS");
				// With both save buttons already visible there is nothing to change.
				if (mSaveAsNewContactTv.getVisibility() == View.VISIBLE
						&& mSaveUpdateContactTv.getVisibility() == View.VISIBLE) {
					return;
				}

				mHeadRl.setVisibility(View.GONE);
				mCallRecordsLtv.setVisibility(View.GONE);
				mSearchContactsLtv.setVisibility(View.GONE);
				mSaveAsNewContactTv.setVisibility(View.VISIBLE);
				mSaveUpdateContactTv.setVisibility(View.VISIBLE);
				mNoCallRecordsTv.setVisibility(View.GONE);

				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchboard_call_head_done_records_bt:
			toEditCallRecords(false);
			break;
		case R.id.switchboard_call_head_edit_records_bt:
			toEditCallRecords(true);
			break;
		case R.id.switchboard_call_head_clear_records_bt:
			clearAllCallRecords();
			break;
		case R.id.switchboard_call_phonenum_tv:
		// Tapping the number field or the delete button brings back a hidden keyboard. Only the
		// delete button also removes a character.
		case R.id.switchboard_call_delete_btn:
			// 若键盘是隐藏状态，则将其显示出来
			if (mIsHide) {
				toggleKeyboard();
			}
			// 点击事件
			if (v.getId() == R.id.switchboard_call_delete_btn) {
				SLog.v(TAG, "onClick");
				deletePhoneNum(false);
			}
			break;
		}
	}

	/**
	 * 点击清空所有通话记录
	 */
	private void clearAllCallRecords() {
		ProgressDialog progressDialog = ProgressDialog
				.show(NewCallActivity.this,
						"",
						getResources().getString(R.string.dialog_now_clear),
						true, false);
		// The where clause 1=1 matches every CallRecord row, whatever account or type. The
		// in-memory list is cleared and the view switched to the empty state without a reload.
		mFinalDb.deleteByWhere(CallRecord.class, "1=1");
		mCallRecordDatas.clear();
		isDisCallRecordLtv(mCallRecordDatas);
		// Leaves edit mode, because there are no rows left to delete.
		toEditCallRecords(false);
		progressDialog.dismiss();
	}

	/**
	 * 点击编辑或完成通话记录列表
	 * 
	 * @param isEdit
	 *            true表示编辑，false为完成
	 */
	private void toEditCallRecords(boolean isEdit) {
		if (isEdit) {
			mEditRecordsBtn.setVisibility(View.GONE);
			mClearRecordsBtn.setVisibility(View.VISIBLE);
			mDoneRecordsBtn.setVisibility(View.VISIBLE);
			if (mCallRecordAdapter != null) {
				mCallRecordAdapter.setShowDeleteBtn(true);
			}
		} else {
			mEditRecordsBtn.setVisibility(View.VISIBLE);
			mClearRecordsBtn.setVisibility(View.GONE);
			mDoneRecordsBtn.setVisibility(View.GONE);
			if (mCallRecordAdapter != null && mCallRecordDatas.size() >= 0) {
				mCallRecordAdapter.setShowDeleteBtn(false);
			}
		}
	}

	/**
	 * Flips the keyboard between shown and hidden and switches the field hint to match. It returns
	 * true when the keyboard is now visible: from visible, it hides, sets mIsHide, and returns
	 * false.
	 */
	public boolean toggleKeyboard() {
		boolean isHided = false;

		// 列表高度只需设置一次
		if (!mIsCreateAnimation) {
			createAnimationAndSetListHeight();
			mIsCreateAnimation = true;
		}

		if (mIsHide) {
			// 显示
			mKeyboardTl.setVisibility(View.VISIBLE);
			mCallNumTv.setHint(R.string.phone_hint_input);
			mIsHide = false;
		} else {
			// 隐藏
			mKeyboardTl.setVisibility(View.GONE);
			mCallNumTv.setHint(R.string.phone_hint_select);
			mIsHide = true;
			isHided = true;
		}

		return !isHided;
	}

	private void createAnimationAndSetListHeight() {
		setListHeight();
	}

	/**
	 * Sizes both lists to fill the screen below the status bar and above the number bar and the
	 * tab buttons. Only the records list also gives up the header's height. Example: window 800,
	 * status bar 25, number bar 60, tab buttons 50 and header 40 give a search list of 665 and a
	 * records list of 625.
	 */
	private void setListHeight() {

		int headHeight = mHeadRl.getHeight();
		SLog.v("headHeight", "头部高度 = " + headHeight);
		int callNumLayoutHeight = mCallNumLayoutRl.getHeight();

		int bottomBtnsHeight = 0;

		if (Tab.instance != null) {
			bottomBtnsHeight = Tab.instance.getBottomBtnsHeight();
		}

		SLog.v("bottomBtnsHeight", "bottomBtnsHeight高度 = " + bottomBtnsHeight);
		int winHeight = getWindowManager().getDefaultDisplay().getHeight();

		// 状态栏高度
		Rect rect = new Rect();
		Window win = this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is taken as the status bar height.
		int statusBarHeight = rect.top;

		int mSearchContactListHeight = winHeight - statusBarHeight
				- callNumLayoutHeight - bottomBtnsHeight;

		int mCallRecordListHeight = winHeight - statusBarHeight - headHeight
				- callNumLayoutHeight - bottomBtnsHeight;

		ViewGroup.LayoutParams recentlyLtvParams = mCallRecordsLtv.getLayoutParams();
		recentlyLtvParams.height = mCallRecordListHeight;
		mCallRecordsLtv.setLayoutParams(recentlyLtvParams);
		SLog.v("RecentlyHeadHeight", "List高度 = " + mCallRecordListHeight);

		ViewGroup.LayoutParams searchLtvParams = mSearchContactsLtv.getLayoutParams();
		searchLtvParams.height = mSearchContactListHeight;
		mSearchContactsLtv.setLayoutParams(searchLtvParams);
		SLog.v("SearchHeadHeight", "List高度 = " + mSearchContactListHeight);

	}

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A drag on either list hides the keyboard if it's showing, to give the list more
			// room. Flings and idle states are ignored.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				SLog.v(TAG, "srolling!");
				if (!mIsHide) {
					toggleKeyboard();
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	private class SaveAsNewContactClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the system's add-contact screen with the typed number passed under the "phone"
			// extra.
			Intent it = new Intent(Intent.ACTION_INSERT);
			it.setType("vnd.android.cursor.dir/person");
			it.putExtra("phone", mCallNumTv.getText().toString().trim());
			startActivity(it);
		}
	}

	private class SaveUpdateContactClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses ACTION_INSERT_OR_EDIT so the user can pick an existing contact to add the typed
			// number to.
			Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			it.setType("vnd.android.cursor.item/contact");
			it.putExtra("phone", mCallNumTv.getText().toString().trim());
			startActivity(it);

		}
	}

	/**
	 * 删除点击数字键盘之后输入的手机号码中的最后一位字符
	 * 
	 * @param isAll
	 *            是否删除所有字符
	 */
	private void deletePhoneNum(boolean isAll) {
		// isAll true empties the field. Otherwise one character is removed from the end, and an
		// already empty field is left as it is.
		if (isAll) {
			mCallNumTv.setTextWithNoRequestLayout("");
		} else {
			String oldNum = mCallNumTv.getText().toString();
			int oldLength = oldNum.length();
			if (oldLength > 1) {
				mCallNumTv.setTextWithNoRequestLayout(oldNum.substring(0,
						oldLength - 1));
			} else if (oldLength == 1) {
				mCallNumTv.setTextWithNoRequestLayout("");
			}
		}

	}

	public String getNameByPhone(String number) {
		return "未知姓名";
	}

	/**
	 * 将系统通话记录中的最后20条记录高速到DB中
	 */
	private void readSysCallRecordToDB() {
		mFinalDb.checkTableExist(CallRecord.class);

		clearSysRecordInDb();

		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = { CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.TYPE };
		// The row limit is appended to the sort order, because the query call has no separate
		// limit argument.
		String orderBy = "date DESC limit " + 20;

		Cursor recordCursor = getContentResolver().query(uri, projection, null,
				null, orderBy);

		if (recordCursor != null && recordCursor.getCount() > 0) {

			SLog.out("一共" + recordCursor.getCount() + "条记录");

			if (recordCursor.moveToFirst()) {

				do {
					String number = recordCursor.getString(recordCursor
							.getColumnIndex(projection[0]));
					long callTime = recordCursor.getLong(recordCursor
							.getColumnIndex(projection[1]));
					int callType = recordCursor.getInt(recordCursor
							.getColumnIndex(projection[2]));

					SLog.v("from SQL",
							"从通话记录数据库中取出 : " + number + "-->" + callTime
									+ "-->" + callType + "-->");

					String name = "";
					int isContract = 0;

					// 在通讯录中查找该联系人
					name = Tools.searchContactNameByPhone(number, this);
					// Numbers with no matching contact are stored under the name "unKnown" with
					// isContact 0. A match sets isContact to 1, which is also one of the grouping
					// keys in getCallRecordFromDB.
					if (TextUtils.isEmpty(name)) { // 没有查询到，姓名元素置为unKnown
						name = "unKnown";
					} else { // 有查询到，isContract为1
						isContract = 1;
					}

					CallRecord callRecord = new CallRecord();
					callRecord.setName(name);
					callRecord.setPhone(number);
					callRecord.setCallTime(callTime);
					// 系统通话类型5按1记录
					if (callType == 5) {
						callType = 1;
					}
					callRecord.setCallType(callType);
					callRecord.setIsContact(isContract);
					callRecord.setType(1);

					SLog.out("mAccount = " + mAccount);
					callRecord.setAccount(mAccount);

					mFinalDb.save(callRecord);

				} while (recordCursor.moveToNext());
			}
		}
		// The cursor is closed even when it held no rows.
		if (recordCursor != null) {
			recordCursor.close();
		}

	}

	/**
	 * 清除DB中的系统记录数据
	 */
	private void clearSysRecordInDb() {
		// Deletes only this account's type-1 rows, so records of other types and other accounts
		// are kept.
		mFinalDb.deleteByWhere(CallRecord.class, "account='" + escapeSql(mAccount)
				+ "' AND type=1");
	}

	/**
	 * Timer for the double-Back exit. Its task resets isExit and hasTask after two seconds.
	 */
	Timer tExit = new Timer();

	TimerTask task;

	/**
	 * Written on the main thread and cleared on the timer thread, hence volatile.
	 */
	private volatile boolean isExit = false;
	private volatile boolean hasTask = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_DEL:
			break;
		case KeyEvent.KEYCODE_BACK:
			// The first Back press shows a toast and arms a two-second window. A second press
			// inside that window finishes the activity, and once the window lapses the next press
			// starts over.
			if (!isExit) {
				isExit = true;
				Tools.myToast(NewCallActivity.this, "再按一次退出", Toast.LENGTH_SHORT);
				if (!hasTask) {
					hasTask = true;
					beginNextTask();
				}
			} else {
				finish();
			}
			break;
		}
		// Menu, Delete and Back all end up returning false here.
		return false;
	}

	/**
	 * Cancels any earlier reset task before scheduling a new one, so only one reset is pending at
	 * a time.
	 */
	private void beginNextTask() {
		if (task != null) {
			task.cancel();
		}

		task = new TimerTask() {

			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}

	/*************************************** 通过365呼叫DIAL的处理Handler ***************************************/

	private class CallBy365Handler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			mProgressDialog.dismiss();
			mProgressDialog = null;
			mCallTask = null;
			switch (msg.what) {
			case 100:
				Tools.myToast(NewCallActivity.this,
						getString(R.string.net_exception),
						R.drawable.toast_error);
				break;
			case 101:
				Tools.myToast(NewCallActivity.this, "帐号或密码错误",
						R.drawable.toast_error);
				break;
			case 201:
				Tools.myToast(NewCallActivity.this, "错误的主叫或被叫号码",
						R.drawable.toast_error);
				break;
			case 202:
				Tools.myToast(NewCallActivity.this, "余额不足",
						R.drawable.toast_net);
				break;
			case 203:
				Tools.myToast(NewCallActivity.this, "不允许同时进行多个呼叫",
						R.drawable.toast_error);
				break;
			case 204:
				Tools.myToast(NewCallActivity.this, "线路忙", R.drawable.toast_net);
				break;
			case 205:
				Tools.myToast(NewCallActivity.this, "主叫无法接通",
						R.drawable.toast_net);
				break;
			case 206:
				Tools.myToast(NewCallActivity.this, "被叫无法接通",
						R.drawable.toast_net);
				break;
			case 207:
				Tools.myToast(NewCallActivity.this, "主叫忙", R.drawable.toast_net);
				break;
			case 208:
				Tools.myToast(NewCallActivity.this, "被叫忙", R.drawable.toast_net);
				break;
			case 209:
				Tools.myToast(NewCallActivity.this, "主叫无应答",
						R.drawable.toast_net);
				break;
			case 210:
				Tools.myToast(NewCallActivity.this, "被叫无应答",
						R.drawable.toast_net);
				break;
			case 901:
				Tools.myToast(NewCallActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			// Status 0 is the only code that records the call in the local table. Unlisted codes
			// show nothing.
			case 0:
				Tools.myToast(NewCallActivity.this, "拨号成功，请等待服务器接通......",
						R.drawable.toast_succ);

				Tools.saveCalltoRecord(NewCallActivity.this, mFinalDb,
						mCalledNum, 2,
						0, mAccount);

				break;
			default:
				break;
			}

		}
	}

}
