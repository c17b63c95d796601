/*
 * Settings screen that loads saved preferences into its switches and checkboxes, writes each
 * change straight back to preferences, and opens other screens for password, call mode, timed
 * calls, caller setup and about. Clicks reach the public methods through the click names in the
 * view-binding annotations. Each confirmation is a MyDialog whose button choice arrives as a
 * message in a small Handler subclass, where what 1 goes ahead and 0 backs out. Importing the
 * system call log runs on an AsyncTask that passes its result to updataHandler, and removing the
 * import deletes CallRecord rows whose type column is 1.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.CheckVersionTask;
import com.bradano.anycall.timecall.TimedCallActivity;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.ui.SwitchButton;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * @description: 系统设置
 */
public class SystemSetActivity extends BaseFinalActivity {

    /**
     * The click attribute names the public method that receives this view's clicks, so renaming
     * such a method means changing the string here as well; the same holds for every annotated
     * field with a click attribute below.
     */
    @ViewInject(click = "cancel", id = R.id.systemset_back_bt)
    Button cancel;

    @ViewInject(click = "changePwd", id = R.id.modifypassword)
    RelativeLayout changePwd;// 修改密码

    @ViewInject(click = "callMode", id = R.id.rl_call_mode)
    RelativeLayout rl_call_mode;// 呼叫方式设置

    @ViewInject(click = "timedCall", id = R.id.rl_timed_call)
    RelativeLayout rl_timed_call;// 定时拨打

    @ViewInject(click = "share2market", id = R.id.rl_share_market)
    RelativeLayout share2Market;// 应用市场好评

    @ViewInject(id = R.id.set_divider2)
    View set_divider2;

    @ViewInject(id = R.id.set_divider3)
    View set_divider3;

    @ViewInject(click = "callerSettings", id = R.id.CallerSettings)
    RelativeLayout CallerSettings;// 主叫设置

    @ViewInject(click = "getOut", id = R.id.logout_btn)
    Button changeUser;// 切换用户
    /**
     * Set only in getOut, from the saved account, just before it is passed to the login screen.
     */
    private String phoneNum;// 登录页面要显示的号码

    @ViewInject(click = "update", id = R.id.rl_set_updata)
    RelativeLayout checkUpdate;// 软件更新

    @ViewInject(click = "about", id = R.id.rl_set_abuot)
    RelativeLayout rl_set_abuot;// 关于

    @ViewInject(id = R.id.tv_version_num)
    TextView version_num;

    @ViewInject(id = R.id.rl_call_set)
    RelativeLayout rl_call_set;

    @ViewInject(id = R.id.rl_auto_call)
    RelativeLayout rl_auto_call;

    @ViewInject(click = "callPopup", id = R.id.cb_call_popup)
    CheckBox cb_callPopup;// 拨号弹出号码框

    @ViewInject(click = "showNotel", id = R.id.cb_show_contact_notel)
    CheckBox cb_show_contact_notel;// 显示手机联系人

    @ViewInject(click = "readSysRecode", id = R.id.cb_read_sys_callrecord)
    CheckBox cb_read_sys_callrecord;// 读取系统通话记录
    /**
     * Hidden, together with rl_call_set and set_divider3, when the screen is started with
     * iscallset "1".
     */
    @ViewInject(id = R.id.rl_read_sys_recode)
    RelativeLayout  rl_read_sys_recode;// 读取系统通话记录
    /**
     * These three flags are read only in onCreate to set the starting checkbox states; the click
     * methods read the checkboxes themselves, not these fields.
     */
    private boolean isCallPop;// 是否弹出上次通话号码
    private boolean isShowNotel;// 显示手机联系人
    private boolean isReadSysRecode;// 读取手机系统通话记录
    private AnycallApplication mApplication;
    private FinalDb mFinalDb;
    /**
     * Account that imported call-log rows are saved under; read from "userinfo" with a default of
     * "0" and trimmed.
     */
    private String mAccount;
    private SharedPreferences shared;
    private Dialog dialog;
    /**
     * Loading dialog shared by delHandler and readHandler; the import task dismisses it on each of
     * its exit paths.
     */
    private Dialog dialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemset);
        // Same "userinfo" file that mAccount, the two switches and getOut use; the switches and
        // getOut go through this handle.
        shared = getSharedPreferences("userinfo", MODE_PRIVATE);
        // 是否自动弹出上次通话号码
        isCallPop = (Boolean) Util_sharedPreferences.getParam(this, "isCallPop", true);

        // 是否读取系统通话记录
        isReadSysRecode = (Boolean) Util_sharedPreferences.getParam(this, "isReadSysRecode", false);
        cb_read_sys_callrecord.setChecked(isReadSysRecode);

        // 是否显示手机联系人
        isShowNotel = (Boolean) Util_sharedPreferences.getParam(this, "showContactNotel", true);
        cb_show_contact_notel.setChecked(isShowNotel);
        cb_callPopup.setChecked(isCallPop);
        mApplication = (AnycallApplication) getApplication();
        mFinalDb = mApplication.getFinalDb();
        mAccount = getSharedPreferences("userinfo", MODE_PRIVATE).getString("account", "0").trim();
        // 获取version的值赋值
        String vision = AnycallApplication.getVersionName();
        version_num.setText(vision);

        // These two switches are looked up by id rather than bound by annotation; their state is
        // set before their listeners are attached, so the starting setChecked calls neither write
        // preferences nor show a toast.
        SwitchButton switchView = (SwitchButton) findViewById(R.id.auto_myslipswitch);
        SwitchButton roam = (SwitchButton) findViewById(R.id.roam);
        // 开关状态保存

        if (shared.getBoolean("autoanswer", false)) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }

        if (shared.getBoolean("roam", false)) {
            roam.setChecked(true);
        } else {
            roam.setChecked(false);
        }
        String openAttr = shared.getString("openAttr", "");
        // The call mode row and its divider show only when openAttr is exactly "1"; a missing
        // value reads as an empty string and hides them.
        if ("1".equals(openAttr)) {
            rl_call_mode.setVisibility(View.VISIBLE);
            set_divider2.setVisibility(View.VISIBLE);
        } else {
            rl_call_mode.setVisibility(View.GONE);
            set_divider2.setVisibility(View.GONE);
        }

        // 漫游开关
        roam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // commit writes synchronously, so the new value is stored before the toast
                    // shows; the auto-answer switch below does the same and also logs an analytics
                    // event with the new state.
                    shared.edit().putBoolean("roam", true).commit();
                    UiTools.myToastString(SystemSetActivity.this, "开");
                } else {
                    shared.edit().putBoolean("roam", false).commit();
                    UiTools.myToastString(SystemSetActivity.this, "关");
                }
            }
        });
        // 自动接听开关
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shared.edit().putBoolean("autoanswer", true).commit();
                    UiTools.myToastString(SystemSetActivity.this, "开");
                    HashMap<String, String> autoanswer = new HashMap<String, String>();
                    autoanswer.put("isAutoanswer", "true");
                    MobclickAgent.onEvent(SystemSetActivity.this, "autoanswer", autoanswer);
                } else {
                    UiTools.myToastString(SystemSetActivity.this, "关");
                    shared.edit().putBoolean("autoanswer", false).commit();
                    HashMap<String, String> autoanswer = new HashMap<String, String>();
                    autoanswer.put("isAutoanswer", "false");
                    MobclickAgent.onEvent(SystemSetActivity.this, "autoanswer", autoanswer);
                }
            }
        });
        // With iscallset "1" the call settings and system-log rows are hidden and the back button
        // is relabelled, though the back button still only calls finish.
        String iscallset = getIntent().getStringExtra("iscallset");
        if ("1".equals(iscallset)) {
            rl_call_set.setVisibility(View.GONE);
            rl_read_sys_recode.setVisibility(View.GONE);
            set_divider3.setVisibility(View.GONE);
            cancel.setText("历史通话");
        }
        
        // Receives the import result sent by the readHandler task's onPostExecute: what 0 means
        // nothing was saved (empty log, a failed query or an exception) and what 1 means the loop
        // finished. On 0 the box is unchecked and a dialog offers to open app settings through
        // setHandler. This field is null until this assignment runs.
        updataHandler = new Handler(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    try {
                        if (msg.what == 0) {
                            cb_read_sys_callrecord.setChecked(false);
                            MyDialog dialog = new MyDialog(SystemSetActivity.this, R.style.MyDialog,
                                    "未成功获取通话记录，可能未设置权限，是否去设置？", true, false);
                            ArrayList<String> nameList = new ArrayList<String>();
                            nameList.add("取消");
                            nameList.add("确定");
                            dialog.setButtonText(nameList);
                            dialog.show();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.listen(new setHandler(dialog));
                        } else if (msg.what == 1) {
                            cb_read_sys_callrecord.setChecked(true);
                            // The stored flag becomes true only here, once an import reports
                            // success, not when the user confirms the dialog.
                            Util_sharedPreferences.setParam(SystemSetActivity.this, "isReadSysRecode", true);
                            UiTools.myToastString(SystemSetActivity.this, "读取完成");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, which this
                // anonymous Handler leaves as the default.
                return false;
            }
        });
    }

    /**
     * 控制是否弹出上次号码的操作
     * 
     * @param v
     */
    public void callPopup(View v) {

        // A CheckBox toggles itself before the click is delivered, so isChecked already gives the
        // new value; that value is stored, shown in a toast and logged as an analytics event.
        if (cb_callPopup.isChecked()) {
            Util_sharedPreferences.setParam(this, "isCallPop", true);
            UiTools.myToastString(this, "开");
            HashMap<String, String> callpop = new HashMap<String, String>();
            callpop.put("isCallPop", "true");
            MobclickAgent.onEvent(this, "openCallpop", callpop);
        } else {
            Util_sharedPreferences.setParam(this, "isCallPop", false);
            UiTools.myToastString(this, "关");
            HashMap<String, String> callpop = new HashMap<String, String>();
            callpop.put("isCallPop", "false");
            MobclickAgent.onEvent(this, "openCallpop", callpop);
        }
    }

    /**
     * 控制是否显示手机联系人的操作
     * 
     * @param v
     */
    public void showNotel(View v) {

        // Same pattern as callPopup: the new checked state is saved under showContactNotel, with
        // no analytics event.
        if (cb_show_contact_notel.isChecked()) {
            Util_sharedPreferences.setParam(this, "showContactNotel", true);
            UiTools.myToastString(this, "开");
        } else {
            Util_sharedPreferences.setParam(this, "showContactNotel", false);
            UiTools.myToastString(this, "关");
        }
    }

    /**
     * 控制是否读取系统通话记录的操作
     * 
     * @param v
     */
    public void readSysRecode(View v) {
        // The box has already flipped by the time this runs. A newly checked box asks to import,
        // an unchecked one asks to remove, and the cancel branch in each handler puts the box back
        // as it was.
        if (cb_read_sys_callrecord.isChecked()) {
            MyDialog dialog = new MyDialog(this, R.style.MyDialog, "读取系统通话记录？", true, false);
            ArrayList<String> nameList = new ArrayList<String>();
            nameList.add("取消");
            nameList.add("确定");
            dialog.setButtonText(nameList);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The dialog reports the pressed button to readHandler as a message.
            dialog.listen(new readHandler(dialog));
        } else {
            MyDialog dialog = new MyDialog(this, R.style.MyDialog, "去除系统通话记录？", true, false);
            ArrayList<String> nameList = new ArrayList<String>();
            nameList.add("取消");
            nameList.add("确定");
            dialog.setButtonText(nameList);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.listen(new delHandler(dialog));
        }
    }

    /**
     * @description: 修改密码
     */
    public void changePwd(View v) {
        Intent intent = new Intent(SystemSetActivity.this, PasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 呼叫方式设置
     * 
     * @param v
     */
    public void callMode(View v) {
        Intent intent = new Intent(SystemSetActivity.this, CallModeSetActivity.class);
        startActivity(intent);
    }

    /**
     * 定时拨打
     * 
     * @param v
     */
    public void timedCall(View v) {
        Intent intent = new Intent(SystemSetActivity.this, TimedCallActivity.class);
        startActivity(intent);
    }

    /**
     * @description: 主叫设置
     */
    public void callerSettings(View v) {
        Intent intent = new Intent(SystemSetActivity.this, SetHostActivity.class);
        startActivity(intent);
    }

    /**
     * @description: 取消
     */

    public void cancel(View v) {
        finish();
    }

    /**
     * 软件更新检查版本
     * 
     * @param v
     */
    public void update(View v) {
        // CheckVersionTask reports its outcome to checkHandler as the codes handled there.
        new CheckVersionTask(SystemSetActivity.this, checkHandler).execute("0");
    }


    /**
     * 版本信息
     * 
     * @param v
     */
    public void about(View v) {
        Intent intent = new Intent(SystemSetActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 切换用户
     * 
     * @param v
     */
    public void getOut(View v) {

        // Clears the login flag and the password but keeps the account, which is read back next so
        // the login screen can show it.
        shared.edit().putBoolean("haveLogin", false).putString("password", "").commit();
        Intent intent = new Intent(SystemSetActivity.this, LoginActivity.class);
        phoneNum = shared.getString("account", "");
        intent.putExtra("phoneNum", phoneNum);
        // The login screen is started in a new task, and this screen finishes right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
        finish();
    }

    /**
     * 检查更新数据RequestCallBack
     */
    private Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast for every code but used only for -1, -2 and 100. For -1 and -2 the
            // server message is shown, -3 shows the no-connection text, 1 shows a dialog saying
            // the app is current, and 100 hands the version array to HandleResult.handleVersion.
            ResponseParser res = (ResponseParser) msg.obj;
            switch (msg.what) {
                case -1:
                case -2:
                    try {
                        // If res is null, getMsg throws and the empty catch skips the toast.
                        UiTools.myToast(SystemSetActivity.this, res.getMsg(), 0);
                    } catch (Exception exception) {
                    }
                    break;
                case -3:
                    UiTools.myToast(SystemSetActivity.this, R.string.no_connect, 0);
                    break;
                case 1:
                    // 显示更新框
                    MobclickAgent.onEvent(SystemSetActivity.this, "setCheckVersion");
                    MyDialog dialog = new MyDialog(SystemSetActivity.this, R.style.MyDialog,
                            "软件更新",
                            "您的软件目前已经是最新版本，无需更新", false);
                    dialog.show();
                    break;
                case 100://返回下载版本更新连接
                    JSONArray requ = res.getDataJsonArray();
                    HandleResult.handleVersion(requ, SystemSetActivity.this, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the choice in the "remove system call log" dialog.
     */
    class delHandler extends Handler {
        private Dialog dialog;

        public delHandler(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    dialog.dismiss();
                    dialog2 = Utils.createLoadingDialog(SystemSetActivity.this, "去除中...");
                    dialog2.show();
                    if (mFinalDb != null) {
                        cb_read_sys_callrecord.setChecked(false);
                        // Deletes every stored CallRecord whose type column is 1; the import
                        // passes 1 to Tools.saveCalltoRecord next to each call's own type.
                        mFinalDb.deleteByWhere(CallRecord.class, "type=1");
                    }
                    dialog2.dismiss();
                    // The flag is cleared and the toast shown even when mFinalDb is null and
                    // nothing was deleted.
                    Util_sharedPreferences.setParam(SystemSetActivity.this, "isReadSysRecode", false);
                    UiTools.myToastString(SystemSetActivity.this, "已去除");
                    HashMap<String, String> autoanswer = new HashMap<String, String>();
                    autoanswer.put("isReadSysRecord", "false");
                    MobclickAgent.onEvent(SystemSetActivity.this, "readSysRecord", autoanswer);
                } else if (msg.what == 0) {
                    // Cancel: the click had unchecked the box, so it is checked again to match the
                    // kept records.
                    cb_read_sys_callrecord.setChecked(true);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the choice in the "read system call log" dialog; on confirm it imports the log in
     * the background.
     */
    class readHandler extends Handler {
        private Dialog dialog;

        public readHandler(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dialog.dismiss();
                dialog2 = Utils.createLoadingDialog(SystemSetActivity.this, "读取中...", false);
                dialog2.show();
                new AsyncTask<Void, Integer, Integer>() {
                    protected Integer doInBackground(Void... params) {
                        boolean isMax = true;
                        Uri uri = CallLog.Calls.CONTENT_URI;
                        String[] projection = { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                                CallLog.Calls._ID };

                        // Newest calls come first because of the "date desc" order, so the cap
                        // below keeps the most recent ones.
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, "date desc");
                        try {
                            if (cursor.getCount() == 0) {
                                dialog2.dismiss();
                                return 0;
                            }
                            if (cursor != null && cursor.getCount() > 0) {
                                int counts = cursor.getCount();
                                // 最多读取1800条
                                if (counts > 1800) {
                                    counts = 1800;
                                }

                                cursor.moveToFirst();
                                for (int i = 0; i < counts; i++) {
                                    cursor.moveToPosition(i);

                                    // 获取最大的ID
                                    int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                                    // isMax is true only on the first pass, so maxRecordId becomes
                                    // the _ID of the newest-dated row, and it is stored even if
                                    // that row is then skipped as a resource number.
                                    if (isMax) {
                                        isMax = false;
                                        Util_sharedPreferences.setParam(SystemSetActivity.this, "maxRecordId", id);
                                    }

                                    String cachedTel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                    String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                                    int cachedType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                                    String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                                    // Numbers that ListenService.resNumber finds through indexOf
                                    // are not saved, but they still count toward the 1800 passes.
                                    if(ListenService.resNumber.indexOf(cachedTel)!=-1){
                                        SLog.i("SystemSetActivity.readHandler--->", "资源号码不添加"); 
                                        continue;
                                    }
                                    // Each kept row is saved under mAccount with the call's type
                                    // and date read from the log.
                                    Tools.saveCalltoRecord(SystemSetActivity.this, mFinalDb, cachedTel, cachedName, cachedType, 1, mAccount, date);
                                }
                                dialog2.dismiss();
                                HashMap<String, String> autoanswer = new HashMap<String, String>();
                                autoanswer.put("isReadSysRecord", "true");
                                MobclickAgent.onEvent(SystemSetActivity.this, "readSysRecord", autoanswer);
                                // Returns 1 even when every row was skipped, so updataHandler
                                // still reports the import as complete.
                                return 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Reached only after an exception, which updataHandler treats like an
                        // empty log.
                        return 0;
                    }

                    // Runs on the UI thread and forwards the result as msg.what, so the checkbox
                    // and preference are updated by updataHandler.
                    protected void onPostExecute(Integer result) {
                        dialog2.dismiss();
                        Message msg = updataHandler.obtainMessage();
                        msg.what = result.intValue();
                        updataHandler.sendMessage(msg);
                    }
                }.execute();

            } else if (msg.what == 0) {
                // Cancel: the click had checked the box, so it is unchecked again.
                cb_read_sys_callrecord.setChecked(false);
                dialog.dismiss();
            }
        }
    }

    /**
     * Handles the dialog shown when an import fails; confirm opens the system application settings
     * list and cancel only closes the dialog.
     */
    class setHandler extends Handler {
        private Dialog dialog;

        public setHandler(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(intent);
                } else if (msg.what == 0) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Assigned in onCreate; the import task relies on it being set before onPostExecute runs.
     */
    private Handler updataHandler = null;

    public void share2market(View v) {
        // Shows the review-reward dialog with cancel and confirm buttons; it cannot be dismissed
        // by back or an outside touch, and the choice goes to shareDialogHandler.
        MyDialog dialog = new MyDialog(this, R.style.MyDialog, "评分有礼", "在应用市场给[全能通]好评,即可获得30分钟通话时长\n在编辑评论和评论后分别截图，附上评论的市场名称和您的全能通账号,并发送到微信 demo-service，通过审核即可获赠", "share2market", true);
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("取消");
        nameList.add("确定");
        dialog.setButtonText(nameList);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.listen(new shareDialogHandler(dialog));
    }

    /**
     * Confirm logs an analytics event and opens the app market through Utils.toMarket; cancel only
     * closes the dialog.
     */
    class shareDialogHandler extends Handler {
        private Dialog dialog;

        public shareDialogHandler(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    dialog.dismiss();
                    MobclickAgent.onEvent(SystemSetActivity.this, "share2market");
                    Utils.toMarket(SystemSetActivity.this);
                } else if (msg.what == 0) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }
}
