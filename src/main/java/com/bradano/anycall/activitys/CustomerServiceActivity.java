/*
 * Customer service screen: three buttons open QuestionActivity with different append_id values,
 * and the call button dials a fixed number through CallUtil.callAgain. The call result comes back
 * as a Message whose obj is a ResponseParser, which mHandler switches on by state. On success, the
 * call is saved to the FinalDb under the account read from the "userinfo" preferences. onCreate
 * must run first, because it fills shared, db and mAccount, which the call path reads.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 客服
 * 
 */
public class CustomerServiceActivity extends BaseFinalActivity implements
		OnClickListener {
	/**
	 * customer_mes and customer_call have no click attribute; onCreate attaches them to this
	 * activity's onClick instead.
	 */
	@ViewInject(id = R.id.customer_mes)
	ImageButton customer_mes;
	@ViewInject(id = R.id.customer_call)
	Button customer_call;
	@ViewInject(id = R.id.btn_q_1, click = "btn_q_1")
	Button btn_q_1;
	@ViewInject(id = R.id.btn_q_2, click = "btn_q_2")
	Button btn_q_2;
	@ViewInject(id = R.id.customer_faq, click = "toFaq")
	Button customer_faq;
	@ViewInject(id = R.id.tv_home_url)
	TextView tv_home_url;

	private SharedPreferences shared;
	/**
	 * A new loading dialog is built for each call attempt and passed to CallUtil.callAgain
	 * together with mHandler.
	 */
	private Dialog dialog2;
	private FinalDb db;
	private String calledNumber; // 呼叫的号码
	private String mAccount;
	private String calleeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		db = ((AnycallApplication) getApplication()).getFinalDb();
		customer_call.setOnClickListener(this);
		customer_mes.setOnClickListener(this);
		// This is read once, so it stays an empty string if no account is stored when the screen
		// opens, and that value is what gets written with the call record.
		mAccount = shared.getString("account", "");

	}

	public void cancle(View v) {
		this.finish();
	}

	public void btn_q_1(View v) {
		Intent intent = new Intent(this, QuestionActivity.class);
		// QuestionActivity receives 0 here, 1 from btn_q_2 and -1 from toFaq, all with the same
		// title.
		intent.putExtra("append_id", 0);
		intent.putExtra("title", "全能通客服");
		startActivity(intent);
	}

	public void btn_q_2(View v) {
		Intent intent = new Intent(this, QuestionActivity.class);
		intent.putExtra("append_id", 1);
		intent.putExtra("title", "全能通客服");
		startActivity(intent);
	}

	public void goHome(View v) {
	}

	public void toFaq(View v) {
		Intent intent = new Intent(this, QuestionActivity.class);
		intent.putExtra("append_id", -1);
		intent.putExtra("title", "全能通客服");
		startActivity(intent);
	}

	protected void tryCall(String calledNum) {
		// The number is kept in a field because the handler's success branch needs it for the
		// record and the response does not carry it; a second call before the reply overwrites it.
		calledNumber = calledNum;
		dialog2 = Utils.createLoadingDialog(CustomerServiceActivity.this,
				"拨号中...");
		CallUtil.callAgain(this, calledNum, mHandler, CustomerServiceActivity.this,
				dialog2, 0);
	}

	/**
	 * 回调处理函数
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg != null) {
				ResponseParser res = (ResponseParser) msg.obj;
				// Any exception in the switch, including a null obj reaching getState, is caught
				// and dropped, so the user sees nothing.
				try {
					switch (res.getState()) {
					case -3:// 网络错误无法连接
						UiTools.myToast(CustomerServiceActivity.this,
								R.string.no_connect, Toast.LENGTH_SHORT);
						break;
					case 1:// 拨打电话成功
						MobclickAgent.onEvent(CustomerServiceActivity.this,
								"ContactIn");
						UiTools.myToastString(CustomerServiceActivity.this,
								"拨号成功，请等待服务器接通");
						Tools.saveCalltoRecord(CustomerServiceActivity.this, db,
								calledNumber, 2, 0, mAccount);// 保存到记录
						break;
					case -10:// token失效
						HandleResult.dialog(CustomerServiceActivity.this,
								getSharedPreferences("userinfo",
										Context.MODE_PRIVATE));
						break;
					// Both -2 and -1 show the server's own message text.
					case -2:
					case -1:
						UiTools.myToast(CustomerServiceActivity.this,
								res.getMsg(),Toast.LENGTH_SHORT);
						break;
					case 100:// 新版本可用
						JSONArray requ = res.getDataJsonArray();
						HandleResult.handleVersion(requ,
								CustomerServiceActivity.this, false);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Ids other than customer_call do nothing; customer_mes returns at once.
		switch (v.getId()) {
		case R.id.customer_call:
			tryCall("02355501234");
			return;
		case R.id.customer_mes:
			return;
		}
	}
}
