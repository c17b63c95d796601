/*
 * Runs the dial-pad screen: a custom keypad types into a number field, and that field switches the
 * view between three states. Empty input shows grouped call history, input "1" shows a help
 * carousel, and other input filters the contact list or offers save-as-contact buttons. History
 * rows come from a local database that a background thread keeps in step with the system call log.
 * Taps on history or search results normalize the number and go through callBy365, which checks
 * both numbers and may ask about roaming before CallUtil dials. CallBy365Handler turns the result
 * code into a wait screen, a toast or a follow-up dialog. Shared state lives in fields such as
 * mCallRecordDatas, mCallNumTv, mIsHide and mCalledNum, and the Tab singleton shows or hides the
 * call button.
 */
package com.bradano.anycall.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.Contacts;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.Tab;
import com.bradano.anycall.adapter.CallRecordAdapter;
import com.bradano.anycall.adapter.SearchContactsAdapter;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.db.CallRecordItem;
import com.bradano.anycall.db.Person;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.CallTask;
import com.bradano.anycall.timecall.IsRome;
import com.bradano.anycall.ui.CustomButton;
import com.bradano.anycall.ui.CustomTextView;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

import org.json.JSONArray;

/**
 * Every handler and listener declared inside is created on the main thread, so they all read and
 * write these fields on that thread. The exceptions are the updataRecord worker and ScrollTask,
 * which hand their results back through a Handler.
 */
public class NewCallActivity extends BaseActivity implements OnClickListener {

	private FinalDb mFinalDb;
	private List<Person> allContactList;
	private TableLayout mKeyboardTl;
	private ImageButton mCallSet;
	private RelativeLayout mSaveAsNewContactTv;
	private RelativeLayout mSaveUpdateContactTv;
	private final String TAG = "NewCallActivity";
	private Button mEditRecordsBtn;
	private Button mClearRecordsBtn;
	private Button mDoneRecordsBtn;
	private RelativeLayout mHeadRl;
	private RelativeLayout m0Btn;
	private RelativeLayout m1Btn;
	private RelativeLayout m2Btn;
	private RelativeLayout m3Btn;
	private RelativeLayout m4Btn;
	private RelativeLayout m5Btn;
	private RelativeLayout m6Btn;
	private RelativeLayout m7Btn;
	private RelativeLayout m8Btn;
	private RelativeLayout m9Btn;
	private Button mHashkeyBtn;
	private CustomButton mDeleteNumBtn;
	/**
	 * Backing list for the call-record adapter. Reloads go through clear and addAll, so the list
	 * object handed to the adapter stays the same one and notifyDataSetChanged in onResume can
	 * show the new rows.
	 */
	private ArrayList<CallRecordItem> mCallRecordDatas = new ArrayList<CallRecordItem>();
	private ListView mCallRecordsLtv;
	private ListView mSearchContactsLtv;
	private LinearLayout mAnimationLayoutLl;
	private CustomTextView mCallNumTv;
	private TextView call_title;

	private CallRecordAdapter mCallRecordAdapter;
	private SearchContactsAdapter mSearchContactAdapter;
	private SearchResultHandler mSearchResultHandler;
	private String mFilterStr;
	private MyDialog dialog;
	// 是否执行过创建动画
	private boolean mIsCreateAnimation = false;
	// 键盘是否处以隐藏状态
	private boolean mIsHide = false;
	private AnycallApplication mApplication;
	private Map<String, String> mPhoneMap = new HashMap<String, String>();

	private SharedPreferences mPrefer;
	// 需要添加到新联系人或添加到已有联系人的电话号码
	private String mPhoneToAdd = "";

	// 账号、主叫号码、被叫号码等信息
	private String mAccount;
	private String user;
	private String pwd;
	private String hostName = "";
	private String calledName = "";
	private String mHostNum;
	private String mCalledNum;
	private CallTask mCallTask;
	/**
	 * Set to the latest created instance in onCreate, so code that holds the class can reach it.
	 */
	public static NewCallActivity instance = null;

	/* 联系人信息 */
	private AsyncQueryHandler asyncQuery;
	/**
	 * 点击通话记录项的位置
	 */
	public int mRecordPosition;
	/**
	 * 是否取消或者隐藏层
	 */
	public boolean isCancel = false;
	public boolean isStarredContact;
	public Dialog mLongClickDialog;
	/**
	 * 系统通话记录存入数据库后刷新列表的handler
	 */
	private Handler recordRefreshHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, because the Handler was built there with no explicit
			// Looper. Rebuilding the adapter here makes the rows imported by updataRecord visible.
			try {
				mCallRecordDatas.clear();
				mCallRecordDatas.addAll(getCallRecordFromDB());
				mCallRecordAdapter = new CallRecordAdapter(NewCallActivity.this,
						mCallRecordDatas, mFinalDb);
				mCallRecordsLtv.setAdapter(mCallRecordAdapter);
			} catch (Exception e) {
				call_help.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
			return true;
		}
	});

	private Dialog dialog2;

	private TextView tv_call_help;

	private Button bt_call_help;

	private RelativeLayout call_help;

	private RelativeLayout guide;

	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String SAVED_HOST_SHAREDPREFERENCES_NAME = "linkup_saved_host";
	/**
	 * Actions put on launcher shortcuts by creatShortcut. The direct-dial one is used when the
	 * shortcut should start a call at once.
	 */
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	private MessageReceiver mMessageReceiver;
	private ViewPager viewPager;
	private List<View> dots;
	private int[] imageResId;
	private List<ImageView> imageViews;
	private String[] titles;
	private boolean mIsFirst;
	/**
	 * Fills the guide overlay only when it is hidden (GONE). Both buttons store "bandCallBack" as
	 * true, which stops onCreate from scheduling the guide check again.
	 */
	protected void ShowGuiImage(Activity context) {
		System.out.println("回拨引导  show。。。。。。。。");
		try {
			LayoutInflater factory = LayoutInflater.from(this);
			// A guide that is already visible is left as it is, and no second copy of the inflated
			// content is added.
			if (guide.getVisibility() == View.GONE) {
				guide.setVisibility(View.VISIBLE);

				View view = factory.inflate(R.layout.center_isfirst_dialot1,
						null);
				Button ok = (Button) view
						.findViewById(R.id.btn_center_gui_open);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						guide.setVisibility(View.GONE);
						// The flag is set before the web page opens, so even if the user backs out
						// of the page the guide counts as handled.
						Util_sharedPreferences.setParam(NewCallActivity.this, "bandCallBack",
								true);
						// 绑定号码，进入H5页面
						Intent intent = new Intent(NewCallActivity.this, QandAActivity.class);
						// The page address carries the account and password read from the
						// "userinfo" preferences in onCreate.
						String url = "https://www.dialer.example/transfer.php?url=https://www.dialer.example/m/callbackCenter.php"+"&name="+user+"&password="+pwd;
						intent.putExtra("url", url);
						intent.putExtra("title", "绑定号码");
						intent.putExtra("back", "历史通话");
						startActivity(intent);
					}
				});
				Button later = (Button) view.findViewById(R.id.btn_center_gui_later);
				later.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						guide.setVisibility(View.GONE);
						Util_sharedPreferences.setParam(NewCallActivity.this, "bandCallBack", true);
					}
				});
				guide.addView(view);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Order matters here. Preferences and the account are read first, then initView looks up the
	 * widgets that setDatas needs, and only then is the sync thread started. That thread posts
	 * back to the list that setDatas has already set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.v(TAG, "onCreate");
		setContentView(R.layout.activity_newcall);
		mIsFirst=true;
		// The database and the contact list are shared through the application object, so other
		// screens see the same records.
		mApplication = (AnycallApplication) this.getApplication();
		mFinalDb = mApplication.getFinalDb();
		allContactList = mApplication.getContactsList();

		mPrefer = getSharedPreferences("userinfo", MODE_PRIVATE);
		user = mPrefer.getString("account", "");
		pwd = mPrefer.getString("password", "");
		// mAccount defaults to "0" and is trimmed. It scopes the record counts and deletes, and it
		// is the key under which a saved host number is looked up in onResume.
		mAccount = mPrefer.getString("account", "0").trim();
		mSearchResultHandler = new SearchResultHandler();

		// initView must come before setDatas, because setDatas writes to call_help and the list
		// views that initView looks up.
		initView();
		setDatas();

		registerMessageReceiver(); // 注册极光消息接收

		instance = this;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The number field is typed only by the custom keypad. On API 10 and lower the input type
		// is cleared. On newer versions the soft keyboard is kept hidden through the window mode
		// and a reflective call to setShowSoftInputOnFocus(false). If that reflective call fails,
		// the error is printed and the method carries on.
		if (Build.VERSION.SDK_INT <= 10) {  
            mCallNumTv.setInputType(InputType.TYPE_NULL);  
        } else {  
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
            try {  
                Class<EditText> cls = EditText.class;  
                Method setShowSoftInputOnFocus;  
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",  
                        boolean.class);  
                setShowSoftInputOnFocus.setAccessible(true);  
                setShowSoftInputOnFocus.invoke(mCallNumTv, false);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }
		// updataRecord returns at once. The import runs on its own thread and refreshes the list
		// later through recordRefreshHandler.
		try {
			updataRecord();// 此方法重新获取系统通话记录并存入数据库
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断是否弹出回拨引导。。。。。。。
		boolean callBackGuide = (Boolean)Util_sharedPreferences.getParam(this, "bandCallBack", true);
		// "bandCallBack" defaults to true, so the delayed message is sent only when false was
		// stored earlier. popupHandler then just logs it.
		if(!callBackGuide){
			popupHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SLog.v(TAG, "onNewIntent");
	}

	/**
	 * State for a two-second timer. beginNextTask arms it to reset isExit and hasTask, and
	 * onDestroy cancels the Timer thread.
	 */
	TimerTask task = null;
	private boolean isExit = false;
	private boolean hasTask = false;
	Timer tExit = new Timer();

	/**
	 * Cancelling tExit ends its background thread along with any pending reset task.
	 */
	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	public String getSqlString(String tag) {
		return "";
	}

	public String getHistorySql(String tag) {
		return "";
	}

	public String getContactsSql(String tag) {
		return "";
	}

	/**
	 * On the custom-message action it reads the message and extras strings and builds a text from
	 * them. Other actions are ignored.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!TextUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}

	// for receive customer msg from jpush server
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered with the highest system priority, so it sits ahead of
		// lower-priority receivers for this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(NewCallActivity.MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Clears isForeground so that other code sees the screen as not in front.
	 */
	@Override
	protected void onPause() {
		SLog.v(TAG, "onPause");
		super.onPause();
		NewCallActivity.isForeground = false;
	}

	/**
	 * On the first resume setDatas has just loaded the records, so the reload is skipped and
	 * mIsFirst is cleared. Each resume after that reloads from the database. The resume then
	 * resolves the caller number and takes in any number handed over from outside.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			SLog.v(TAG, "onResume");
			
				// If the reload fails or finds no rows, call_help is shown instead of an empty
				// list.
				if (!mIsFirst) {
					try {
						mCallRecordDatas.clear();
						mCallRecordDatas.addAll(getCallRecordFromDB());
						mCallRecordAdapter.notifyDataSetChanged();
						if(mCallRecordDatas.size()==0){
							call_help.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						call_help.setVisibility(View.VISIBLE);
					}

				}
				mIsFirst=false;
				// Host number lookup: a number stored under the account key wins. Otherwise the
				// account itself is used. For example, with account "138…" and nothing saved,
				// mHostNum becomes that account string.
				String savedHost = mPrefer.getString(mAccount, "").trim();
				if (TextUtils.isEmpty(savedHost)) {
					mHostNum = mAccount;
				} else {
					mHostNum = savedHost;
				}
				boolean fromSystem = mPrefer.getBoolean("fromSystem", false);
				SLog.v(TAG, "fromSystem = " + fromSystem);
				// The "fromSystem" flag is a one-shot. It is reset before the stored
				// "calledNumber" is read, so the handoff runs once. The number field changes only
				// when the stored number is non-empty and differs from what is already typed.
				if (fromSystem) {
					mPrefer.edit().putBoolean("fromSystem", false).commit();

					String calledNum = mPrefer.getString("calledNumber", "");
					if (!TextUtils.isEmpty(calledNum) && mCallNumTv != null
							&& !calledNum.equals(mCallNumTv.getText().toString().trim())) {
						mCallNumTv.setText(calledNum);
					}
				} else {
					// Coming back with digits still typed brings the Tab call button back.
					if (!TextUtils.isEmpty(mCallNumTv.getText().toString().trim())) {
						if (Tab.instance != null) {
							Tab.instance.toggleCallButton(true);
						}
					}
				}
				isForeground = true;
		} catch (Exception e) {
		}
	}

	/**
	 * 更新系统的通话记录，将新增的系统通话记录存入数据库
	 * 
	 */
	private void updataRecord() {
		// Syncing is off unless "isReadSysRecode" was stored as true. The flag is read on the
		// calling thread, before the worker starts.
		final boolean isReadSysRecode = (Boolean) Util_sharedPreferences.getParam(
				NewCallActivity.this, "isReadSysRecode", false);
		System.out.println("更新通话记录？"+isReadSysRecode);
		// The query and the database writes run off the main thread. Only the list refresh is
		// posted back through recordRefreshHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isReadSysRecode) {
					final Uri uri = CallLog.Calls.CONTENT_URI;
					final String[] projection = new String[] { "number",
							"name", "type", "date", "_id" };
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri,
								projection, null,
								null, "date desc");
						// With date desc the first row is the newest call, and its _id is the
						// high-water mark for this run.
						if (cursor.moveToFirst()) {
							int newRecodeId = cursor.getInt(cursor
									.getColumnIndex("_id"));
							// The default passed in is the newest id. So when no "maxRecordId" has
							// been stored, old equals new, nothing is imported, and the else
							// branch only logs.
							int oldRecodeId = (Integer) Util_sharedPreferences.getParam(
									NewCallActivity.this, "maxRecordId", newRecodeId);
							System.out.println("newRecodeId="+newRecodeId+"=oldRecodeId="+oldRecodeId);
							// Example: stored id 40 and newest id 45. The second query takes rows
							// with _id>40 in date order, imports them, and stores 45. The next run
							// then finds 45 == 45 and skips.
							if (newRecodeId > oldRecodeId) {
								cursor.close();
								// The first cursor is closed before it is reassigned. The finally
								// block closes whichever cursor is open last.
								cursor = getContentResolver().query(uri, projection,
										"_id>" + oldRecodeId, null, "date asc");
								int count = cursor.getCount();
								for (int i = 0; i < count; i++) {
									cursor.moveToPosition(i);
									// 资源号码的拨打不添加
									ArrayList<String> resNumber=ListenService.resNumber;
									String phone = cursor.getString(cursor
											.getColumnIndex("number"));
									// Numbers found in ListenService.resNumber are skipped and
									// never saved as records.
									if(resNumber.indexOf(phone)!=-1){
										SLog.i("SystemSetActivity.readHandler--->", "资源号码拨打不添加");
									}else{
										Tools.saveCalltoRecord(
												NewCallActivity.this,
												mFinalDb,
												cursor.getString(cursor
														.getColumnIndex("number")),// number
														cursor.getString(cursor
																.getColumnIndex("name")),// name
																cursor.getInt(cursor
																		.getColumnIndex("type")),// calltype
																		1,
																		mAccount,
																		cursor.getString(cursor
																				.getColumnIndex("date")) + ""// date
										);
									}
									
								}
								// The mark is saved only after the loop, so a failure partway
								// through leaves the old id and the exception is swallowed by the
								// empty catch.
								Util_sharedPreferences.setParam(NewCallActivity.this, "maxRecordId", newRecodeId);
								// The time argument is an absolute uptime in milliseconds. Since
								// 100 ms has long passed, the refresh is delivered as soon as the
								// main looper gets to it.
								recordRefreshHandler.sendEmptyMessageAtTime(0, 100);

							}else{
								SLog.i("通话记录", "通话记录最新，不用更新");
							}
						}
					} catch (Exception e) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 数据的初始化
	 */
	private void setDatas() {
		// Resets both keypad flags, so the first toggleKeyboard call measures and sets the list
		// heights again.
		mIsCreateAnimation = false;
		mIsHide = false;
		// This is the one place where mCallRecordDatas is replaced rather than refilled. The
		// adapter built just below is then created with this new list.
		mCallRecordDatas = getCallRecordFromDB();
		if(mCallRecordDatas.size()==0){
			call_help.setVisibility(View.VISIBLE);
		}
		mCallRecordAdapter = new CallRecordAdapter(this, mCallRecordDatas, mFinalDb);
		mCallRecordsLtv.setAdapter(mCallRecordAdapter);
		mSearchContactAdapter = new SearchContactsAdapter(this, mSearchResultHandler);
		mSearchContactAdapter.setList(mApplication.getContactsList());
		mSearchContactsLtv.setAdapter(mSearchContactAdapter);
		mSearchContactsLtv.setTextFilterEnabled(true);
		// Registers the handler that re-runs the contact filter when the application finishes
		// loading contacts (message 100).
		mApplication.setContactsHandler(mContactSearchCompleteHandler);
	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Doubles single quotes so that values fit inside the '...' literals built for SQL. For
		// example O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 从数据库中获取全部通话记录
	 */
	private ArrayList<CallRecordItem> getCallRecordFromDB() {
		// Makes one row per distinct (name, phone, isContact) group, newest first. It does this
		// with one grouped query, then one count query per group, so the cost grows with the
		// number of groups.
		ArrayList<CallRecordItem> datas = new ArrayList<CallRecordItem>();

		/** 定义SQL语句完成分组统计 */
		StringBuilder groupSql = new StringBuilder();
		// The grouped query has no account filter. Under SQLite's bare-column rule with a single
		// max(), callType comes from the row that holds the latest callTime.
		groupSql.append("SELECT name,phone,isContact,callType ,max(callTime) ");
		groupSql.append("from Anycall_CallRecord ");
		groupSql.append("GROUP BY name,phone,isContact ORDER BY max(callTime) DESC");
		try {
			List<DbModel> models = mFinalDb
					.findDbModelListBySQL(groupSql.toString());
			SLog.out("models size : " + models.size());
			if (models != null && models.size() > 0) {
				for (int i = 0; i < models.size(); i++) {
					DbModel model = models.get(i);
					String name = model.getString("name");
					String phone = model.getString("phone");
					int isContact = model.getInt("isContact");
					int callType = model.getInt("callType");
					SLog.out("~~~~~~" + name + "/" + phone + "/" + isContact
							+ "/" + callType);
					// The count is limited to mAccount. A group whose rows all belong to another
					// account counts 0 and is left out of the result.
					StringBuilder countSql = new StringBuilder();
					countSql.append("SELECT COUNT(callTime) as totalCount ");
					countSql.append("from Anycall_CallRecord ");
					countSql.append("WHERE name='");
					countSql.append(escapeSqlValue(name));
					countSql.append("' AND phone='");
					countSql.append(escapeSqlValue(phone));
					countSql.append("' AND isContact=");
					countSql.append(isContact);
					countSql.append(" AND account='");
					countSql.append(escapeSqlValue(mAccount));
					countSql.append("'");

					DbModel countModel = mFinalDb.findDbModelBySQL(countSql
							.toString());
					int count = countModel.getInt("totalCount");
					SLog.out("count = " + count);
					// Example: rows (Ann, 123, 1) at times 5 and 9 for this account give one item
					// with count 2, and its callType comes from the time-9 row.
					if (count != 0) {
						CallRecordItem data = new CallRecordItem();
						data.setName(name);
						data.setPhone(phone);
						data.setIsContact(isContact);
						data.setCount(count);
						data.setAccount(mAccount);
						data.setCallType(callType);
						datas.add(data);
					}
				}
			}
			// Switches between the list and the help panel based on the result. Any exception
			// instead shows the help panel and returns whatever was collected so far.
			isDisCallRecordLtv(datas);
		} catch (Exception e) {
			e.printStackTrace();
			call_help.setVisibility(View.VISIBLE);
		}
		return datas;
	}

	/**
	 * A non-empty list shows the records and hides call_help. A null or empty list does the
	 * reverse. Exceptions are swallowed.
	 */
	private void isDisCallRecordLtv(ArrayList<CallRecordItem> datas) {
		try {
			if (datas != null && datas.size() > 0) {
				call_help.setVisibility(View.GONE);
				mCallRecordsLtv.setVisibility(View.VISIBLE);
			} else {
				mCallRecordsLtv.setVisibility(View.GONE);
				call_help.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// Binds every widget, attaches the listeners and sets up the three-page help carousel. It
		// has to run before setDatas and before any listener can fire.
		guide = (RelativeLayout) findViewById(R.id.rl_call_back_guide);
		mHeadRl = (RelativeLayout) findViewById(R.id.switchboard_call_head_rl);
		mEditRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_edit_records_bt);
		mClearRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_clear_records_bt);
		mDoneRecordsBtn = (Button) findViewById(R.id.switchboard_call_head_done_records_bt);
		mCallRecordsLtv = (ListView) findViewById(R.id.switchboard_call_contacts_ltv);
		mSearchContactsLtv = (ListView) findViewById(R.id.switchboard_call_search_ltv);
		mAnimationLayoutLl = (LinearLayout) findViewById(R.id.switchboard_call_animation_layout);

		mKeyboardTl = (TableLayout) findViewById(R.id.keyboard);
		mCallNumTv = (CustomTextView) findViewById(R.id.switchboard_call_phonenum_tv);
		call_title = (TextView) findViewById(R.id.switchboard_call_title);

		mDeleteNumBtn = (CustomButton) findViewById(R.id.switchboard_call_delete_btn);
		m0Btn = (RelativeLayout) findViewById(R.id.number0);
		m1Btn = (RelativeLayout) findViewById(R.id.number1);
		m2Btn = (RelativeLayout) findViewById(R.id.number2);
		m3Btn = (RelativeLayout) findViewById(R.id.number3);
		m4Btn = (RelativeLayout) findViewById(R.id.number4);
		m5Btn = (RelativeLayout) findViewById(R.id.number5);
		m6Btn = (RelativeLayout) findViewById(R.id.number6);
		m7Btn = (RelativeLayout) findViewById(R.id.number7);
		m8Btn = (RelativeLayout) findViewById(R.id.number8);
		m9Btn = (RelativeLayout) findViewById(R.id.number9);
		mCallSet = (ImageButton) findViewById(R.id.ib_call_set);
		mSaveAsNewContactTv = (RelativeLayout) findViewById(R.id.call_save_as_new_tv);
		mSaveUpdateContactTv = (RelativeLayout) findViewById(R.id.call_save_update_contact_tv);
		call_help = (RelativeLayout) findViewById(R.id.call_help);

		mSaveAsNewContactTv.setOnClickListener(new SaveAsNewContactClickLister());
		mSaveUpdateContactTv.setOnClickListener(new SaveUpdateContactClickLister());

		mCallRecordsLtv.setOnScrollListener(new ListViewOnScrollListener());
		mCallRecordsLtv.setOnItemLongClickListener(new CallRecordsLtvonLongClickListener());
		mSearchContactsLtv.setOnScrollListener(new ListViewOnScrollListener());

		call_help.setOnTouchListener(new ViewTouchListener());
		mCallRecordsLtv.setOnItemClickListener(new CallRecordsLtvOnItemClickListener());
		mSearchContactsLtv.setOnItemClickListener(new SearchLtvOnItemClickListener());
		mEditRecordsBtn.setOnClickListener(this);
		mClearRecordsBtn.setOnClickListener(this);
		mDoneRecordsBtn.setOnClickListener(this);
		mCallNumTv.setOnClickListener(this);
		mCallNumTv.addTextChangedListener(new CallNumTextWatcher());
		mDeleteNumBtn.setOnClickListener(this);
		
		// A long press on delete clears the whole number. A short press, handled in onClick,
		// removes one character.
		mDeleteNumBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				SLog.v(TAG, "onLongClick");
				deletePhoneNum(true);
				return true;
			}
		});

		// Each digit key carries its digit as its view tag, which KeyboardClickListener reads.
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
		mCallSet.setOnClickListener(this);

		// A long press on "1" pastes from the clipboard. The text is kept only if both Utils
		// checks pass. An empty or missing clipboard ends up as "" through the caught exception
		// and is rejected with a toast.
		m1Btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				String text = "";
				try {
					text = clip.getText().toString().trim();
				} catch (Exception e) {}
				System.out.println(text);
				if (Utils.isNumber(text) && Utils.isPhoneNumber(text)) {
					mCallNumTv.setText(text);
					mCallNumTv.setSelection(text.length());
				}else{
					UiTools.myToastString(NewCallActivity.this, "您所粘贴的内容不是电话号码");
				}
				return true;
			}
		});
		// One ImageView is made per drawable. MyAdapter returns these same instances, and the dots
		// list must have the same count (three) for MyPageChangeListener's indices to match.
		imageResId = new int[] { R.drawable.call_help_s, R.drawable.call_help_more, R.drawable.call_help_mothly };

		imageViews = new ArrayList<ImageView>();

		// 初始化图片资源
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageViews.add(imageView);
		}

		// 初始化小圆点
		dots = new ArrayList<View>();
		dots.add(this.findViewById(R.id.v_dot0));
		dots.add(this.findViewById(R.id.v_dot1));
		dots.add(this.findViewById(R.id.v_dot2));

		viewPager = (ViewPager) this.findViewById(R.id.vp);

		tv_call_help = (TextView) this.findViewById(R.id.tv_call_help);

		bt_call_help = (Button) this.findViewById(R.id.bt_call_help);
		// MyPageChangeListener updates the dots, the text and the button when the page changes,
		// whether by swipe or by ScrollTask.
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器

		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Created in onStart and shut down in onStop, so each visible period has its own executor.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0; // 当前图片的索引号

	/**
	 * The first switch comes after one second and then every three seconds. A shut-down executor
	 * can't be reused, which is why a new one is made each time the screen starts.
	 */
	@Override
	protected void onStart() {
		try {
			// 当Activity显示出来后，每三秒钟切换一次图片显示
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService
					.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	/**
	 * Runs on the executor thread. It only moves the index forward and posts to handler, because
	 * ViewPager must be changed on the main thread.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps around. With three images, index 2 goes to 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * Touching the help panel collapses the keypad if it is open, and it consumes the event.
	 */
	private class ViewTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			SLog.v(TAG, "srolling!");
			if (!mIsHide) {
				toggleKeyboard();
			}
			return true;
		}
	}

	/**
	 * Main-thread side of ScrollTask. It shows the index that ScrollTask last wrote.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		};
	};

	/**
	 * 快捷方式创建
	 * 
	 * @param contactName
	 *            联系人姓名
	 * @param phoneNumber
	 *            电话号码
	 * @param isCreateDirectDailShortcut
	 *            是否创建直接拨打的快捷方式
	 */
	protected void creatShortcut(String contactName, String phoneNumber, boolean isCreateDirectDailShortcut) {

		// Asks the launcher through a broadcast to add a home-screen icon. The shortcut intent
		// carries phoneNumber and contactName extras, plus FLAG_ACTIVITY_CLEAR_TOP.
		Intent intentAdd = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The name is stored under the phone number as key in the "userInfo" file. Preference
		// names are case-sensitive, so this is a separate file from "userinfo".
		getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString(phoneNumber, contactName).commit(); // 快捷方式中存储联系人姓名
		// The duplicate=false extra asks the launcher not to add a second icon with the same name.
		intentAdd.putExtra("duplicate", false);

		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", contactName);
		// The two branches differ only in the action, direct-dial or normal. Name and extras are
		// set the same way in both.
		if (isCreateDirectDailShortcut) {
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);// 点击图标直接启动拨打
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", contactName);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", contactName);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}
		ShortcutIconResource s = ShortcutIconResource.fromContext(this, R.drawable.shortcut_icon);
		intentAdd.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", s);
		sendBroadcast(intentAdd);

		Tools.myToast(this, "快捷方式创建成功", R.drawable.toast_succ);
	}

	/**
	 * 自己实现按钮的点击事件
	 */
	@Override
	public void onClick(View view) {
		// Shared click handler for the header buttons, the number field, delete and the settings
		// button.
		switch (view.getId()) {
		case R.id.switchboard_call_head_edit_records_bt: // 编辑按钮被点击
			toEditCallRecords(true);
			break;
		case R.id.switchboard_call_head_done_records_bt: // 完成按钮被点击
			toEditCallRecords(false);
			break;
		case R.id.switchboard_call_head_clear_records_bt: // 清空按钮被点击
			startClear();
			break;
		// Tapping the number field or delete first brings back a hidden keypad. Delete then also
		// removes one character.
		case R.id.switchboard_call_phonenum_tv: // 点击被叫号码tv或删除按钮,展开键盘
		case R.id.switchboard_call_delete_btn:
			if (mIsHide) {
				toggleKeyboard();
			}
			if (view.getId() == R.id.switchboard_call_delete_btn) {
				SLog.v(TAG, "onClick");
				deletePhoneNum(false);
			}
			break;
		case R.id.ib_call_set:
			Intent intent = new Intent(this, SystemSetActivity.class);
			intent.putExtra("iscallset", "1");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * The confirm dialog is not cancelable, so only its buttons close it. State 0 tells
	 * MyDialogClickHandler to clear every record.
	 */
	private void startClear() {
		MyDialog dialog = new MyDialog(this, R.style.MyDialog, "清空记录", "确定清空所有通话记录？".toString(),
				"call", true);
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("取消");
		nameList.add("清空");
		dialog.setButtonText(nameList);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.listen(new MyDialogClickHandler(dialog, 0));
	}

	/**
	 * Strips dashes, spaces and '+', then one known prefix. Example: "+86 138-0000-0000" →
	 * "+8613800000000" → "8613800000000" → "13800000000". The prefixes are checked in the order
	 * written, and only the first match is removed.
	 */
	public String handlePhoneNum(String selectedPhone) {
		if (!TextUtils.isEmpty(selectedPhone)) {
			selectedPhone = selectedPhone.replaceAll("[- ]", "");
		}
		selectedPhone = selectedPhone.replace("+", "");
		if (!TextUtils.isEmpty(selectedPhone)) {
			// "0086" does not start with "86", so it reaches its own branch and drops four
			// characters.
			if (selectedPhone.startsWith("86")) {
				selectedPhone = selectedPhone.substring(2);
			} else if (selectedPhone.startsWith("17951")) {
				selectedPhone = selectedPhone.substring(5);
			} else if (selectedPhone.startsWith("12593")) {
				selectedPhone = selectedPhone.substring(5);
			} else if (selectedPhone.startsWith("17911")) {
				selectedPhone = selectedPhone.substring(5);
			} else if (selectedPhone.startsWith("0086")) {
				selectedPhone = selectedPhone.substring(4);
			} else {
				selectedPhone.replace("+", "");
			}
		}
		return selectedPhone;
	}

	/**
	 * Message what 1 means the confirm button was pressed: the dialog closes and the action for
	 * state runs. What 0 only closes the dialog.
	 */
	private class MyDialogClickHandler extends Handler {

		/**
		 * state 0：清空所有通话记录 1：跳转到个人中心 2：切换到自由模式重新拨打 3：切换到畅聊模式重新拨打
		 * 
		 * */
		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog dialog, int state) {
			this.dialog = dialog;
			this.state = state;
		}

		@Override
		public void handleMessage(Message msg) {
			// The switch runs only on what 1. Any other what value leaves the dialog open.
			if (msg.what == 1) {
				dialog.dismiss();
				switch (state) {
				case 0:
					clearAllCallRecords();
					break;
				case 1:
					// State 1 moves Tab to its right-hand page, sets the bottom icons and flags to
					// match, and hides the call button.
					Tab tab = Tab.instance;
					tab.setLeftBottomImagr(false);// 设置底部按钮
					tab.middle1.setImageResource(R.drawable.zz_contact_nocurrent);
					tab.middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);

					tab.right.setImageResource(R.drawable.zz_personcentre_current);
					tab.setTab("right");// 切换视图

					tab.isCallBtn = false;
					tab.isPersonCentreBtn = false;
					tab.isContactBtn = false;
					tab.isSetBtn = true;
					// 隐藏拨号按钮和输入框
					tab.toggleCallButton(false);
					break;
				// States 2 and 3 redial mCalledNum through CallUtil.callAgain with mode argument 0
				// or 1. They come from the -12 and -11 results. A new loading dialog replaces the
				// field so that the redial has its own.
				case 2:
					dialog2 = null;
					/** 展示加载数据等待对话框 */
					dialog2 = Utils.createLoadingDialog(NewCallActivity.this, "拨号中...");
					CallUtil.callAgain(NewCallActivity.this, mCalledNum, new CallBy365Handler(),
							NewCallActivity.this, dialog2, 0);
					break;
				case 3:
					dialog2 = null;
					/** 展示加载数据等待对话框 */
					dialog2 = Utils.createLoadingDialog(NewCallActivity.this, "拨号中...");
					CallUtil.callAgain(NewCallActivity.this, mCalledNum, new CallBy365Handler(),
							NewCallActivity.this, dialog2, 1);
					break;
				default:
					break;
				}
			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Drives the screen state from the number field. Every change first leaves edit mode, then
	 * picks the help, history or search view.
	 */
	private class CallNumTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			SLog.v(TAG, "内容 : " + s.toString() + "/长度 : " + s.length());
			// Typing leaves record-edit mode, so delete buttons never stay on while searching.
			toEditCallRecords(false);

			// Exactly "1" shows the help carousel in place of both lists.
			if (s.toString().equals("1") && s.length() == 1) {
				call_help.setVisibility(View.VISIBLE);
				call_title.setVisibility(View.GONE);
				mEditRecordsBtn.setVisibility(View.GONE);
				mCallRecordsLtv.setVisibility(View.GONE);
				mSearchContactsLtv.setVisibility(View.GONE);
			} else {
				call_help.setVisibility(View.GONE);
				// Empty or only-whitespace input restores the history view, reloads it and hides
				// the Tab call button.
				if (TextUtils.isEmpty(s.toString().trim())) {
					call_title.setVisibility(View.VISIBLE);
					mEditRecordsBtn.setVisibility(View.VISIBLE);
					mCallRecordsLtv.setVisibility(View.VISIBLE);
					mSearchContactsLtv.setVisibility(View.GONE);
					mSaveAsNewContactTv.setVisibility(View.GONE);
					mSaveUpdateContactTv.setVisibility(View.GONE);
					mDeleteNumBtn.setClickable(false);
					SLog.v(TAG, "未输入内容，显示最近联系人");
					SLog.v(TAG, "拨打电话之后展示最近联系人，需要更新adapter");
					try {
						// Reloading here picks up any call saved since the last view, for example
						// right after a dial clears the field.
						mCallRecordDatas.clear();
						mCallRecordDatas.addAll(getCallRecordFromDB());
						mCallRecordAdapter = new CallRecordAdapter(NewCallActivity.this,
								mCallRecordDatas, mFinalDb);
						mCallRecordsLtv.setAdapter(mCallRecordAdapter);
					} catch (Exception e) {
						call_help.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
					if (Tab.instance != null) {
						Tab.instance.toggleCallButton(false);
					}
				} else {

					call_title.setVisibility(View.GONE);
					mEditRecordsBtn.setVisibility(View.GONE);
					mDeleteNumBtn.setClickable(true);

					if (Tab.instance != null) {
						Tab.instance.toggleCallButton(true);
					}
					// With contacts loaded, filtering runs async and reports back through
					// SearchResultHandler (12 or 13). The start time is stored on the adapter
					// before filtering.
					if (allContactList != null && allContactList.size() > 0) {
						mSearchContactAdapter.start = System.currentTimeMillis();
						mSearchContactAdapter.getFilter().filter(s);
					} else if (allContactList != null && allContactList.size() == 0) {
						SLog.out("textWatcher 没有系统联系人");
						// With no contacts there is nothing to search. The save buttons appear if
						// either of them was hidden.
						if (mSaveAsNewContactTv.getVisibility() != View.VISIBLE
								|| mSaveUpdateContactTv.getVisibility() != View.VISIBLE) {
							mCallRecordsLtv.setVisibility(View.GONE);
							mSearchContactsLtv.setVisibility(View.GONE);
							mSaveAsNewContactTv.setVisibility(View.VISIBLE);
							mSaveUpdateContactTv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * true shows Clear and Done and the row delete buttons. false restores Edit and hides the
	 * delete buttons. The adapter call is skipped before setDatas has created it.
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
			if (mCallRecordAdapter != null) {
				if (mCallRecordDatas.size() >= 0) {
					mCallRecordAdapter.setShowDeleteBtn(false);
				}
			}
		}
	}

	private class ListViewOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a finger-driven scroll collapses the keypad. A fling or an idle state leaves it
			// alone.
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				SLog.v(TAG, "srolling!");
				if (!mIsHide) {
					toggleKeyboard();
				}
			}
		}
	}

	/**
	 * 清空全部通话记录
	 */
	private void clearAllCallRecords() {
		// Deletes every CallRecord row with "1=1", so no account filter applies. It then empties
		// the list and leaves edit mode. The progress dialog opens and closes in the same
		// main-thread call.
		try {
			ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(
					R.string.dialog_now_clear), true, false);
			// Any failure here is swallowed by the empty catch. If it comes after the dialog is
			// shown, the dismiss line below is skipped.
			mFinalDb.deleteByWhere(CallRecord.class, "1=1");
			mCallRecordDatas.clear();
			isDisCallRecordLtv(mCallRecordDatas);
			toEditCallRecords(false);
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Receives the contact filter result: 12 means matches, 13 means none. The results arrive
	 * async, so empty input is checked first and a late result can't replace the history view.
	 */
	private class SearchResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Each case changes views only when they are not already in the target state, so
			// repeated results don't redo the work.
			if (!TextUtils.isEmpty(mCallNumTv.getText().toString().trim())) {
				switch (msg.what) {
				case 12:
					// 当搜索到数据的时候
					SLog.out("收到消息SEARCH_COMPLETE");
					if (mSearchContactsLtv.getVisibility() != View.VISIBLE) {
						mCallRecordsLtv.setVisibility(View.GONE);
						mSearchContactsLtv.setVisibility(View.VISIBLE);
						mSaveAsNewContactTv.setVisibility(View.GONE);
						mSaveUpdateContactTv.setVisibility(View.GONE);
						call_help.setVisibility(View.GONE);
					}
					break;
				case 13:
					// 当搜索到无数据的时候
					SLog.out("收到消息SEARCH_NO_DATAS");
					if (mSaveAsNewContactTv.getVisibility() == View.VISIBLE
							&& mSaveUpdateContactTv.getVisibility() == View.VISIBLE) {
					} else {
						mCallRecordsLtv.setVisibility(View.GONE);
						mSearchContactsLtv.setVisibility(View.GONE);
						mSaveAsNewContactTv.setVisibility(View.VISIBLE);
						mSaveUpdateContactTv.setVisibility(View.VISIBLE);
						call_help.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 收起/展开键盘 收起展示更多的列表
	 * 
	 * @return 键盘是否处于显示状态
	 */
	public boolean toggleKeyboard() {
		// Returns true when the keypad is now shown and false when it was just hidden.
		boolean isYes = true;
		// 第一次执行收起键盘的时候设置列表高度
		if (!mIsCreateAnimation) {
			// Heights are measured on the first toggle rather than in onCreate, because views have
			// no measured height until layout has run.
			createAnimationAndSetListHeight();
			mIsCreateAnimation = true;
		}

		if (mIsHide) { // 键盘已隐藏,转换为显示
			mKeyboardTl.setVisibility(View.VISIBLE);
			mIsHide = false;
		} else { // 键盘正在显示,收起键盘
			mKeyboardTl.setVisibility(View.GONE);
			mIsHide = true;
			isYes = false;
		}
		return isYes;
	}

	/**
	 * 设置列表高度
	 */
	private void createAnimationAndSetListHeight() {
		/* 设置列表高度 */
		setListHeight();
	}

	/**
	 * 设置列表高度
	 */
	private void setListHeight() {
		// Sizes the lists to fill the space the keypad leaves. Example: window 1280, status bar
		// 50, header 100, tab bar 120 → history list 1280−50−100−120 = 1010 and search list
		// 1280−50−120 = 1110. The search list has no header row to subtract.
		int headHeight = mHeadRl.getHeight();
		SLog.v("headHeight", "头部高度 = " + headHeight);
		int bottomBtnsHeight = 0;
		if (Tab.instance != null) {
			bottomBtnsHeight = Tab.instance.getBottomBtnsHeight();
		}
		SLog.v("bottomBtnsHeight", "bottomBtnsHeight高度 = " + bottomBtnsHeight);
		int winHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// 获取状态栏高度
		Rect rect = new Rect();
		Window win = this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		// The status bar height is read from the top of the visible display frame of the decor
		// view.
		int mSearchContactListHeight = winHeight - statusBarHeight - bottomBtnsHeight;
		int mCallRecordListHeight = winHeight - statusBarHeight - headHeight - bottomBtnsHeight;
		ViewGroup.LayoutParams recentlyLtvParams = mCallRecordsLtv.getLayoutParams();
		recentlyLtvParams.height = mCallRecordListHeight;
		mCallRecordsLtv.setLayoutParams(recentlyLtvParams);
		SLog.v("RecentlyHeadHeight", "List高度 = " + mCallRecordListHeight);
		ViewGroup.LayoutParams searchLtvParams = mSearchContactsLtv.getLayoutParams();
		searchLtvParams.height = mSearchContactListHeight;
		mSearchContactsLtv.setLayoutParams(searchLtvParams);
		SLog.v("SearchHeadHeight", "List高度 = " + mSearchContactListHeight);
	}

	private class KeyboardClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			SLog.v(TAG, "拨号盘点击");
			String num = (String) view.getTag();
			String oldNum = mCallNumTv.getText().toString().trim();
			// Digits are accepted only while the trimmed text is shorter than 12, so a number is
			// at most 12 digits. The digit goes in at the cursor: "138" with the cursor at 1 plus
			// "5" gives "1538", and the cursor moves to 2.
			if (num.matches("[0-9]*") && oldNum.length() < 12) {
				int index = mCallNumTv.getSelectionStart();
				mCallNumTv.setTextWithNoRequestLayout(oldNum.substring(0, index) + num
						+ oldNum.substring(index));
				mCallNumTv.setSelection(index + 1);
			}
		}
	}

	/**
	 * 删除被叫号码
	 * 
	 * @param isDeleteAll
	 *            是否删除全部
	 */
	private void deletePhoneNum(boolean isDeleteAll) {
		// 删除全部
		if (isDeleteAll) {
			mCallNumTv.setTextWithNoRequestLayout("");
		} else { // 删除光标前的一个字符
			// Removes the character before the cursor. "1385" with the cursor at 3 becomes "135",
			// and the cursor moves to 2. Nothing happens with the cursor at 0, and text of length
			// 1 is cleared.
			int index = mCallNumTv.getSelectionStart();
			if (index != 0) {
				String oldNum = mCallNumTv.getText().toString().trim();
				int oldLength = oldNum.length();
				if(oldLength > 1){
					mCallNumTv.setTextWithNoRequestLayout(oldNum.substring(0, index - 1)
							+ oldNum.substring(index));	
					mCallNumTv.setSelection(index - 1);
				}else if(oldLength == 1){
					mCallNumTv.setTextWithNoRequestLayout("");
				}
			}
		}
	}

	/**
	 * Handles the roaming prompt. Continue (what 1) dials mCalledNum the same way callBy365 does.
	 * Cancel (what 0) just closes the dialog.
	 */
	class isShowDialogHandler extends Handler {
		private Dialog dialog;

		public isShowDialogHandler(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					dialog.dismiss();
					dialog2 = Utils.createLoadingDialog(NewCallActivity.this, getResources()
							.getString(R.string.request_dial));
					CallUtil.CallPhone(NewCallActivity.this, dialog2, mCalledNum,
							new CallBy365Handler(), NewCallActivity.this, true);
				} else if (msg.what == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dials through Tools.callBySystem after checking the number is non-empty and at least 3
	 * characters. The call is then saved as a record for mAccount.
	 */
	private void callBySystem() {
		String calledNum = mCallNumTv.getText().toString().trim();

		// 检查号码的有效性
		if (TextUtils.isEmpty(calledNum)) {
			Tools.myToast(this, "被叫号码不能为空", R.drawable.toast_error);
		} else if (calledNum.length() < 3) {
			Tools.myToast(this, "被叫号码位数不够", R.drawable.toast_error);
		} else {
			Tools.callBySystem(calledNum, this);
			Tools.saveCalltoRecord(this, mFinalDb, calledNum, 2, 1, mAccount);
		}
	}

	/**
	 * Cancels any pending reset and arms a new one, so only the most recent call counts and the
	 * flags clear two seconds after it.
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

	/**
	 * Removes this account's records whose type column is 1.
	 */
	private void clearSysRecordInDb() {
		mFinalDb.deleteByWhere(CallRecord.class, "account='" + mAccount + "' AND type=1");
	}

	/**
	 * flag 0 means the caller (host) number and flag 1 the called number. The flag only picks the
	 * toast text. Returns true when either Tools check passes, and otherwise shows one toast.
	 */
	public boolean checkNumValide(String number, int flag) {
		boolean isOk = false;
		String endStr = "不能为空";
		if (TextUtils.isEmpty(number)) {
			switch (flag) {
			case 0:
				endStr = "主叫" + endStr;
				break;
			case 1:
				endStr = "被叫" + endStr;
				break;
			default:
				break;
			}
			Tools.myToast(this, endStr, R.drawable.toast_error);
		} else if (Tools.isPhoneNumber(number) || Tools.isTelLeagal(number)) {
			isOk = true;
		} else {
			endStr = "号码不合法";
			switch (flag) {
			case 0:
				endStr = "主叫" + endStr + "，请到系统设置中检查主叫";
				break;
			case 1:
				// A called number of 7 or 8 characters that fails both checks gets a message about
				// adding an area code, instead of the generic one.
				if (number.length() == 7 || number.length() == 8) {
					endStr = getString(R.string.call_plane_need_to_area_code);
				} else {
					endStr = "被叫" + endStr;
				}
				break;
			default:
				break;
			}

			Tools.myToast(this, endStr, R.drawable.toast_error);
		}
		return isOk;
	}

	/**
	 * 通过365呼叫号码，号码为空时使用输入框中的号码
	 * 
	 * @param phoneNumber
	 */
	public void callBy365(String phoneNumber) {
		// Dials only while mCallTask is null, and CallBy365Handler sets it back to null. An empty
		// argument means the typed number is used. The host number is checked before the called
		// one, and a failed check stops with a toast.
		try {
			if (mCallTask == null) {
				if (TextUtils.isEmpty(phoneNumber)) {
					mCalledNum = mCallNumTv.getText().toString().trim();
				} else {
					mCalledNum = phoneNumber;
				}
				// 检查号码的有效性
				if (checkNumValide(mHostNum, 0) && checkNumValide(mCalledNum, 1)) {

					try {
						// With "roam" on, the host number's area info decides through IsRome
						// whether to ask first. isShowRome returning false shows the confirm
						// dialog, and true dials at once.
						if (mPrefer.getBoolean("roam", false)) {
							String areaInfo = FindAreaByPhoneNumber.getAreaInfo(mHostNum, this);
							IsRome rome = new IsRome(this, areaInfo);
							boolean show = rome.isShowRome();
							if (!show) {// 弹出漫游提示，确认后再拨打
								MyDialog dialog = new MyDialog(this, R.style.MyDialog, "温馨提示",
										"你的主叫在非归属地接听电话，运营商或许会收取漫游费，是否继续？", true);
								ArrayList<String> nameList = new ArrayList<String>();
								nameList.add("取消");
								nameList.add("继续");
								dialog.setButtonText(nameList);
								dialog.show();
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.listen(new isShowDialogHandler(dialog));
							}else{  
								dialog2 = Utils.createLoadingDialog(this, getResources().getString(R.string.request_dial));
								CallUtil.CallPhone(this, dialog2, mCalledNum,
										new CallBy365Handler(), this, true);	
							}
						}else{
							dialog2 = Utils.createLoadingDialog(this, getResources().getString(
									R.string.request_dial));
							CallUtil.CallPhone(this, dialog2, mCalledNum,
									new CallBy365Handler(), this, true);
						}
					} catch (Exception e) {
						// If the roaming lookup throws, the call still goes ahead without the
						// prompt.
						dialog2 = Utils.createLoadingDialog(this, getResources().getString(
								R.string.request_dial));
						CallUtil.CallPhone(this, dialog2, mCalledNum,
								new CallBy365Handler(), this, true);
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the dial result code into UI. 1 is success. -8, -1, -2 and -3 show toasts. -10 hands
	 * off to HandleResult. -11, -12 and -13 ask whether to switch mode or top up. 100 passes
	 * version data on.
	 */
	private class CallBy365Handler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			// Cleared before the switch, so any result lets callBy365 dial again.
			mCallTask = null;

			switch (msg.what) {
			/* 拨号成功 */
			case 1:
				// The number is stored in Constants for other screens before the wait screen
				// opens. The field is then cleared, which fires the watcher's empty-input reload.
				Intent intent = new Intent(NewCallActivity.this, CallWaitActivity.class);
				intent.putExtra("tel", mCalledNum);
				Constants.CURRENT_CALLED_NUM = mCalledNum;
				startActivity(intent);
				if (mCallNumTv.isShown() && mCallNumTv.getText().toString().trim().length() > 0) {
					mCallNumTv.setText("");
				}
				MobclickAgent.onEvent(NewCallActivity.this, "newCall");
				UiTools.myToastString(NewCallActivity.this, "拨号成功，请等待服务器接通");
				Tools.saveCalltoRecord(NewCallActivity.this, mFinalDb, mCalledNum, 2, 0, mAccount);
				try {
					mCallRecordDatas.clear();
					mCallRecordDatas.addAll(getCallRecordFromDB());
					mCallRecordAdapter = new CallRecordAdapter(NewCallActivity.this,
							mCallRecordDatas, mFinalDb);
					mCallRecordsLtv.setAdapter(mCallRecordAdapter);
				} catch (Exception e) {
					call_help.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
				break;
			case -8: // 号码不合法
				try {
					UiTools.myToastString(NewCallActivity.this, "号码不合法");
				} catch (Exception e1) {
				}
				break;
			
			case -10: // 点击拨号时判断用户类型
				try {
					HandleResult.dialog(NewCallActivity.this,
							getSharedPreferences("userinfo", MODE_PRIVATE));
				} catch (Exception e1) {
				}
				break;
			// These confirm dialogs reuse MyDialogClickHandler: -11 uses state 3, -12 state 2 and
			// -13 state 1.
			case -11:
				// 弹出对话框接口
				MyDialog dialog = new MyDialog(NewCallActivity.this, R.style.MyDialog,
						"账户余额不足，是否切换到畅聊模式？", true, false);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("取消");
				nameList.add("确定");
				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new MyDialogClickHandler(dialog, 3));
				break;
			case -12:
				// 弹出对话框接口
				MyDialog dialog1 = new MyDialog(NewCallActivity.this, R.style.MyDialog,
						"畅聊模式次数不足，是否切换到自由模式？", true, false);
				ArrayList<String> nameList1 = new ArrayList<String>();
				nameList1.add("取消");
				nameList1.add("确定");
				dialog1.setButtonText(nameList1);
				dialog1.show();
				dialog1.setCancelable(false);
				dialog1.setCanceledOnTouchOutside(false);
				dialog1.listen(new MyDialogClickHandler(dialog1, 2));
				break;
			case -13:
				// 弹出对话框接口，余额不足去充值
				MyDialog dialog2 = new MyDialog(NewCallActivity.this, R.style.MyDialog,
						"账户余额不足，是否去充值？", true, false);
				ArrayList<String> nameList2 = new ArrayList<String>();
				nameList2.add("取消");
				nameList2.add("充值");
				dialog2.setButtonText(nameList2);
				dialog2.show();
				dialog2.setCancelable(false);
				dialog2.setCanceledOnTouchOutside(false);
				dialog2.listen(new MyDialogClickHandler(dialog2, 1));
				break;
			// Only this case and -1/-2 read msg.obj as a ResponseParser.
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, NewCallActivity.this, false);
				break;
			case -1:
				try {
					UiTools.myToast(NewCallActivity.this, res.getMsg(), Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case -2:
				try {
					UiTools.myToast(NewCallActivity.this, res.getMsg(), Toast.LENGTH_SHORT);
				} catch (Exception e1) {
				}
				break;
			case -3:
				try {
					UiTools.myToast(NewCallActivity.this, R.string.no_connect, Toast.LENGTH_SHORT);
				} catch (Exception e1) {
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 退出此界面时停止图片轮播并隐藏回拨引导
	 */
	@Override
	protected void onStop() {
		// Stops the carousel to match onStart and hides any open guide. An exception skips the
		// rest of the try block and is swallowed, so super.onStop still runs.
		try {
			scheduledExecutorService.shutdown();
			if (guide.getVisibility() == View.VISIBLE) {
				guide.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
		super.onStop();
	}

	public void addToHistory() {

	}

	public String getNameByPhone(String phone) {
		return "未知姓名";
	}

	private class SaveAsNewContactClickLister implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the insert screen of the legacy People provider with the typed number in a
			// "phone" extra.
			Uri personUri = Contacts.People.CONTENT_URI;
			Intent it = new Intent(Intent.ACTION_INSERT, personUri);
			it.putExtra("phone", mCallNumTv.getText().toString().trim());
			startActivity(it);
		}
	}

	private class SaveUpdateContactClickLister implements OnClickListener {

		@Override
		public void onClick(View v) {
			// ACTION_INSERT_OR_EDIT with the contact item type lets the user choose a contact to
			// add the typed number to, or make a new one.
			Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			it.setType("vnd.android.cursor.item/contact");
			it.putExtra("phone", mCallNumTv.getText().toString().trim());
			startActivity(it);
		}
	}

	private class CallRecordsLtvOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SLog.v(TAG,
					"Contacts onItemClick position = " + position + "/号码 = "
							+ mCallRecordDatas.get(position).getPhone());
			
			// The row's phone is normalized first. A result that comes out empty is not dialed.
			String selectedPhone =  mCallRecordDatas.get(position).getPhone();
			selectedPhone = handlePhoneNum(selectedPhone);
			if (!TextUtils.isEmpty(selectedPhone)) {
				callBy365(selectedPhone);
			}
		}
	}

	private class CallRecordsLtvonLongClickListener implements OnItemLongClickListener {
		private LinearLayout layout_record_add_contact;
		private LinearLayout layout_record_new_contact;
		private LinearLayout layout_record_shortcut;
		private LinearLayout layout_record_collection;
		private LinearLayout layout_record_delete;
		private TextView text_record_name;
		private TextView tv_record_collection;
		private WindowManager manager;
		private int width;
		private Display display;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			SLog.v(TAG,
					"Contacts onLongItemClick position = " + position + "/号码 = "
							+ mCallRecordDatas.get(position).getPhone());
			// The position is saved in a field because itemsOnClick runs later and has only the
			// clicked view.
			mRecordPosition = position;
			LayoutInflater factory = LayoutInflater.from(NewCallActivity.this);
			View viewLongDialog = factory.inflate(R.layout.record_long_dialog, null);
			mLongClickDialog = new Dialog(NewCallActivity.this, R.style.record_dialog);
			mLongClickDialog.setCanceledOnTouchOutside(true);
			mLongClickDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mLongClickDialog.setContentView(viewLongDialog);
			mLongClickDialog.show();
			manager = getWindowManager();
			display = manager.getDefaultDisplay();
			width = display.getWidth();
			WindowManager.LayoutParams params = mLongClickDialog.getWindow().getAttributes();
			// The dialog takes two thirds of the screen width: 1080 − 360 = 720.
			params.width = width - (width / 3);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mLongClickDialog.getWindow().setAttributes(params);

			layout_record_delete = (LinearLayout) viewLongDialog
					.findViewById(R.id.layout_record_delete);
			layout_record_collection = (LinearLayout) viewLongDialog
					.findViewById(R.id.layout_record_collection);
			layout_record_new_contact = (LinearLayout) viewLongDialog
					.findViewById(R.id.layout_record_new_contact);
			layout_record_add_contact = (LinearLayout) viewLongDialog
					.findViewById(R.id.layout_record_add_contact);
			layout_record_shortcut = (LinearLayout) viewLongDialog
					.findViewById(R.id.layout_record_shortcut);
			text_record_name = (TextView) viewLongDialog.findViewById(R.id.text_record_name);
			tv_record_collection = (TextView) viewLongDialog
					.findViewById(R.id.tv_record_collection);

			int isContact = mCallRecordDatas.get(position).getIsContact();
			final String name = mCallRecordDatas.get(position).getName();
			final String phone = mCallRecordDatas.get(position).getPhone();
			// Rows stored with the name "unKnown" show the phone number as their title.
			if ("unKnown".equals(name)) {
				text_record_name.setText(phone);
			} else {
				text_record_name.setText(name);
			}
			// Non-zero isContact offers star/unstar. Zero offers new-contact and add-to-contact.
			// Delete and shortcut are always shown.
			if (isContact != 0) {
				layout_record_new_contact.setVisibility(View.GONE);
				layout_record_add_contact.setVisibility(View.GONE);
				layout_record_collection.setVisibility(View.VISIBLE);
			} else {
				layout_record_new_contact.setVisibility(View.VISIBLE);
				layout_record_add_contact.setVisibility(View.VISIBLE);
				layout_record_collection.setVisibility(View.GONE);
			}
			// 查询联系人是否收藏
			String starredResult = Utils.queryStarred(NewCallActivity.this, name);
			// The star state found here is kept in isStarredContact. itemsOnClick passes it to
			// Utils.starredRecord when the user toggles.
			if ("1".equals(starredResult)) {
				tv_record_collection.setText("取消收藏");
				isStarredContact = true;
			} else {
				tv_record_collection.setText("收藏联系人");
				isStarredContact = false;
			}

			layout_record_delete.setOnClickListener(itemsOnClick);
			layout_record_collection.setOnClickListener(itemsOnClick);
			layout_record_new_contact.setOnClickListener(itemsOnClick);
			layout_record_add_contact.setOnClickListener(itemsOnClick);
			layout_record_shortcut.setOnClickListener(itemsOnClick);

			return true;
		}
	}

	/** 记录弹出对话框点击事件 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		private int mSdkVersion;

		@Override
		public void onClick(View v) {
			// Reads the row saved at mRecordPosition by the long-click handler. Each branch closes
			// the dialog.
			String name = mCallRecordDatas.get(mRecordPosition).getName();
			String phone = mCallRecordDatas.get(mRecordPosition).getPhone();
			String account = mCallRecordDatas.get(mRecordPosition).getAccount();
			int isContact = mCallRecordDatas.get(mRecordPosition).getIsContact();
			switch (v.getId()) {
			case R.id.layout_record_new_contact:
				Uri personUri = Contacts.People.CONTENT_URI;
				Intent it = new Intent(Intent.ACTION_INSERT, personUri);
				it.putExtra("phone", phone);
				startActivity(it);
				mLongClickDialog.dismiss();
				break;
			case R.id.layout_record_add_contact:
				Intent it2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				it2.setType("vnd.android.cursor.item/contact");
				it2.putExtra("phone", phone);
				startActivity(it2);
				mLongClickDialog.dismiss();
				break;
			case R.id.layout_record_shortcut:
				creatShortcut(name, phone, true);
				mLongClickDialog.dismiss();
				break;
			case R.id.layout_record_collection:
				// The SDK level is parsed from the string Build.VERSION.SDK and passed along so
				// Utils can choose how to star.
				mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
				Utils.starredRecord(mSdkVersion, NewCallActivity.this, name, isStarredContact);
				mLongClickDialog.dismiss();
				break;
			case R.id.layout_record_delete:
				if (mFinalDb != null) {
					// Deletes all DB rows of the group that make up this grouped row (name, phone,
					// account and isContact, with values escaped). It then removes the item and
					// refreshes the list without a reload.
					mFinalDb.deleteByWhere(CallRecord.class, "name='" + escapeSqlValue(name) + "' AND phone='"
							+ escapeSqlValue(phone) + "' AND account='" + escapeSqlValue(account) + "' AND isContact=" + isContact);
					mCallRecordDatas.remove(mRecordPosition);
					mCallRecordAdapter.notifyDataSetChanged();
				}
				mLongClickDialog.dismiss();
				break;
			}

		}

	};

	private class SearchLtvOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is taken from the adapter at the clicked position, then normalized and
			// dialed like a history row.
			Person data = mSearchContactAdapter.getItem(position);
			String selectedPhone = handlePhoneNum(data.getPhone());
			if (!TextUtils.isEmpty(selectedPhone)) {
				callBy365(selectedPhone);
			}
		}
	}

	public Handler mContactSearchCompleteHandler = new Handler() {

		// 刷新搜索联系人界面列表
		@Override
		public void handleMessage(Message msg) {
			// Message 100 comes from the application when contacts finish loading. Typed text is
			// filtered again, and empty input just refreshes the adapter.
			switch (msg.what) {
			case 100:
				String text = mCallNumTv.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					if (mSearchContactAdapter != null)
						mSearchContactAdapter.getFilter().filter(text);
				} else {
					if (mSearchContactAdapter != null)
						mSearchContactAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Serves the prebuilt imageViews as three fixed pages. An instance is added to the container
	 * when its page is made and removed when it is destroyed.
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * 获取要滑动的控件的数量
		 */
		@Override
		public int getCount() {
			return imageResId.length;
		}

		/**
		 * 判断页面视图是否与instantiateItem返回的对象对应
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * PagerAdapter根据给定的位置创建页卡
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// The returned object is the view itself, which is why isViewFromObject compares with
			// ==.
			return imageViews.get(position);
		}

		/**
		 * 来从给定的容器中销毁指定位置的页卡。object参数是instantiateItem()方法的返回值。
		 * 
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}
	
	/**
	 * Gets the delayed message from onCreate. It only logs the start of the guide.
	 */
	private Handler popupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SLog.out("接收到了，开始引导");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Keeps currentItem in step with manual swipes, so ScrollTask continues from the page being
	 * viewed.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected. Animation is not
		 * necessarily complete.
		 */
		public void onPageSelected(int position) {
			// Writes the index shared with ScrollTask, so the next automatic step moves on from
			// this page.
			currentItem = position;

			// Resets the previous dot and highlights the new one. oldPosition starts at 0 to match
			// the first page.
			dots.get(oldPosition).setBackgroundResource(R.drawable.call_help_normal);
			dots.get(position).setBackgroundResource(R.drawable.call_help_focused);

			oldPosition = position;
			switch (position) {
			case 0:
				tv_call_help
						.setText("智能键盘，超级搜索。输入姓名首字母、号码、全拼即可快速找到对应的联系人  ");
				bt_call_help.setVisibility(View.GONE);
				break;
			case 1:

				tv_call_help.setText("开启自动接听功能，回拨后自动接听。操作更轻松，尽在全能通  ");
				bt_call_help.setVisibility(View.VISIBLE);
				bt_call_help.setText("立即开启");
				bt_call_help.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewCallActivity.this,
								SystemSetActivity.class);
						intent.putExtra("iscallset", "1");
						startActivity(intent);
					}
				});
				break;
			case 2:
				tv_call_help.setText("开通包月畅聊，不限时长随意打，去电显号免费送。开通后可于设置页面切换呼叫模式。  ");
				bt_call_help.setVisibility(View.VISIBLE);
				bt_call_help.setText("立即体验");
				bt_call_help.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new  Intent(NewCallActivity.this,MonthlyModeActivity.class);
						startActivity(intent);
					}
				});
				break;
			}
		}
		
	}
}
