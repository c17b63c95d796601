package com.bradano.anycall.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetAlipayOrderTask;
import com.bradano.anycall.task.GetUnionpayOrderTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 选择充值方式和充值号码
 * 
 * 充值卡充值到 ChargeMoneyCardActivity；支付宝、银联向服务器下单。
 */
public class ChargeMoneyModeActivity extends BaseFinalActivity {

	/** 到 ChargeContactActivity 选号码的请求码 */
	private static final int REQUEST_CONTACT = 1;
	/** 银联下单的终端类型，同请求公共参数 platType */
	private static final String TERMINAL_TYPE = "100";

	@ViewInject(id = R.id.charge_back_bt, click = "cancel")
	Button back;
	@ViewInject(id = R.id.tv_select_money)
	TextView tv_select_money;
	@ViewInject(id = R.id.tv_earmbill_money)
	TextView tv_earmbill_money;
	@ViewInject(id = R.id.et_charge_number)
	EditText et_charge_number;
	@ViewInject(id = R.id.ib_charge_contact, click = "selectContact")
	Button ib_charge_contact;
	@ViewInject(id = R.id.ib_charge_mode_alipay, click = "alipay")
	Button ib_charge_mode_alipay;
	@ViewInject(id = R.id.ib_charge_mode_unionpay, click = "unionpay")
	Button ib_charge_mode_unionpay;
	@ViewInject(id = R.id.ib_charge_mode_cmcc, click = "cmcc")
	Button ib_charge_mode_cmcc;
	@ViewInject(id = R.id.ib_charge_mode_ctcc, click = "ctcc")
	Button ib_charge_mode_ctcc;
	@ViewInject(id = R.id.ib_charge_mode_unicom, click = "unicom")
	Button ib_charge_mode_unicom;
	@ViewInject(id = R.id.ib_charge_mode_anycallpay, click = "anycallpay")
	Button ib_charge_mode_anycallpay;

	private SharedPreferences shared;
	private String mMoney;
	private String earmbillMoney;
	private String Color;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_mode);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		Intent from = getIntent();
		mMoney = from.getStringExtra("money");
		earmbillMoney = from.getStringExtra("earmbillmoney");
		Color = from.getStringExtra("Color");
		tv_select_money.setText(mMoney + "元");
		tv_earmbill_money.setText(earmbillMoney);
		// 默认给自己的账号充值
		et_charge_number.setText(shared.getString("account", ""));
	}

	public void selectContact(View v) {
		Intent intent = new Intent(this, ChargeContactActivity.class);
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChargeContactActivity 和 MyContactDialog 以 RESULT_OK 带回 "number"
		if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
			et_charge_number.setText(data.getStringExtra("number"));
		}
	}

	public void cmcc(View v) {
		toCardCharge("cmcc");
	}

	public void ctcc(View v) {
		toCardCharge("ctcc");
	}

	public void unicom(View v) {
		toCardCharge("unicom");
	}

	public void anycallpay(View v) {
		toCardCharge("othercharge");
	}

	/**
	 * 充值卡充值，way 为 ChargeMoneyCardActivity 认识的卡类
	 */
	private void toCardCharge(String way) {
		String mobile = getNumber();
		if (mobile == null) {
			return;
		}
		Intent intent = new Intent(this, ChargeMoneyCardActivity.class);
		intent.putExtra("way", way);
		intent.putExtra("mobile", mobile);
		intent.putExtra("money", mMoney);
		intent.putExtra("earmbillmoney", earmbillMoney);
		intent.putExtra("Color", Color);
		startActivity(intent);
	}

	public void alipay(View v) {
		String mobile = getNumber();
		if (mobile == null) {
			return;
		}
		showLoading();
		new GetAlipayOrderTask(this, mHandler, mobile, mMoney).execute();
	}

	public void unionpay(View v) {
		String mobile = getNumber();
		if (mobile == null) {
			return;
		}
		showLoading();
		new GetUnionpayOrderTask(this, mHandler, mobile, mMoney, TERMINAL_TYPE).execute();
	}

	/**
	 * 要充值的号码，没填时提示并返回 null
	 */
	private String getNumber() {
		String mobile = et_charge_number.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			UiTools.myToastString(this, "请输入要充值的号码");
			return null;
		}
		return mobile;
	}

	private void showLoading() {
		dialog = Utils.createLoadingDialog(this, getResources().getString(R.string.submit_order));
		dialog.show();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, ChargeMoneyModeActivity.this, false);
				break;
			case -3:
				UiTools.myToast(ChargeMoneyModeActivity.this, R.string.no_connect, 0);
				break;
			default:
				// 1、-1、-2、-10 都显示服务器的说明
				String message = null;
				if (res != null) {
					message = res.getMsg();
				}
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.networkerror);
				}
				UiTools.myToast(ChargeMoneyModeActivity.this, message, R.drawable.toast_net);
				break;
			}
		};
	};

	public void cancel(View v) {
		this.finish();
	}
}
