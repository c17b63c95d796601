package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetMonthAlipayOrderTask;
import com.bradano.anycall.task.GetMonthBalanceOrderTask;
import com.bradano.anycall.task.GetMonthlyUnionpayOrderTask;
import com.bradano.anycall.task.MonthlyInfoTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyChargeDialog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通包月畅聊
 * 
 * 套餐来自 Func/getFunc.do：每一项是一种次数(funcID、times)和月数(funcRules)及其价格(payMoney)。
 * 选好次数、月数和生效月份后用余额、支付宝或银联购买。
 */
public class MonthlyModeActivity extends BaseFinalActivity {

	/** 银联下单的终端类型，同请求公共参数 platType */
	private static final String TERMINAL_TYPE = "100";

	@ViewInject(id = R.id.charge_back_bt, click = "cancel")
	Button back;
	// 次数
	@ViewInject(id = R.id.myTimeType)
	RadioGroup myTimeType;
	// 月数
	@ViewInject(id = R.id.myMonthType)
	RadioGroup myMonthType;
	// 本月生效或下月生效
	@ViewInject(id = R.id.rg_monthly_box)
	RadioGroup rg_monthly_box;
	// 应付金额
	@ViewInject(id = R.id.tv_center_monde_to_cope)
	TextView tv_center_monde_to_cope;
	// 余额支付时输入的登录密码
	@ViewInject(id = R.id.et_balance_charge)
	EditText et_balance_charge;
	@ViewInject(id = R.id.bt_charge_ok, click = "balancePay")
	Button bt_charge_ok;
	@ViewInject(id = R.id.ib_charge_mode_alipay, click = "alipay")
	Button ib_charge_mode_alipay;
	@ViewInject(id = R.id.ib_charge_mode_unionpay, click = "unionpay")
	Button ib_charge_mode_unionpay;

	/** 服务器给的全部套餐 */
	private ArrayList<JSONObject> funcs = new ArrayList<JSONObject>();
	/** 选中的套餐 */
	private JSONObject mFunc;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_monthly_mode);
		// 返回键上显示来源界面的名字（ChargeSelectActivity、MonthlyDetailActivity 传入）
		String title = getIntent().getStringExtra("month_title");
		if (title != null) {
			back.setText(title);
		}
		myTimeType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) {
					int index = (Integer) group.findViewById(checkedId).getTag();
					showMonths(funcs.get(index).optString("funcID"));
				}
			}
		});
		myMonthType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) {
					int index = (Integer) group.findViewById(checkedId).getTag();
					mFunc = funcs.get(index);
					tv_center_monde_to_cope.setText(mFunc.optString("payMoney") + "元");
				}
			}
		});
		new MonthlyInfoTask(this, infoHandler).execute();
	}

	/**
	 * 每种次数一个选项，按钮的 tag 是它在 funcs 中第一项的下标
	 */
	private void showTimes() {
		myTimeType.removeAllViews();
		ArrayList<String> funcIDs = new ArrayList<String>();
		RadioButton first = null;
		for (int i = 0; i < funcs.size(); i++) {
			JSONObject func = funcs.get(i);
			String funcID = func.optString("funcID");
			if (!funcIDs.contains(funcID)) {
				funcIDs.add(funcID);
				RadioButton rb = new RadioButton(this);
				rb.setTag(i);
				rb.setText(func.optString("times") + "次/月");
				myTimeType.addView(rb);
				if (first == null) {
					first = rb;
				}
			}
		}
		if (first != null) {
			myTimeType.check(first.getId());
		}
	}

	/**
	 * 选中次数的各个月数，按钮的 tag 是它在 funcs 中的下标
	 */
	private void showMonths(String funcID) {
		mFunc = null;
		tv_center_monde_to_cope.setText("");
		myMonthType.clearCheck();
		myMonthType.removeAllViews();
		RadioButton first = null;
		for (int i = 0; i < funcs.size(); i++) {
			JSONObject func = funcs.get(i);
			if (funcID.equals(func.optString("funcID"))) {
				RadioButton rb = new RadioButton(this);
				rb.setTag(i);
				rb.setText(func.optString("funcRules") + "个月");
				myMonthType.addView(rb);
				if (first == null) {
					first = rb;
				}
			}
		}
		if (first != null) {
			myMonthType.check(first.getId());
		}
	}

	/**
	 * 生效月份：本月 "0"，下月 "1"
	 */
	private String getEffectTime() {
		if (rg_monthly_box.getCheckedRadioButtonId() == R.id.rb_next_month) {
			return "1";
		}
		return "0";
	}

	public void balancePay(View v) {
		if (!checkFunc()) {
			return;
		}
		String pwd = et_balance_charge.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			UiTools.myToastString(this, "请输入登录密码");
			return;
		}
		showLoading();
		// 密码由任务做两次MD5
		new GetMonthBalanceOrderTask(this, balanceHandler, mFunc.optString("funcID"),
				mFunc.optString("funcRules"), mFunc.optString("payMoney"), getEffectTime(), pwd).execute();
	}

	public void alipay(View v) {
		if (!checkFunc()) {
			return;
		}
		showLoading();
		new GetMonthAlipayOrderTask(this, orderHandler, mFunc.optString("funcID"),
				mFunc.optString("funcRules"), getEffectTime()).execute();
	}

	public void unionpay(View v) {
		if (!checkFunc()) {
			return;
		}
		showLoading();
		new GetMonthlyUnionpayOrderTask(this, orderHandler, mFunc.optString("funcID"),
				mFunc.optString("funcRules"), mFunc.optString("payMoney"), TERMINAL_TYPE,
				getEffectTime()).execute();
	}

	private boolean checkFunc() {
		if (mFunc == null) {
			UiTools.myToastString(this, "请选择包月套餐");
			return false;
		}
		return true;
	}

	private void showLoading() {
		dialog = Utils.createLoadingDialog(this, getResources().getString(R.string.submit_order));
		dialog.show();
	}

	/**
	 * 显示服务器的说明，没有时显示 defaultText
	 */
	private void showMsg(ResponseParser res, int defaultText) {
		String message = null;
		if (res != null) {
			message = res.getMsg();
		}
		if (TextUtils.isEmpty(message)) {
			message = getString(defaultText);
		}
		UiTools.myToast(this, message, R.drawable.toast_net);
	}

	private Handler infoHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray data = res.getDataJsonArray();
					funcs.clear();
					for (int i = 0; i < data.length(); i++) {
						funcs.add(data.getJSONObject(i));
					}
					showTimes();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, MonthlyModeActivity.this, false);
				break;
			case -3:
				UiTools.myToast(MonthlyModeActivity.this, R.string.no_connect, 0);
				break;
			default:
				showMsg(res, R.string.networkerror);
				break;
			}
		};
	};

	/** 支付宝、银联下单的回答 */
	private Handler orderHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, MonthlyModeActivity.this, false);
				break;
			case -3:
				UiTools.myToast(MonthlyModeActivity.this, R.string.no_connect, 0);
				break;
			default:
				showMsg(res, R.string.networkerror);
				break;
			}
		};
	};

	/** 余额购买的回答：开通以外的回答与下单的相同 */
	private Handler balanceHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				orderHandler.handleMessage(msg);
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			// 服务器确认已从余额扣款开通
			final MyChargeDialog chargeDialog = new MyChargeDialog(MonthlyModeActivity.this, R.style.MyDialog);
			chargeDialog.show();
			chargeDialog.listen(new Handler() {
				public void handleMessage(Message msg) {
					chargeDialog.dismiss();
					finish();
				};
			});
		};
	};

	public void cancel(View v) {
		this.finish();
	}
}
