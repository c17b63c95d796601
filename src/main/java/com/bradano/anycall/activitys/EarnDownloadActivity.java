/*
 * Shows a screen where the user earns minutes by downloading apps. onCreate sets the back button's
 * text from the intent's "title" extra, then getBalance shows a loading dialog and starts two
 * tasks. getBalanceTask replies to mHandler, which fills the gift-balance label and dismisses the
 * dialog. GetWallTask replies to mwallHandler, which rebuilds listwall from the returned JSON and
 * shows it in listViewWall through WallAdapter. Each handler switches on msg.what: -3 toasts a
 * no-connection string, -1 and -2 toast the server message, 1 carries data, and 100 passes a
 * version-upgrade payload to HandleResult.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetWallTask;
import com.bradano.anycall.task.getBalanceTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnDownloadActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.tv_down_app_cont)
	TextView tv_down_app_cont;

	@ViewInject(id = R.id.down_back)
	Button down_back;

	@ViewInject(click = "downloadApp1", id = R.id.rl_download_app1)
	RelativeLayout rl_download_app1;

	@ViewInject(click = "downloadApp2", id = R.id.rl_download_app2)
	RelativeLayout rl_download_app2;

	@ViewInject(click = "downloadApp3", id = R.id.rl_download_app3)
	RelativeLayout rl_download_app3;
	@ViewInject(click = "downloadApp5", id = R.id.rl_download_app5)
	RelativeLayout rl_download_app5;

	@ViewInject(click = "downloadApp4", id = R.id.rl_download_app4)
	RelativeLayout rl_download_app4;
	private SharedPreferences shared;
	/**
	 * Created in getBalance; mHandler dismisses it after every message, so getBalance must have
	 * run before any reply reaches mHandler.
	 */
	private Dialog dialog2;

	private WallAdapter wallAdapter;
	private ListView listViewWall;
	/**
	 * Each row is a map with keys title, sort, effect and hidden. WallAdapter keeps this same list
	 * object, so mwallHandler refills it in place rather than replacing it.
	 */
	private ArrayList<HashMap<String, String>> listwall = new ArrayList<HashMap<String, String>>();
	/**
	 * Read when an effect "4" row is tapped; while false, a dialog asking the user to refresh is
	 * shown.
	 */
	private boolean isQhInit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_app);
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String title=this.getIntent().getStringExtra("title");
		down_back.setText(title);
		listViewWall=(ListView)this.findViewById(R.id.listViewWall);
		// Runs after listViewWall is found, because mwallHandler uses that view when the wall data
		// arrives.
		getBalance();
	}

	private void initQh360(float rate,String unit) {
	}

	public void downloadApp1(View v) {
		MobclickAgent.onEvent(this, "downloadApp1");
	}

	public void downloadApp3(View v) {
	}

	public void downloadApp4(View v) {
		Intent intent=new Intent(this,RecommendActivity.class);
		startActivity(intent);
	}



	public void cancle(View v) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null message only dismisses the loading dialog; a non-null one is handled by its
			// case and then also dismisses it.
			if (msg == null) {
				dialog2.dismiss();
			} else {
				ResponseParser res = (ResponseParser) msg.obj;


				switch (msg.what) {
				case -3:
					UiTools.myToast(EarnDownloadActivity.this,
							R.string.no_connect, 0);
					break;
				case -1:
				case -2:
					try {
						UiTools.myToast(EarnDownloadActivity.this,
								res.getMsg(), 0);
					} catch (Exception e) {
					}
					
					break;
				case 1:
					JSONArray request = res.getDataJsonArray();
					
					String giftBalance="0";
					float rate=0;
					String unit="分钟数";
					try {
						// Only the first object is read. If appGift is missing, getString throws
						// before anything else is set, so the label shows "+0", rate stays 0 and
						// unit keeps its default.
						JSONObject jsonObj = request.getJSONObject(0);
						giftBalance = jsonObj.getString("appGift");
						// optString gives "" for a missing key, which getFloat turns into 1; so
						// with appGift present but no qh360rate, rate is 1.
						rate=getFloat(jsonObj.optString("qh360rate"));//汇率
						unit=jsonObj.optString("qh360unit");//单位
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					tv_down_app_cont.setText("+" + giftBalance);
					SLog.i("360积分墙info", "比例="+rate+"__单位="+unit);
					initQh360(rate,unit);//初始化360积分墙
					break;

				case 100:// 版本升级
						request = res.getDataJsonArray();
						HandleResult.handleVersion(request,
								EarnDownloadActivity.this, false);

						break;
					

				}

				dialog2.dismiss();
			}
		};
	};
	/**
	 * Handles the same codes as mHandler plus -10, which also toasts the server message; code 1
	 * toasts the earned minutes only when the message is exactly 成功.
	 */
	public Handler mBHandler = new Handler() {
		public void handleMessage(Message msg) {

			ResponseParser res = (ResponseParser) msg.obj;

			switch (msg.what) {

			case -10:

				try {
					UiTools.myToast(EarnDownloadActivity.this,
							res.getMsg(), 0);
				} catch (Exception e) {
				}

				break;

			case -3:

				UiTools.myToast(EarnDownloadActivity.this,
						R.string.no_connect, 0);
				break;

			case -2:
			case -1:

				try {
					UiTools.myToast(EarnDownloadActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				} 

				break;

			case 1:
				if ("成功".equals(res.getMsg()))
					UiTools.myToastString(EarnDownloadActivity.this,
							"你通过下载应用获得了" + money + "分钟");

				break;

			case 100:// 版本升级

				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, EarnDownloadActivity.this,
						false);
				break;

			}

		}

	};

	// 弹出进度框
	public void getBalance() {
		dialog2 = Utils.createLoadingDialog(this, this.getResources()
				.getString(R.string.request_Balance));
		dialog2.show();
		new getBalanceTask(EarnDownloadActivity.this, mHandler).execute();

		// The wall task replies to its own handler, which never touches dialog2, so only the
		// balance reply closes the loading dialog.
		new GetWallTask(this, mwallHandler).execute();

	}
	private String money;
	public Handler mwallHandler = new Handler() {
		public void handleMessage(Message msg) {

			ResponseParser res = (ResponseParser) msg.obj;

			switch (msg.what) {
			case -3:

				UiTools.myToast(EarnDownloadActivity.this,
						R.string.no_connect, 0);
				break;

			case -2:
			case -1:

				try {
					UiTools.myToast(EarnDownloadActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}

				break;

			case 1:
				// Clearing first keeps repeated replies from adding duplicate rows; the adapter
				// sees the change because it shares this list.
				listwall.clear();
				try {
					JSONArray dataJsonArray = res.getDataJsonArray();
					for (int i = 0; i < dataJsonArray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = dataJsonArray.getJSONObject(i);
						map.put("title", jsonObject.optString("title"));
						map.put("sort", jsonObject.optString("sort"));
						map.put("effect", jsonObject.optString("effect"));
						map.put("hidden", jsonObject.optString("hidden"));
						listwall.add(map);
					}
					
					// The first reply creates and attaches the adapter; later replies only call
					// notifyDataSetInvalidated on the existing one.
					if (wallAdapter == null) {
						wallAdapter = new WallAdapter(EarnDownloadActivity.this,
								listwall);
						listViewWall.setAdapter(wallAdapter);

					} else
						wallAdapter.notifyDataSetInvalidated();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 100:// 版本升级

				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, EarnDownloadActivity.this,
						false);
				break;

			}

		}

	};

	
	
	/**
	 * Falls back to 1 when the text cannot be parsed: "" gives 1, "0.5" gives 0.5.
	 */
	private float getFloat(String rate) {
		float mrate=1;
		try {
			mrate=Float.parseFloat(rate);
		} catch (Exception e) {
		}
		
		return mrate;
	}

	/**
	 * An inner class, so it can call getPackageName and startActivity on the enclosing activity;
	 * rows are read straight from the list passed to the constructor.
	 */
	class WallAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<HashMap<String, String>> itemlist;
		/**
		 * Shared by getView and every row's click listener, so it holds whichever row wrote it
		 * last.
		 */
		String effect = "";

		public WallAdapter(Context context,
				ArrayList<HashMap<String, String>> walllist) {
			this.context = context;
			itemlist = walllist;
		}

		@Override
		public int getCount() {
			return itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			return itemlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row view reuses the Holder stored in its tag and skips the findViewById
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.itemwall, null);
				holder = new Holder();

				holder.imv_icon = (ImageView) convertView
						.findViewById(R.id.imv_icon);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String titleName=itemlist.get(position).get("title");
			holder.tv_title.setText(titleName);
			effect = itemlist.get(position).get("effect");
			// The icon is looked up by name, so effect "3" maps to drawable down_app_3. An
			// effect value with no matching drawable shows no icon, because getIdentifier
			// returns 0 when none is found.
			int r_drawable_id = context.getResources().getIdentifier(
					"down_app_" + effect, "drawable", getPackageName());
			holder.imv_icon.setImageDrawable(r_drawable_id == 0 ? null : context.getResources().getDrawable(
					r_drawable_id));

			// A fresh listener is set on every bind so that a recycled view acts for its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reading the row's own effect here means a later getView that overwrites
					// the shared field does not change which screen opens.
					effect = itemlist.get(position).get("effect");
					SLog.i("TAG", "effect:" + effect);
					// "1" logs an analytics event and opens IntegralWallActivity, "3" opens
					// RecommendActivity, "4" depends on isQhInit, and "2" or any other value does
					// nothing. effect is never null here, because optString stored "" for a
					// missing key.
					if (effect.equals("1")) {
						MobclickAgent.onEvent(EarnDownloadActivity.this, "downloadApp2");
						Intent intent=new Intent(EarnDownloadActivity.this, IntegralWallActivity.class);
						startActivity(intent);
					} else if (effect.equals("2")) {

					} else if (effect.equals("3")) {
						Intent intent=new Intent(EarnDownloadActivity.this, RecommendActivity.class);
						startActivity(intent);
					}else if (effect.equals("4")) {
						// 360积分墙
						if(isQhInit){
						}else{
							UiTools.createDoubleBtnDialog(EarnDownloadActivity.this, "积分墙初始化失败，请刷新");
						}
					}
				}
			});

			return convertView;
		}

		private class Holder {

			ImageView imv_icon;

			TextView tv_title;

		}
	}
}
