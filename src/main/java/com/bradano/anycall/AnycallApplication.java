/*
 * Application singleton that owns the shared FinalDb handle, a three-thread pool and the in-memory
 * contact list with pinyin and keypad-digit codes. On start it opens the database, queues a
 * contact scan, watches the phone contacts provider, reads push and package setup, and starts
 * ListenService. Each scan reads name and number from the provider and normalises the number. It
 * converts the name to pinyin and keypad digits, counts matching call records, rebuilds
 * contactsList under that list's monitor, and then notifies contactsHandler. Provider changes pass
 * through a Timer-based delay, so a burst of updates yields one rescan.
 */
package com.bradano.anycall;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.db.CallRecordItem;
import com.bradano.anycall.db.CallState;
import com.bradano.anycall.db.Person;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalDb.DbUpdateListener;
import net.tsz.afinal.db.sqlite.DbModel;

public class AnycallApplication extends Application {
	/**
	 * Set near the end of onCreate; the static version helpers below dereference it, so they need
	 * onCreate to have run first.
	 */
	public static AnycallApplication mapplication;
	static String TAG = "AnycallApplication";
	/**
	 * Empty until onCreate stores the integer manifest meta-data value as text.
	 */
	public static String downSource = "";
	public static CallState callState = new CallState(mapplication);
	/**
	 * Receives SEARCH_CONTACTS_FINISH after each contact scan; when it is null, the scan ends
	 * without notifying anyone.
	 */
	public Handler contactsHandler;
	ArrayList<Handler> receiveHandlers = new ArrayList<Handler>();
	private String userId;// 用户ID

	/**
	 * Cleared and refilled by each ContactsThread while it holds this list's monitor;
	 * getContactsList hands out this same object rather than a copy.
	 */
	private List<Person> contactsList = new ArrayList<Person>();

	
	private ArrayList<CallRecordItem> mCallRecordDatas;

	/**
	 * Opened in onCreate, and opened again lazily by getFinalDb if still null.
	 */
	private FinalDb mFinalDb;

	private DbUpdateListener anycallDbUpdateListener;
	private static final String DB_NAME = "afinal.db";
	private static final int DB_VERSION = 1;

	private SharedPreferences mPrefer;
	public static final int TYPE_CODE_FOR_REGISTER = 1;

	public static final int TYPE_CODE_FOR_FINDBACK_PASSWORD = 2;

	/**
	 * The trimmed "account" preference, or "0" when it is absent; it filters the per-group counts
	 * in getCallRecordFromDB.
	 */
	private String mAccount;
	public static final int REQUESTCODE_TO_ADD_NEW_CONTACT = 3;
	public static final int REQUESTCODE_TO_UPDATE_EXIST_CONTACT = 4;

	public static final int REQUESTCODE_TO_RECORD_DETAIL = 5;

	public static final int SEARCH_CONTACTS_FINISH = 100;

	/**
	 * When true, ContactsThread reuses pinyin results for names repeated within one scan; when
	 * false, every row converts its name again.
	 */
	public boolean userMap = false;
	/**
	 * 查询联系人用的线程池
	 */
	ExecutorService mPool;

	/**
	 * Single timer thread that runs the delayed rescan tasks from beginNextTask.
	 */
	Timer tSearcht = new Timer();

	@Override
	public void onCreate() {
		super.onCreate();
		SLog.out("anycall application oncreate");
		anycallDbUpdateListener = new AnycallDbUpdateListener();
		// Created before queryContact below, which submits its scan to this pool.
		mPool = Executors.newFixedThreadPool(3);
	
		
		
		mFinalDb = FinalDb
				.create(this, DB_NAME, false, DB_VERSION,
						anycallDbUpdateListener);

		// 在应用程序启动时查询联系人
		SLog.out("oncreate...........create");
		// The scan runs on the pool. Registering the observer next means later provider edits
		// trigger rescans through beginNextTask.
		queryContact();
		this.getContentResolver().registerContentObserver(
				Phone.CONTENT_URI,
				true, mObserver);

		// SyncImageLoader.loadImageFromUrl writes its disk cache files into this directory, so it
		// must exist beforehand; mkdir creates only the final level.
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/TestSyncListView/");
		if (!f.exists())
			f.mkdir();

		mapplication = this;
		Constants.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Constants.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		JPushInterface.setDebugMode(false);
		try {
			JPushInterface.init(this);
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			downSource = appInfo.metaData.getInt("UMENG_CHANNEL") + "";
			Log.d(TAG, " downSource == " + downSource);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		mPrefer = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mAccount = mPrefer.getString("account", "0").trim();

		Intent serviceIntent = new Intent(this, ListenService.class);
		startService(serviceIntent);
	}

	@Override
	public void onTerminate() {
		//关闭线程池
		mPool.shutdown();
		// After shutdown, scans already queued still finish but new submissions are refused; the
		// observer registered in onCreate is removed next.
		mPool = null;
		this.getContentResolver().unregisterContentObserver(mObserver);
		SLog.out("T9 Application onTerminate");
		super.onTerminate();
	}

	/**
	 * Returns the handle opened in onCreate, recreating it with the same name, version and upgrade
	 * listener if it is still null.
	 */
	public FinalDb getFinalDb() {
		if (mFinalDb == null) {
			mFinalDb = FinalDb
					.create(this, DB_NAME, false, DB_VERSION,
							anycallDbUpdateListener);
			SLog.out("getdb...........create");
		}

		return mFinalDb;
	}

	public void setContactsHandler(Handler handler) {
		this.contactsHandler = handler;
	}

	public List<Person> getContactsList() {
		Log.e("getContactsList", " contactsList code =" + contactsList.hashCode());
		return contactsList;
	}

	/**
	 * 在一个线程中查询联系人
	 */
	public void queryContact() {
		// Each call queues a fresh scan; concurrent scans serialise on contactsList inside run().
		ContactsThread ct = new ContactsThread();
		mPool.execute(ct);

	}

	/**
	 * 查询联系人线程
	 * 
	 */
	public class ContactsThread extends Thread {
		/**
		 * Runs on a pool thread, submitted as a Runnable by queryContact. The whole rebuild holds
		 * the contactsList monitor, so two scans run one after the other instead of interleaving
		 * their clear and add calls.
		 */
		@Override
		public void run() {
			synchronized (contactsList) {
				// 定义URI
				Uri uri = Phone.CONTENT_URI;
				String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
				// Cleared before the query, so if the query throws, the list stays empty.
				contactsList.clear();
				Cursor cursor = null;
				try {
					SLog.v("anycallApplication", "T9查询联系人");
					cursor = getContentResolver().query(uri, projection, null,
							null, "sort_key COLLATE LOCALIZED ASC");

				} catch (Exception e) {
					SLog.e("anycallApplication", "T9查询联系人出错", e);
				}
				long start = System.currentTimeMillis();
				long cost2 = 0;
				long cost3 = 0;
				
				Log.e("ContactsThread", " start = "+start);
				// A failed query leaves cursor null; the scan then only reports completion, with
				// an empty list.
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int count = cursor.getCount();
							HashMap<String, HashMap<String, String>> pinYinMap = new HashMap<String, HashMap<String, String>>();
							for (int i = 0; i < count; i++) {

								String name = cursor.getString(0);
								
								String phone = cursor.getString(1);
								
								//去掉类似于“010-8888-9999”这种格式 中间的   “—”
								phone = phone.replaceAll("[- ]", "");
								// Example: "+86 10-1234-5678" loses its dashes and spaces to
								// become "+861012345678", then its plus to become "861012345678";
								// the branch below strips the leading 86, giving "1012345678".
								phone = phone.replace("+", "");
								
								//去掉国家码和IP拨号前缀
								if(!TextUtils.isEmpty(phone)){
									// At most one prefix is removed, checked in this order;
									// "0086..." does not start with "86", so it reaches the last
									// branch and loses four digits.
									if(phone.startsWith("86")){
										phone = phone.substring(2);
									}else if(phone.startsWith("17951")){
										phone = phone.substring(5);
									}else if(phone.startsWith("12593")){
										phone = phone.substring(5);
									}else if(phone.startsWith("17911")){
										phone = phone.substring(5);
									}else if(phone.startsWith("0086")){
										phone = phone.substring(4);
									}
									
									
								}

								String pinyin = "";
								String tNumber = "";
								long start4 = 0;
								
								// The map branch is taken only when userMap is true and this name
								// was already seen earlier in the same scan.
								if (!userMap || !pinYinMap.containsKey(name)) {
									start4 = System.currentTimeMillis();
									// 调用工具类将姓名转化为拼音，并初始化拼音和T9号码
									ArrayList<String> pinyinList = Utils
											.chinese2PinyinList(name);
									//新建一个上面的获得的数组大小的字符数组
										int len = pinyinList.size();
										char[] nums = new char[len];
										StringBuilder sb = new StringBuilder();
										StringBuilder tSb = new StringBuilder();
									//循环取出拼音数组中每一个拼音首字母，生成数字，然后加入到刚才新建的数字字符数组中
									for (int m = 0; m<len; m++) {
										sb.append(pinyinList.get(m));
										nums[m] = getOneNumFromAlpha(pinyinList.get(m).charAt(0));
									}

									
									//把完整拼音的每个字母转换为T9数字
										pinyin = sb.toString();	
										// Every letter of the joined pinyin maps to a keypad
										// digit, e.g. "zhangsan" gives "94264726".
										for(int k = 0;k<pinyin.length();k++){
											tSb.append(getOneNumFromAlpha(pinyin.charAt(k)));
										}
									
									//把数字码转换为String
										tNumber = tSb.toString();
										// The map is filled only in this mode, so with userMap
										// false pinYinMap stays empty.
										if (userMap) {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("pinyin", pinyin);
											map.put("tNumber",
													tNumber);
											pinYinMap.put(name, map);

										}
										// cost3 sums conversion time and cost2 sums cache-hit
										// time; both are only logged after the loop.
										cost3 += (System.currentTimeMillis() - start4);
										
									
								} else {
									
									start4 = System.currentTimeMillis();
									
									HashMap<String, String> map = pinYinMap
											.get(name);
									pinyin = map.get("pinyin");
									tNumber = map.get("tNumber");
									cost2 += (System.currentTimeMillis() - start4);
								}
								
								// One database query per contact row counts earlier calls recorded
								// with this exact name and normalised number.
								int contactCount = getContactCountFromRecordDB(
										name, phone);
								// 把联系人的信息放入Person实体类中，再把实体类加入联系人列表中联系人列表
								
								Person person = new Person(name, pinyin, phone,
										tNumber, contactCount);
								SLog.out("name = " + name + " / phone = "
										+ phone + " / contactCount = "
										+ contactCount);
								contactsList.add(person);

								// The cursor advances manually; the loop is bounded by the
								// getCount() value read at the first row.
								cursor.moveToNext();
							}
							cursor.close();
							pinYinMap.clear();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}
				}
				
				Log.e("ContactsThread", "cost2="+cost2
						+"  cost3="+cost3+" userMap="+userMap);

				// Sent after the list is rebuilt, while the monitor is still held.
				if (contactsHandler != null) {
					contactsHandler.obtainMessage();
					contactsHandler.sendEmptyMessage(SEARCH_CONTACTS_FINISH);
				}
				
				long end = System.currentTimeMillis();
				
				Log.e("ContactsThread", " thread time cost = "+(end - start));
			}
		}

	}

	/**
	 * 实现了ContentObserver类
	 * 
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		// Fires for changes under the phone data URI, descendants included because registration
		// passed true; the work is handed to the delay timer.
		@Override
		public void onChange(boolean selfChange) {
			SLog.out("接收到联系人数据库更新通知");
			beginNextTask();
		}
	};
	
	/**
	 * The pending rescan, if any; it is replaced on every notification.
	 */
	TimerTask task;
	
	private void beginNextTask(){
		// Cancelling the earlier task and scheduling a new one 1000 ms out means notifications
		// arriving 300 ms apart keep pushing the scan back. It then runs once, one second after
		// the last of them, and queryContact moves the work from the timer thread to the pool.
		if(task != null){
			SLog.out("1秒以内有多次通知，取消本次Task,准备重新启动一个Task");
			task.cancel();
		}
		
		// 创建一个计时器
		SLog.out("启动一个Task,延时1秒执行");
		task = new TimerTask() {
			
			@Override
			public void run() {
				SLog.out("Task执行，启动查找联系人线程");
				queryContact();
			}
		};
		tSearcht.schedule(task, 1000);
	
	}

	/**
	 * 根据姓名获取相应拼音再通过getOneNumFromAlpha模式转换为T9号码。
	 * 
	 * @param name
	 * @return
	 * @throws BadHanyuPinyinOutputFormatCombination
	 */
	private String getNameNum(String name)
			throws BadHanyuPinyinOutputFormatCombination {
		// Null or empty names give null. For each index i, the pinyin of the suffix starting at i
		// is fetched and only its first letter kept, so each character contributes one digit.
		if (name == null || name.length() == 0)
			return null;
		String pinyin = null;
		int len = name.length();
		char[] nums = new char[len];
		for (int i = 0; i < len; i++) {
			String tmp = name.substring(i);
			pinyin = Utils.getPinyin(tmp).toLowerCase();
			nums[i] = getOneNumFromAlpha(pinyin.charAt(0));
		}
		return new String(nums);
	}

	/**
	 * 转义SQL字符串中的单引号，null原样返回
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value fits inside a '...' SQL literal, e.g. O'Neil
		// becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 根据name和number在通话记录数据库中查找通话记录的个数。
	 * 
	 * @param name
	 * @param number
	 * @return
	 */
	public int getContactCountFromRecordDB(String name, String number) {
		// The name is trimmed and quote-escaped inline, and the number goes through escapeSql; the
		// result is how many CallRecord rows match both, or 0 when none do.
		FinalDb finalDb = getFinalDb();

		List<CallRecord> list = finalDb.findAllByWhere(CallRecord.class,
				"phone ='" + escapeSql(number) + "' AND name = '"
						+ name.trim().replaceAll("'", "''") + "'");

		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	public String getPinYinsByList(ArrayList<String> pinyinList) {
		StringBuilder sb = new StringBuilder();
		// Joins the syllables with no separator, e.g. ["zhang","san"] gives "zhangsan".
		for (int i = 0; i < pinyinList.size(); i++) {
			sb.append(pinyinList.get(i));
		}
		return sb.toString();
	}

	public String getNameNumByList(ArrayList<String> pinyinList) {
		// One digit per syllable, taken from its first letter: ["zhang","san"] gives "97".
		int len = pinyinList.size();
		char[] nums = new char[len];
		for (int i = 0; i < len; i++) {
			nums[i] = getOneNumFromAlpha(pinyinList.get(i).charAt(0));
		}
		return new String(nums);
	}

	/**
	 * 获取一个拼音的第一个字母，转换为相应的数字
	 * 比如：一句>>yiju >>y>>9
	 * @param firstAlpha
	 * @return
	 */
	public char getOneNumFromAlpha(char firstAlpha) {

		// The local named one holds '0', which is returned for anything other than an ASCII
		// letter, such as digits, spaces or Chinese characters.
		char one = '0';
		char two = '2';
		char three = '3';
		char four = '4';
		char five = '5';
		char six = '6';
		char seven = '7';
		char eight = '8';

		// Letters follow the phone keypad groups with upper and lower case treated alike; p to s
		// share 7, and w to z share 9.
		switch (firstAlpha) {
		case 'a':
		case 'b':
		case 'c':
		case 'A':
		case 'B':
		case 'C':
			firstAlpha = two;
			break;
		case 'd':
		case 'e':
		case 'f':
		case 'D':
		case 'E':
		case 'F':
			firstAlpha = three;
			break;
		case 'g':
		case 'h':
		case 'i':
		case 'G':
		case 'H':
		case 'I':
			firstAlpha = four;
			break;
		case 'j':
		case 'k':
		case 'l':
		case 'J':
		case 'K':
		case 'L':
			firstAlpha = five;
			break;
		case 'm':
		case 'n':
		case 'o':
		case 'M':
		case 'N':
		case 'O':
			firstAlpha = six;
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
		case 'P':
		case 'Q':
		case 'R':
		case 'S':
			firstAlpha = seven;
			break;
		case 't':
		case 'u':
		case 'v':
		case 'T':
		case 'U':
		case 'V':
			firstAlpha = eight;
			break;
		case 'w':
		case 'x':
		case 'y':
		case 'z':
		case 'W':
		case 'X':
		case 'Y':
		case 'Z':
			firstAlpha = '9';
			break;
		default:
			firstAlpha = one;
			break;
		}
		return firstAlpha;
	}

	public String getUserId_2() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 得到软件版本号
	 * 
	 * @return
	 */
	public static String getVersionCode() {
		// Returns versionCode as text, or an empty string if the package lookup fails.
		String versionCode = "";
		try {
			PackageManager pm = mapplication.getApplicationContext()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mapplication
					.getApplicationContext().getPackageName(), 0);
			versionCode = pi.versionCode + "";
		} catch (NameNotFoundException e) {
			SLog.i(TAG, "获得版本号失败");
		}
		return versionCode;
	}

	/**
	 * 得到软件版本名称
	 * 
	 * @return
	 */
	public static String getVersionName() {
		// Unlike getVersionCode, a failed lookup here yields a readable failure message instead of
		// an empty string.
		String versionName = null;
		try {
			PackageManager pm = mapplication.getApplicationContext()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mapplication
					.getApplicationContext().getPackageName(), 0);
			versionName = pi.versionName + "";
		} catch (NameNotFoundException e) {
			SLog.i(TAG, "获得版本号失败");
			versionName = "获得版本号失败";
		}
		return versionName;
	}

	public static String getPac() {
		// Returns this app's package name as reported by PackageManager, or an empty string when
		// the lookup fails.
		String packageName = "";
		try {
			PackageManager pm = mapplication.getApplicationContext()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mapplication
					.getApplicationContext().getPackageName(), 0);
			packageName = pi.packageName + "";
		} catch (NameNotFoundException e) {
			SLog.i(TAG, "获得版本号失败");
		}
		return packageName;
	}

	private ArrayList<CallRecordItem> getCallRecordFromDB() {
		ArrayList<CallRecordItem> dataList = new ArrayList<CallRecordItem>();

		// One row per distinct name, phone and isContact across all accounts, newest call first.
		List<DbModel> models = mFinalDb
				.findDbModelListBySQL("SELECT name,phone,isContact ,max(callTime) from "
						+ "Anycall_CallRecord"
						+ " GROUP BY "
						+ "name,phone,isContact ORDER BY max(callTime) DESC");
		SLog.out("models size : " + models.size());
		if (models != null && models.size() > 0) {
			for (int i = 0; i < models.size(); i++) {
				DbModel model = models.get(i);
				String name = model.getString("name");
				String phone = model.getString("phone");
				int isContact = model.getInt("isContact");
				SLog.out("~~~~~~" + name + "/" + phone + "/" + isContact);

				// Counts that group's rows for the current account only; a group with no calls
				// under mAccount gives 0 and is left out of the result.
				DbModel countModel = mFinalDb
						.findDbModelBySQL("SELECT COUNT(callTime) as totalCount from "
								+ "Anycall_CallRecord"
								+ " WHERE name='"
								+ escapeSql(name)
								+ "' AND phone='"
								+ escapeSql(phone)
								+ "' AND isContact="
								+ isContact
								+ " AND account='" + escapeSql(mAccount) + "'");

				int count = countModel.getInt("totalCount");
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

		return dataList;
	}

	/**
	 * 数据库升级监听器,只读取旧通话记录并打印
	 * 
	 */
	private class AnycallDbUpdateListener implements DbUpdateListener {

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
			SLog.v("DBUpdate", "数据库升级开始");

			Cursor cursor = db.rawQuery("SELECT * FROM " + "callEvent", null);

			// A null or empty cursor ends the upgrade with nothing to read.
			if (cursor == null || !cursor.moveToFirst()) {
				SLog.v("DBUpdate", "旧数据库中没有通话记录数据,无需升级");
				return;
			}

			int count = cursor.getCount();

			SLog.v("DBUpdate", "旧数据库中一共有 " + count + " 条");
			String calledNum;
			String record;

			SLog.v("DBUpdate", "开始解析每一条数据");

			do {
				calledNum = cursor.getString(cursor
						.getColumnIndex("calledNum"));
				record = cursor.getString(cursor.getColumnIndex("record"));
				// Resolves the dialled number to a contact name through Tools, and the name is
				// then logged.
				String calledName = Tools.searchContactNameByPhone(calledNum,
						AnycallApplication.this);

				SLog.v("DBUpdate", "calledName = " + calledName + "calledNum = "
						+ calledNum + "record = " + record);

				// The record column holds several entries joined by "##"; the loop below runs once
				// per entry.
				String[] records = record.split("##");

				for (int i = 0; i < records.length; i++) {
					new CallRecord();
				}
			} while (cursor.moveToNext());

		}
	}
}
