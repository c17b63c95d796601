/*
 * Shows a fixed list of help questions whose answers expand and collapse when their titles are
 * tapped. The two string arrays are paired by index, and the adapter binds one pair per row.
 * onCreate reads which row starts open and the button text from the launching intent's extras.
 * Each row's open state is the initial choice flipped by the user's taps, so it survives view
 * recycling.
 */
package com.bradano.anycall.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import net.tsz.afinal.annotation.view.ViewInject;

public class QuestionActivity extends BaseFinalActivity {
	
	/**
	 * The annotation binds this field to the view with this id and routes its clicks to the cancel
	 * method below.
	 */
	@ViewInject(id=R.id.cancel,click="cancel")
	Button cancel;
	
	/**
	 * Titles here and answers in qContent are matched by position, and getCount uses this array's
	 * length, so qContent must hold at least as many entries in the same order.
	 */
	private String[] qTitle = new String[]{"提示拨号成功，怎么没有回拨电话？","分享好友了为什么没有获得赠送的通话时长？",
			"赠送的通话分钟数还没使用就没了？",
			"什么是畅聊模式？","购买畅聊模式后，为什么还是显示只有0次？","我还有免费的分钟数，为什么扣的是话费？","我用全能通打电话为什么扣了手机话费？","充值赠送的话费会清零吗？","为什么下载应用了没有赠送话费？","应用市场评论怎么赚话费？"};
	private String[] qContent = new String[]{"1.常规设置中的主叫号码不是您正在使用的号码\n2.主叫号码处于停机、无信号等无法接听电话的状态\n3.第三方软件或手机把回拨号码当成骚扰或诈骗电话拦截了",
			"您的好友需要点击您发送的内容，在打开的页面注册，才算是您邀请的，邀请成功后需要您的好友使用全能通拨打一次电话，这样您就会收到赠送的通话时长了",
			"通过签到、下载应用和官方活动获得的免费通话分钟数（不包括赠送的话费），会在获得的次月底清除未使用部分。比如在12月只会清除11月未使用的部分",
			"包月畅聊模式需要购买畅聊的套餐，套餐内容包含购买的次数和去电显号功能，使用畅聊模式拨打电话不限时长，不会扣取余额。",
			"在购买畅聊的套餐时，注意选择“开通次数”“开通月数”，如果是首次开通，还有“生效时间”，只有当选择“本月”或“本月生效”时，才会购买到当前月分。","1.如果您看到的是签到页面和下载应用页面里面分钟数，那是本月获得的总数，剩余的免费分钟数请进入自由模式页面查看。\n2.如果您不是使用客户端和微信拨打，是不能使用免费分钟数的。","因为全能通使用的是回拨的方式，所以您在拨打电话的时候需要接听回拨的电话，所以如果您的号码接听电话要钱，运营商是会扣取相应的费用的。","不会的，我们清零的只是免费分钟数，只要是账户里面的余额都是永久有效。","下载应用需要根据提示完成相应任务，并保证在整个过程中全能通程序不能关闭，否则将无法完成赠送，某些任务可能有延迟，一定要等到提示赠送之后再退出。","只要在任意一个应用市场添加一条好评，并把编辑好的评论截图和评论成功后的截图，将这两张图发到微信example-account上，通过审核后就可以获得赠送的通话时长。"};
	// index of the question shown expanded when the screen opens
	int appendID =-1;
	private ListView questionListView;
    private questionAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		questionListView = (ListView)findViewById(R.id.question_list);
		adapter = new questionAdapter(this);
		questionListView.setAdapter(adapter);
		Intent intent = getIntent();
		if(intent!=null){
			// Bundle.getInt returns 0 when the key is absent, so without append_id the first
			// question starts open; -1 or any out-of-range value leaves every row closed.
			appendID = intent.getExtras().getInt("append_id");
			String title = intent.getExtras().getString("title");
			cancel.setText(title);
		}
	}
	public void cancel(View v){
		finish();
	}
	
	public class questionAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		// positions whose expanded state the user has flipped from the initial one
		private boolean[] toggledRows = new boolean[qTitle.length];
		public questionAdapter(Context mcontext) {
			inflater = LayoutInflater.from(mcontext);
		}
		@Override
		public int getCount() {
			return qTitle.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the question title string, not the answer.
			return qTitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.question_list_item, null);
				holder = new ViewHolder();
				holder.title =(TextView)convertView.findViewById(R.id.tv_question_title);
				holder.content = (TextView)convertView.findViewById(R.id.tv_question_content);
				holder.arror = (ImageView)convertView.findViewById(R.id.question_arror);
				holder.rel_question_title = (RelativeLayout)convertView.findViewById(R.id.rel_question_title);
				holder.rel_question_content = (RelativeLayout)convertView.findViewById(R.id.question_content);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(qTitle[position]);
			holder.content.setText(qContent[position]);
			// A row starts expanded only when its position matches the index passed in. Each
			// position's state, flipped by taps, is reapplied whenever the row is bound.
			holder.isAppend = (appendID==position) != toggledRows[position];
			if(holder.isAppend){
				holder.rel_question_content.setVisibility(View.VISIBLE);
				holder.title.setTextColor(getResources().getColor(R.color.app_blue));
				holder.arror.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_info_hade_b));
			}else{
				holder.rel_question_content.setVisibility(View.GONE);
				holder.title.setTextColor(getResources().getColor(R.color.contact_text_name));
				holder.arror.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_arrow));
			}
			// tapping the title toggles the answer open or closed
			holder.rel_question_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The expanded state is recorded per question position. Each tap flips it
					// and restyles the answer, title colour and arrow to match.
					toggledRows[position] = !toggledRows[position];
					// Flipping this together with toggledRows keeps the holder equal to what the
					// XOR above would compute on the next bind.
					holder.isAppend = !holder.isAppend;
					if(holder.isAppend){
						holder.rel_question_content.setVisibility(View.VISIBLE);
						holder.title.setTextColor(getResources().getColor(R.color.app_blue));
						holder.arror.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_info_hade_b));
					}else{
						holder.rel_question_content.setVisibility(View.GONE);
						holder.title.setTextColor(getResources().getColor(R.color.contact_text_name));
						holder.arror.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_arrow));
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated; isAppend
	 * records whether that row is currently shown open.
	 */
	class ViewHolder{
		TextView title;
		TextView content;
		ImageView arror;
		RelativeLayout rel_question_title;
		RelativeLayout rel_question_content;
		boolean isAppend = false;
	}
}
