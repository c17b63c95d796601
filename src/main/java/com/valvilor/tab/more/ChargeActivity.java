/*
 * Lets the user recharge an account with a card number and card password, and links to where cards
 * can be bought. onCreate prefills the number with the saved account and attaches mWatcher, which
 * inserts a space after every four password characters while typing. charge shows a progress
 * dialog and starts ChargeTask with the number, the password without spaces, and mHandler.
 * mHandler dismisses that dialog and reports the outcome from the message's what code and
 * CardChargeData.resstr.
 */
package com.valvilor.tab.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.R;
import com.valvilor.Tools;
import com.valvilor.net.CardChargeData;
import com.valvilor.task.ChargeTask;
import com.valvilor.ui.MyDialog;
import com.log.SLog;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("HandlerLeak")
public class ChargeActivity extends FinalActivity{
    public static final String TAG = "<a href=\"http://s.taobao.com/search?spm=a230r.1.4.1.U8fG5g&q=365%C8%AB%C4%DC%CD%A8%B3%E4%D6%B5&rsclick=1\"><u>365全能通充值</u></a>";
    
    @ViewInject(id = R.id.chargeNum)
    EditText chargeNumber;
    @ViewInject(id = R.id.chargePwd)
    EditText chargePwd;
    
    /**
     * The click attribute names the method taking a View that handles taps on this view; charge
     * and cancle below are wired the same way.
     */
    @ViewInject(id=R.id.charge_link,click = "linkTo")
    TextView chargeLink;
    @ViewInject(id = R.id.charge, click = "charge")
    Button chargeBtn;    
    @ViewInject(id = R.id.cancle, click = "cancle")
    Button cancle;
    
    
    private SharedPreferences shared;
    private String mAccount;
    private ProgressDialog progressDialog;

    PackageManager packageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_charge);
        shared = getSharedPreferences("userinfo", 0);
        mAccount = shared.getString("account", "");
        chargeNumber.setText(mAccount);
        // Puts the cursor after the prefilled account; this is skipped when no account is saved.
        if (mAccount.length() > 0) {
            chargeNumber.setSelection(mAccount.length());
        }
        
        packageManager = getPackageManager();
        
        chargePwd.addTextChangedListener(mWatcher);
    }
    
    /**
     * 
     * @return 以键值对的形式返回软件以及包名
     */
    private HashMap<String,String> installPackagesInfo(){
        // Maps each installed app's visible label to its package name; when apps share a label,
        // only the last package put is kept.
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        HashMap<String, String> resultMap = new HashMap<String, String>(); 
        String packageName;
        String packageLabel;
        for(ApplicationInfo info:applicationInfos){
            packageName = info.packageName;
            packageLabel = packageManager.getApplicationLabel(info).toString();
            resultMap.put(packageLabel, packageName);
        }
        return resultMap;
    }
    
    public void cancle(View v) {
        finish();
    }

    public void linkTo(View v) {
        // Checks the map's values, so the lookup is by package name. When that app is installed,
        // its search screen opens with preset text; otherwise the search opens as a web page
        // through ACTION_VIEW.
        if(installPackagesInfo().containsValue("com.taobao.taobao")){
            System.out.println("have");
            Intent intent = new Intent();
            intent.setClassName("com.taobao.taobao","com.taobao.tao.SearchListActivity");
            intent.putExtra("search", "365全能通");
            startActivity(intent);
        }else{
            String uirStr = "http://s.m.taobao.com/search.htm?q=365%E5%85%A8%E8%83%BD%E9%80%9A%E5%85%85%E5%80%BC&topSearch=1&from=1&abtest=4&sst=1&sid=6c3cf75d0860af52";
            Uri uri = Uri.parse(uirStr);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
        
    }
    
    public void charge(View v) {
        // Kept in a field so mHandler can dismiss it, which assumes this has run before any
        // message arrives.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.request_charge), true);
        // Strips the spaces mWatcher inserts, so "1234 5678 " is sent as "12345678".
        new ChargeTask(this, chargeNumber.getText().toString(), chargePwd.getText()
                .toString().trim().replaceAll(" ", ""),mHandler).execute();
    }
    
    public void focus(View v){
        EditText edit = (EditText)v;
        edit.setSelection(edit.getText().toString().length());
    }
    
    
    
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before the switch so the progress dialog closes whatever the code.
            progressDialog.dismiss();
            switch (msg.what) {
            // For code 0, cancelling the result dialog also closes this screen; other codes leave
            // the screen open.
            case 0:
                MyDialog mydialog = new MyDialog(ChargeActivity.this, R.style.MyDialog,
                        "充值", CardChargeData.resstr, false);
                mydialog.show();
                mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                });
                break;
            case 111:
                Tools.myToast(ChargeActivity.this, getString(R.string.net_exception),
                        R.drawable.toast_error);
                break;
            default:
                MyDialog mydialogDefault = new MyDialog(ChargeActivity.this, R.style.MyDialog,
                        "提示", CardChargeData.resstr, false);
                mydialogDefault.show();
                break;
            }
        }
    };
    
    /***
     * 充值卡密码每输入4位自动补一个空格
     */
    TextWatcher mWatcher = new TextWatcher()
    {
        // Holds the text before each edit, which afterTextChanged compares with the new text to
        // detect a single added character.
        private String afterStr;
        private String beforeStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeStr = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            afterStr = s.toString();
            String input = s.toString();
            SLog.out("beforeStr = " + beforeStr + "/ afterStr = " + afterStr);

            // Deletions and pastes of more than one character fall through unchanged.
            if (afterStr.length() - beforeStr.length() == 1)
            {
                // 19 is 16 characters plus 3 spaces: typing the 16th character after "1234 5678
                // 9012 345" gives length 19, so no space follows the last group.
                if (input.length() < 19)
                {
                        String inputWithoutSpace = input.replaceAll(" ", "");//去除输入框里的所有空格
                        if (!TextUtils.isEmpty(inputWithoutSpace))
                        {
                            int length = inputWithoutSpace.length();//有效字符总数
                            // Counts ignore spaces: "1234" gives 4 and gets a space, while "1234
                            // 5" gives 5 and is left alone.
                            if (length % 4 == 0)
                            {
                                // setText below re-enters this method with "1234 ", which is one
                                // character longer than "1234"; the trailing space stops a second
                                // insertion here.
                                if (input.lastIndexOf(" ") == input.length()-1) //输入的为空格
                                {
                                    SLog.out("最后一位是空格，不必添加");
                                }
                                else//输入的不是空格
                                {
                                    SLog.out("加上一个空格");
                                    input = input + " ";
                                    chargePwd.setText(input);
                                    // Moves the cursor after the new space so typing continues in
                                    // the next group.
                                    chargePwd.setSelection(input.length());
                                }
                            }
                        }
                        
                }
            }

        }
    };
    

}
