/*
 * Keeps an app-wide, in-memory list of phone contacts read from the system Contacts provider, each
 * with its pinyin spelling and T9 keypad digits, and opens the local FinalDb database. onCreate
 * opens the database, queues a first contact load on a three-thread pool and registers a
 * ContentObserver on phone data. Each change notification goes through beginNextTask, which merges
 * bursts into one reload run one second after the last change. ContactsThread rebuilds
 * contactsList while holding that list's lock, then posts SEARCH_CONTACTS_FINISH to
 * contactsHandler if one is set. getOneNumFromAlpha turns letters into keypad digits for all the
 * name-number helpers.
 */
package com.valvilor;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.valvilor.db.Person;
import com.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.tsz.afinal.FinalDb;

/**
 * 说明：anycall 应用，主要处理数据库，联系人数据库，全局联系人等
 */
public class AnycallApplication extends Application {

    // 注册登录过程各请求码
    public static final int TYPE_CODE_FOR_REGISTER = 1;// 注册
    public static final int TYPE_CODE_FOR_FINDBACK_PASSWORD = 2;// 找回密码
    // 通讯录
    public static final int REQUESTCODE_TO_ADD_NEW_CONTACT = 3;// 将电话新增到联系人
    public static final int REQUESTCODE_TO_UPDATE_EXIST_CONTACT = 4;// 更新已有联系人
    // 通话记录
    public static final int REQUESTCODE_TO_RECORD_DETAIL = 5;
    /**
     * anycall 数据库
     */
    private FinalDb mFinalDb;
    /**
     * Both FinalDb.create calls, here in onCreate and in getFinalDb, must pass the same name,
     * version and listener so they open the same database.
     */
    private final static String DB_NAME = "afinal.db";// 数据库名称
    private final static int DB_VERSION = 1;// 初始版本
    private FinalDb.DbUpdateListener anycallDbUpdateListener;
    /**
     * Created in onCreate and set to null in onTerminate; queryContact needs it non-null, so loads
     * can only be queued between those two calls.
     */
    ExecutorService mPool;
    ArrayList<Handler> receiveHandlers = new ArrayList<Handler>();

    /**
     * getContactsList hands out this same list object, and ContactsThread clears and refills it in
     * place under its monitor. A reader that iterates without synchronizing on the list can see it
     * empty or half filled.
     */
    private List<Person> contactsList = new ArrayList<Person>();

    /**
     * 计时器
     */
    TimerTask task;
    /**
     * A single Timer thread runs the pending reload held in task; task stays set after it runs,
     * and beginNextTask replaces it.
     */
    Timer tSearcht = new Timer();
    // 是否存储每个联系人的拼音和号码数据
    public boolean userMap = false;
    // 查找联系人完成
    public static final int SEARCH_CONTACTS_FINISH = 100;
    // t9模块，handler
    public Handler contactsHandler;

    /**
     * 任务的开始
     */
    private void beginNextTask() {
        // 如果已经存在task
        if (task != null) {
            SLog.out("1秒以内有多次通知，取消本次Task,准备重新启动一个Task");
            task.cancel(); // 将Runnable原子 取消
        }
        SLog.out("启动一个Task,延时1秒执行");
        task = new TimerTask() { // Runnable的封装类
            @Override
            public void run() {
                SLog.out("Task执行，启动查找联系人线程");
                // The Timer thread only hands the load to the pool, so it is free again at once.
                queryContact(); // 去找到好友列表
            }
        };
        tSearcht.schedule(task, 1000); // 设定task 运行的时间
    }

    /**
     * 通讯录数据观察者
     */
    public ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            SLog.out("接收到联系人数据库更新通知");
            beginNextTask();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SLog.out("anycall application oncreate");
        anycallDbUpdateListener = new AnycallDbUpdateListener();
        mPool = Executors.newFixedThreadPool(3);// 定长线程池
        // The database is opened before the first load is queued; getFinalDb reopens it if the
        // field is null.
        mFinalDb = FinalDb.create(this, DB_NAME, false, DB_VERSION,
                anycallDbUpdateListener);
        queryContact();
        // Passing true also reports changes to URIs below the phone data URI.
        getContentResolver().registerContentObserver(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                mObserver);

    }

    @Override
    public void onTerminate() {
        // shutdown lets queued loads finish but rejects new ones, so queryContact cannot be called
        // after this.
        mPool.shutdown();
        mPool = null;
        getContentResolver().unregisterContentObserver(mObserver);
        System.out.println("T9 Application onTerminate");
        super.onTerminate();
    }

    /**
     * 数据库升级监听器
     */
    private class AnycallDbUpdateListener implements FinalDb.DbUpdateListener {

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int j) {
            SLog.v("DBUpdate", "数据库升级开始");

        }

    }

    public FinalDb getFinalDb() {
        if (mFinalDb == null) {
            mFinalDb = FinalDb.create(this, DB_NAME, false, DB_VERSION,
                    anycallDbUpdateListener);
        }
        return mFinalDb;
    }

    /**
     * 设置通讯录handler
     * 
     * @param handler
     */
    public void setContactsHandler(Handler handler) {
        contactsHandler = handler;
    }

    /**
     * Returns the live list, not a copy; the logged hash code shows which instance callers hold.
     */
    public List<Person> getContactsList() {
        Log.e("getContactsList", " contactsList code ="
                + contactsList.hashCode());
        return contactsList;
    }

    /**
     * 从系统数据库查询联系人信息
     */
    public void queryContact() {
        ContactsThread ct = new ContactsThread();
        mPool.execute(ct);
    }

    public class ContactsThread extends Thread {
        @Override
        public void run() {

            // The lock is held from the clear to the handler message, so a reader that
            // synchronizes on the list sees either the old list or the complete new one.
            synchronized (contactsList) {

                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER };
                // Cleared before querying: if the cursor is null or empty the list stays empty,
                // and the handler is still notified.
                contactsList.clear();
                Cursor cursor;
                // The query first sorts by sort_key with localized collation. If it throws, the
                // same projection is queried again sorted by display_name, and an exception from
                // that second query leaves run.
                try {
                    SLog.v("anycallApplication", "T9查询联系人");
                    cursor = getContentResolver().query(uri, projection, null,
                            null, "sort_key COLLATE LOCALIZED asc");
                } catch (Exception e) {
                    SLog.e("anycallApplication", "T9查询联系人出错", e);
                    cursor = getContentResolver().query(uri, projection, null,
                            null, "display_name COLLATE LOCALIZED ASC");
                }
                long start = System.currentTimeMillis();
                long cost2 = 0, cost3 = 0;
                Log.e("ContactsThread", " start = " + start);
                try {
                if (cursor != null && cursor.moveToFirst()) {
                    int num = cursor.getCount();
                    String name;
                    String number;
                    String nameNum;
                    String pinYins;
                    HashMap<String, HashMap<String, String>> pinYinMap = new HashMap<String, HashMap<String, String>>();
                    // The row count is read once, and moveToNext is called at the end of each
                    // pass.
                    for (int i = 0; i < num; i++) {
                        name = cursor.getString(0);
                        number = cursor.getString(1);
                        // Drops hyphens and spaces, so "138-1234 5678" becomes "13812345678".
                        number = number.replaceAll("[- ]", "");

                        // 同名联系人复用已计算的拼音和号码
                        if (userMap && pinYinMap.containsKey(name)) {
                            long tTime = System.currentTimeMillis();
                            HashMap<String, String> tPinyinMap = pinYinMap
                                    .get(name);
                            pinYins = tPinyinMap.get("pinyin");
                            nameNum = tPinyinMap.get("tNumber");
                            cost2 += (System.currentTimeMillis() - tTime);
                        } else {
                            long tTime = System.currentTimeMillis();
                            // pinYins joins the list's elements in order, and nameNum holds one
                            // digit per character of that joined text. For the list
                            // ["zhang","san"], pinYins is "zhangsan" and nameNum is "94264726".
                            ArrayList<String> strList = Utils
                                    .chinese2PinyinList(name);
                            int tNum = strList.size();
                            char[] tTempDs = new char[tNum];
                            StringBuilder tSb1 = new StringBuilder();
                            StringBuilder tSb2 = new StringBuilder();
                            for (int j = 0; j < tNum; j++) {
                                tSb1.append(strList.get(j));
                                tTempDs[j] = getOneNumFromAlpha(strList.get(j)
                                        .charAt(0));
                            }
                            pinYins = tSb1.toString();
                            for (int n = 0; n < pinYins.length(); n++) {
                                tSb2.append(getOneNumFromAlpha(pinYins.charAt(n)));
                            }
                            nameNum = tSb2.toString();

                            // The cache key is the exact name string, so names that differ only in
                            // spacing or case are converted separately.
                            if (userMap) {
                                HashMap<String, String> tPinyinMap = new HashMap<String, String>();
                                tPinyinMap.put("pinyin", pinYins);
                                tPinyinMap.put("tNumber", nameNum);
                                pinYinMap.put(name, tPinyinMap);
                            }
                            cost3 += (System.currentTimeMillis() - tTime);
                        }

                        // Constructor order is name, pinyin, phone number, then name digits.
                        Person persson = new Person(name, pinYins, number,
                                nameNum);
                        contactsList.add(persson);
                        cursor.moveToNext();

                    }
                    cursor.close();
                    pinYinMap.clear();
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Log.e("ContactsThread", "cost2=" + cost2 + "  cost3=" + cost3
                        + " userMap=" + userMap);
                // The message is sent from the pool thread; the Handler delivers it on its own
                // looper's thread.
                if (contactsHandler != null) {
                    contactsHandler.obtainMessage();
                    contactsHandler.sendEmptyMessage(SEARCH_CONTACTS_FINISH);
                }
                long end = System.currentTimeMillis();
                Log.e("ContactsThread", " thread time cost = " + (end - start));
            }

        }
    }

    /**
     * Gives one digit per character of name, taken from the first letter of the pinyin of the
     * substring starting at that character. Null or empty input returns null.
     */
    private String getNameNum(String name)
            throws BadHanyuPinyinOutputFormatCombination {
        if (name == null || name.length() == 0) {
            return null;
        } else {
            int len = name.length();
            char[] nums = new char[len];
            String t;
            for (int i = 0; i < len; i++) {
                t = name.substring(i);
                nums[i] = getOneNumFromAlpha(Utils.getPinyin(t).toLowerCase()
                        .charAt(0));
            }
            return new String(nums);
        }
    }

    /**
     * Joins the elements in list order; an empty list gives "".
     */
    public String getPinYinsByList(ArrayList<String> pinyinList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinyinList.size(); i++) {
            sb.append(pinyinList.get(i));
        }
        return sb.toString();
    }

    /**
     * Gives one digit per element, taken from its first character: ["zhang","san"] gives "97". An
     * empty element makes charAt throw.
     */
    public String getNameNumByList(ArrayList<String> pinyinList) {
        int len = pinyinList.size();
        char[] nums = new char[len];
        for (int i = 0; i < len; i++) {
            nums[i] = getOneNumFromAlpha(pinyinList.get(i).charAt(0));
        }
        return new String(nums);
    }

    /**
     * Uses the phone keypad layout, with p to s on 7 and w to z on 9, for both cases: 'K' gives
     * '5'. Any other character, including digits and Chinese characters, gives '0'.
     */
    public char getOneNumFromAlpha(char firstAlpha) {
        char num = 0;
        switch (firstAlpha) {
        case 'A':
        case 'a':
        case 'B':
        case 'b':
        case 'C':
        case 'c':
            num = '2';
            break;
        case 'D':
        case 'd':
        case 'E':
        case 'e':
        case 'F':
        case 'f':
            num = '3';
            break;
        case 'G':
        case 'g':
        case 'H':
        case 'h':
        case 'I':
        case 'i':
            num = '4';
            break;
        case 'J':
        case 'j':
        case 'K':
        case 'k':
        case 'L':
        case 'l':
            num = '5';
            break;
        case 'M':
        case 'm':
        case 'N':
        case 'n':
        case 'O':
        case 'o':
            num = '6';
            break;
        case 'P':
        case 'p':
        case 'Q':
        case 'q':
        case 'R':
        case 'r':
        case 'S':
        case 's':
            num = '7';
            break;
        case 'T':
        case 't':
        case 'U':
        case 'u':
        case 'V':
        case 'v':
            num = '8';
            break;
        case 'W':
        case 'w':
        case 'X':
        case 'x':
        case 'Y':
        case 'y':
        case 'Z':
        case 'z':
            num = '9';
            break;
        default:
            num = '0';
            break;
        }
        return num;
    }

}
