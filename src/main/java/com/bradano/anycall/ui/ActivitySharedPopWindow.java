/*
 * Builds a bottom-anchored sharing menu. The comma-separated channel string is split into codes,
 * and a grid adapter turns each code into one cell with an icon and a title. A lone leading "0" is
 * replaced by all six codes. Taps on grid items go straight to the caller's listener, while the
 * cancel button and the blank area above the grid both dismiss the popup.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvilor.R;

/**
 * 活动分享弹出框
 */
public class ActivitySharedPopWindow extends PopupWindow {
	private Button btn_cancel;
	private TextView tv_null;
	private View mMenuView;
	private GridView mgv_layout; 
	private selectNumberAdapter adapter;
	/**
	 * Channel codes in grid order. After the constructor this holds either the caller's split
	 * values or the six default codes.
	 */
	private String[] msc;
	/**
	 * Number of grid cells; after the constructor it equals msc.length.
	 */
	private int GvSize=0;
	private TextView tips;
	/** 提示语第一段. */
	private String tip1="";
	/** 提示语第二段. */
	private String tip2="";
	/** 提示语第三段. */
	private String tip3="";
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前宿主Activity
	 * @param itemsOnClick
	 *            GridView的Item点击事件监听器.
	 * @param msharechannel
	 *            分享渠道. "0"代表默认分享（所有渠道），其余代表指定哪几种渠道
	 *            1：微信朋友圈   2：微信   3：QQ    4：qq空间   5：新浪微博      6：短信
	 */
	public ActivitySharedPopWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick,String msharechannel) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_shared_dialog, null);
		mgv_layout = (GridView) mMenuView.findViewById(R.id.gv_layout);
		// Only the first element is checked for "0", so "0,3" also expands to all six codes, while
		// "3,5" splits to {"3","5"} and gives two cells.
		msc = msharechannel.split(",");
		if("0".equals(msc[0])){
			GvSize = 6;
			msc =new String[6];
			msc[0]="1";
			msc[1]="2";
			msc[2]="3";
			msc[3]="4";
			msc[4]="5";
			msc[5]="6";
		}else{
			GvSize = msc.length;
		}
		// adapter is an instance field that starts unset here, so the first branch builds the
		// adapter and attaches it to the grid.
		if(adapter == null)
		{
			adapter	= new selectNumberAdapter(context,msc);
			mgv_layout.setAdapter(adapter);
		}
		else{
			adapter.notifyDataSetInvalidated();
		}
		
		tips = (TextView) mMenuView.findViewById(R.id.shared_tips);
		tips.setText(Html.fromHtml(tip1+tip2+tip3));
		tv_null = (TextView) mMenuView.findViewById(R.id.tv_null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		mgv_layout.setOnItemClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Together with the focusable flag and the background drawable set above, this lets a
		// touch outside the window dismiss it.
		this.setOutsideTouchable(true);
		// 点击空白区域时关闭
		tv_null.setOnTouchListener(new View.OnTouchListener() {

			// Consumes every touch on the blank view by returning true, but dismisses only on
			// ACTION_UP, so a press-and-drag closes the menu when the finger lifts.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}
	
	/**
	 * Renders one grid cell per channel code; getItem returns the code string and getItemId
	 * returns the position itself.
	 */
	class selectNumberAdapter extends BaseAdapter{
		private String[] numberList;
		/** 上下文. */
		private Context context;
		

		public selectNumberAdapter(Context context,String[] List) {
			super();
			numberList = List;
			this.context = context;
		}

		public int getCount() {
			return numberList.length;
			
		}

		public Object getItem(int postion) {
			return numberList[postion];
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int postion, View convertView, ViewGroup group) {	
			// Recycled cells are reused as they are. Each call resets both the icon and the title,
			// so a reused cell never keeps the previous channel's look.
			if(convertView==null)
			{
				convertView = ((LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.item_activityshare, null);
			}
			 ImageView bt_im = (ImageView) convertView.findViewById(R.id.bt_im);
			 TextView tv_title =  (TextView) convertView.findViewById(R.id.tv_title);
			 // Codes "1" to "5" each pick their own drawable and title. Any other value, including
			 // "6" or an unknown code, falls through to the SMS entry.
			 if("1".equals(numberList[postion]))//微信朋友圈
			 {
				 bt_im.setImageResource(R.drawable.share_wechatmoments);
				 tv_title.setText("微信朋友圈");
			 }else if("2".equals(numberList[postion]))//微信
			 {
				 bt_im.setImageResource(R.drawable.share_wechat);
				 tv_title.setText("微信");
			 }else if("3".equals(numberList[postion]))//QQ
			 {
				 bt_im.setImageResource(R.drawable.share_qq);
				 tv_title.setText("QQ");
			 }else if("4".equals(numberList[postion]))//qq空间
			 {
				 bt_im.setImageResource(R.drawable.share_qz);
				 tv_title.setText("qq空间");
			 }else if("5".equals(numberList[postion]))//新浪微博
			 {
				 bt_im.setImageResource(R.drawable.share_sina);
				 tv_title.setText("新浪微博");
			 }else
			 {
				 bt_im.setImageResource(R.drawable.share_sms);
				 tv_title.setText("短信");
			 }
		    return convertView;
		}

	}
}
