package com.bradano.anycall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.valvilor.R;
import com.bradano.anycall.adapter.SelectMoneyAdapter;
import com.bradano.anycall.db.EnableChargeMoney;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetEnableChargeMoneyToPhoneTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择充值金额
 * 
 * 金额来自 UCharge/card.do，点选一项后到 ChargeMoneyModeActivity 选择充值方式。
 */
public class ChargeMoneySelectActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.charge_back_bt, click = "cancel")
	Button back;
	@ViewInject(id = R.id.gv_charge_money)
	GridView gv_charge_money;

	private ArrayList<EnableChargeMoney> chargeMoneyes = new ArrayList<EnableChargeMoney>();
	private SelectMoneyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_money);
		// 返回键上显示来源界面的名字（ChargeSelectActivity、FreeModeActivity 传入 Title）
		String title = getIntent().getStringExtra("Title");
		if (title != null) {
			back.setText(title);
		}
		adapter = new SelectMoneyAdapter(this, chargeMoneyes);
		gv_charge_money.setAdapter(adapter);
		gv_charge_money.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EnableChargeMoney chargeMoney = chargeMoneyes.get(position);
				Intent intent = new Intent(ChargeMoneySelectActivity.this,
						ChargeMoneyModeActivity.class);
				// ChargeMoneyCardActivity 要的是纯数字的金额，去掉"元"
				intent.putExtra("money", chargeMoney.getDesc1().replace("元", ""));
				intent.putExtra("earmbillmoney", chargeMoney.getDesc2());
				intent.putExtra("Color", chargeMoney.getColor());
				startActivity(intent);
			}
		});
		// 还没选充值方式，不带充值卡类型
		new GetEnableChargeMoneyToPhoneTask(this, mHandler, "").execute();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray data = res.getDataJsonArray();
					chargeMoneyes.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObj = data.getJSONObject(i);
						EnableChargeMoney chargeMoney = new EnableChargeMoney();
						chargeMoney.setDesc(jsonObj.optString("desc"));
						chargeMoney.setDesc1(jsonObj.optString("desc1"));
						chargeMoney.setDesc2(jsonObj.optString("desc2"));
						chargeMoney.setColor(jsonObj.optString("color"));
						chargeMoneyes.add(chargeMoney);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, ChargeMoneySelectActivity.this, false);
				break;
			case -3:
				UiTools.myToast(ChargeMoneySelectActivity.this, R.string.no_connect, 0);
				break;
			default:
				// -1、-2、-10：有服务器的说明就显示它
				String errorMsg = null;
				if (res != null) {
					errorMsg = res.getMsg();
				}
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.get_charge_money_error);
				}
				UiTools.myToast(ChargeMoneySelectActivity.this, errorMsg, R.drawable.toast_net);
				break;
			}
		};
	};

	public void cancel(View v) {
		this.finish();
	}
}
