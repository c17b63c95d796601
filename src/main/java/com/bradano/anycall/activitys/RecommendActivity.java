/*
 * Shows a pull-to-refresh list of recommended apps fetched by RecommendTask, whose result comes
 * back through recomHandler; on success Json2Data filters the JSON array against installed apps
 * and stores it in Data, and loadData turns Data into adapter rows. Clicking a row opens its
 * appUrl, reports the click through SendClickedAPPTask, and inserts or updates that app's row in
 * the appRecordList table. The loading dialog is shown in onCreate and reload and dismissed either
 * in recomHandler or in handleOtherMessage. The flags that reach handleOtherMessage are sent
 * through the superclass sendMessage. Data is shared by the handler, loadData and onItemClick.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cindy.android.test.synclistview.AbstructCommonActivity;
import cindy.android.test.synclistview.BookItemAdapter;
import cindy.android.test.synclistview.MyListView;

import com.valvilor.R;
import com.bradano.anycall.db.DatabaseHelper;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.RecommendTask;
import com.bradano.anycall.task.SendClickedAPPTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用列表：下拉刷新重新获取推荐，点击条目打开下载地址并记录到数据库
 */
public class RecommendActivity extends AbstructCommonActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Flags sent through sendMessage and dispatched back to handleOtherMessage; all three dismiss
	 * the dialog, and REFRESH_LIST also notifies the adapter.
	 */
	private static final int SHOW_LOAD_STATE_VIEW = 0x00010003;
	private static final int REFRESH_LIST = 0x00010001;

	private static final int HIDE_LOAD_STATE_VIEW = 0x00010004;
	
	private Dialog dialog;
	
	@ViewInject(id = R.id.recommend_cancel)
	Button recommend_cancel;

	MyListView viewBookList;
	BookItemAdapter adapter;
	private SharedPreferences shared;

	/**
	 * Filtered rows from Json2Data, each map holding the string values appId, appName,
	 * ExecutableName, appUrl, appPath and giftMoney; null until the first successful response.
	 */
	List<HashMap<String, Object>> Data;
	String jsonStr = null;
	PackageManager packageManager;// 获取系统安装软件包信息类
	/**
	 * Application label to package name, rebuilt on every Json2Data call.
	 */
	HashMap<String, String> appProcessNameList;

	private String account;
	private String pwd;
	private SharedPreferences shard;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		viewBookList = (MyListView) findViewById(R.id.viewBookList);
		// Credentials are read once here and passed to every RecommendTask and SendClickedAPPTask;
		// a missing key yields an empty string.
		shared = getSharedPreferences("userinfo", 0);
		account = shared.getString("account", "");
		pwd  = shared.getString("password", "");
		adapter = new BookItemAdapter(this, viewBookList);
		viewBookList.setAdapter(adapter);
		viewBookList.setOnItemClickListener(this);

		// 顶部刷新栏被下拉时调用此回调
		viewBookList.setonRefreshListener(new MyListView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				// The worker waits one second, then starts a new RecommendTask from
				// doInBackground; its result reaches recomHandler, which was created on the main
				// thread, and that handler calls onRefreshComplete.
				new AsyncTask<Void, Void, Void>()
				{
					
					@Override
					protected Void doInBackground(Void... params)
					{
						try {
							Thread.sleep(1 * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						new RecommendTask(RecommendActivity.this, recomHandler, account, pwd).execute();
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result)
					{
					}
				}.execute();
			}
		});

		// The dialog must exist before the first task starts, because recomHandler dismisses it
		// for every result code.
		dialog = Utils.createLoadingDialog(this, "数据加载中...");
		dialog.show();
		new RecommendTask(RecommendActivity.this, recomHandler, account, pwd).execute();

		// packageManager is assigned after the task starts, but Json2Data only reads it from
		// recomHandler, whose messages run on the main looper after onCreate returns.
		packageManager = getPackageManager();
		
		shared = getSharedPreferences("userinfo", 0);
	}

	/**
	 * Clears the adapter and shows the dialog, then rebuilds rows from the current Data on a new
	 * thread and posts REFRESH_LIST, whose handling notifies the adapter and dismisses the dialog.
	 */
	private void reload()
	{
		adapter.clean();

		dialog.show();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(0);
				} catch (InterruptedException e)
				{

					e.printStackTrace();
				}
				loadData();
				sendMessage(REFRESH_LIST);
			}
		}).start();
	}
	public void sendMessageRecommendActivity(int flag) {
		super.sendMessage(flag);
	}
	/**
	 * Adds one row per Data entry, with the text built from giftMoney; for example, giftMoney "30"
	 * gives a description ending "可获得30分钟通话时长". When Data is null or empty, a single placeholder
	 * row with null url and path is added instead.
	 */
	public void loadData()
	{
		adapter.mModelsClear();
		if(Data!=null&&Data.size()>0){
		for (int i = 0; i < Data.size(); i++) {
			adapter.addBook(Data.get(i).get("appName").toString(),
					Data.get(i).get("appUrl").toString(), Data.get(i).get("appPath").toString(), "点击下载并安装运行该应用可获得"
							+ Data.get(i).get("giftMoney").toString() + "分钟通话时长");
		}
	}else{
		adapter.addBook("暂无推荐应用", null,null,"暂无推荐应用");
	}
	}
	/**
	 * The map is keyed by label, so two apps with the same label keep only the later package name,
	 * and the earlier package is then absent from the values that Json2Data checks.
	 */
	private HashMap<String, String> installPackagesInfo() {
		// 通过getInstalledApplications()获取系统已安装的应用程序的包信息
		List<ApplicationInfo> applicationInfos = packageManager
				.getInstalledApplications(0);
		HashMap<String, String> resultMap = new HashMap<String, String>();// 这里直接记录所有应用的程序
		String packageName = "";
		String packageLabel = "";
		Iterator<ApplicationInfo> iterator = applicationInfos.iterator();
		while (iterator.hasNext()) {
			ApplicationInfo applicationInfo = iterator.next();
			packageName = applicationInfo.packageName;// 程序的包名
			packageLabel = packageManager.getApplicationLabel(applicationInfo)
					.toString();// 得到程序别名
			resultMap.put(packageLabel, packageName);
		}
		return resultMap;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 列表第一行为下拉刷新头部
		int index = position-1;
		// The header is position 0, so position 1 maps to Data index 0; clicks on the header fail
		// the range check, and so does the placeholder row, because Data is empty then.
		if(Data!=null&&Data.size()>0&&index>=0&&index<Data.size()){
		SLog.out(Data.get(index).get("appUrl").toString());
			Uri uri = Uri.parse(Data.get(index).get("appUrl").toString());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			new SendClickedAPPTask(this, account, pwd, Data.get(index).get("appId").toString(), sendClickedAPPhandler).execute();
			
			ContentValues values = new ContentValues();
			ContentValues values1 = new ContentValues();
			// One lookup by appId decides between insert and update, so this path keeps a single
			// record per appId.
			DatabaseHelper dbHelper = new DatabaseHelper(this, "anycall_db", 2);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("appRecordList",new String[]{"appId"},"appId=?",new String[]{(String)Data.get(index).get("appId")},null,null,null);
			if(!cursor.moveToNext()){	
				// parseInt throws NumberFormatException if appId or giftMoney is not a decimal
				// integer.
				values.put("appId", Integer.parseInt(Data.get(index).get("appId").toString()));
				values.put("appName", (String)Data.get(index).get("appName"));
				values.put("giftMoney", Integer.parseInt(Data.get(index).get("giftMoney").toString()));
				values.put("executableName", (String)Data.get(index).get("ExecutableName"));
				values.put("downloadedFlag","1");
				values.put("installedFlag","0");
				db.insert("appRecordList", null, values);
			}else {
				//已点击过并存入了数据库，按数据库中的appId修改记录
				values1.put("appName", (String)Data.get(index).get("appName"));
				values1.put("giftMoney", Integer.parseInt(Data.get(index).get("giftMoney").toString()));
				values1.put("executableName",(String)Data.get(index).get("ExecutableName"));
				values1.put("downloadedFlag","1");
				values1.put("installedFlag","0");
				// The update key is read back from the cursor's appId column, which matched the
				// queried value.
				db.update("appRecordList", values1, "appId=?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("appId")))});
		}
		cursor.close();
		db.close();
		}
	}

	@Override
	public void handleOtherMessage(int flag)
	{
		// Each flag dismisses the dialog; REFRESH_LIST first refreshes the list from the adapter's
		// current models.
		switch (flag)
		{
		case SHOW_LOAD_STATE_VIEW:
			dialog.dismiss();
			break;
		case REFRESH_LIST:
			adapter.notifyDataSetChanged();
			dialog.dismiss();
			int count = adapter.getCount();
			break;
		case HIDE_LOAD_STATE_VIEW:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void cancel(View v) {
		this.finish();
	}
	// 根据url地址获取json数据
		private String url2Str(String url) {
			String response = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}

		/**
		 * Keeps only entries whose ExecutableName is not the package name of an installed app; for
		 * example, an entry naming an installed package is dropped. A JSONException stops the
		 * loop, but the entries already added are still returned.
		 */
		private List<HashMap<String, Object>> Json2Data(JSONArray jsonArray) {
			List<HashMap<String, Object>> Data = new ArrayList<HashMap<String, Object>>();
			appProcessNameList = installPackagesInfo();
			try {
				JSONObject JObject;
				for (int i = 0; i < jsonArray.length(); i++) {
					JObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// installPackagesInfo always returns a new map, so the null test never skips
					// the filter.
					if(appProcessNameList==null || !appProcessNameList.containsValue(JObject.getString("ExecutableName"))){
						hashMap.put("appId", JObject.getString("appId"));
					hashMap.put("appName", JObject.getString("appName"));
					hashMap.put("ExecutableName", JObject.getString("ExecutableName"));
					hashMap.put("appUrl", JObject.getString("appUrl"));
					hashMap.put("appPath", JObject.getString("appPath"));
					hashMap.put("giftMoney", JObject.getString("giftMoney"));
					Data.add(hashMap);}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return Data;
		}
		/**
		 * msg.obj is cast to ResponseParser before the switch; code 100 passes the data array to
		 * HandleResult.handleVersion, -3 shows the network error toast and hides the dialog, and
		 * other codes are ignored.
		 */
		public Handler sendClickedAPPhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 从Msg.obj接收回来即此处，解析
				ResponseParser res = (ResponseParser) msg.obj; 
				switch (msg.what) {
				case 100://检查更新
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, RecommendActivity.this, false);
					break;
				case -3:
					Tools.myToast(RecommendActivity.this, getString(R.string.net_exception),
							R.drawable.toast_error);
					sendMessageRecommendActivity(HIDE_LOAD_STATE_VIEW);
					break;
				}

			}

		};
		/**
		 * Dismisses the dialog for any code and always ends with onRefreshComplete, so the refresh
		 * header resets whatever the result.
		 */
		public Handler recomHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// 从Msg.obj接收回来即此处，解析
				ResponseParser res = (ResponseParser) msg.obj; 
				switch (msg.what) {
				case 1:
					
					JSONArray request = res.getDataJsonArray();
					
					// Data is replaced as a whole; loadData rebuilds the rows, and REFRESH_LIST
					// triggers a second notify and dismiss through handleOtherMessage.
					Data = Json2Data(request);
					loadData();
					sendMessageRecommendActivity(REFRESH_LIST);
					adapter.notifyDataSetChanged();
					break;
				// Codes -1 and -2 keep the old Data, so loadData shows the previous rows, or the
				// placeholder if Data is null or empty.
				case -2:
				case -1:
					try {
					Tools.myToast(RecommendActivity.this, "暂时无推荐应用",
							R.drawable.toast_error);
					loadData();
					sendMessageRecommendActivity(HIDE_LOAD_STATE_VIEW);
					} catch (Exception e) {
					}
					break;
				// Code -150 does nothing beyond the dialog dismiss and the header reset.
				case -150:
					break;
				case -3:
					Tools.myToast(RecommendActivity.this, getString(R.string.net_exception),
							R.drawable.toast_error);
					sendMessageRecommendActivity(HIDE_LOAD_STATE_VIEW);
					break;
				// The default case can come before case 100 because a switch matches by value, so
				// code 100 still reaches the version check.
				default:
					Tools.myToast(RecommendActivity.this, "服务器错误",
							R.drawable.toast_error);
					sendMessageRecommendActivity(HIDE_LOAD_STATE_VIEW);
					break;
				case 100:
					JSONArray requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, RecommendActivity.this, false);
					break;
				
				}
				viewBookList.onRefreshComplete();
			}
				
		};
}
