/*
 * Feeds a list of EnableChargeMoney entries to a list view, one row per entry, with its
 * description and a selection icon. The caller stores the chosen row through
 * setCurSelectedPosition, and getView shows the selected image only on that row. The value -1
 * means no row is chosen.
 */
package com.bradano.anycall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.db.EnableChargeMoney;

import java.util.ArrayList;

public class EnableChargeMoneyAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<EnableChargeMoney> mDatas;
	/**
	 * -1 means no row is selected, and no position can equal it.
	 */
	private int mCurSelectedPosition = -1;
	private int mType ;
	
	public EnableChargeMoneyAdapter(Context context, ArrayList<EnableChargeMoney> datas,int type) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
		mType = type;
	}
	
	
	/**
	 * Only stores the index and does not redraw any row. The caller must refresh the list before
	 * the icon moves.
	 */
	public void setCurSelectedPosition(int position){
		mCurSelectedPosition = position;
	}
	public int getCurSelectedPosition(){
		return mCurSelectedPosition;
	}
	
	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public EnableChargeMoney getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may still show another entry's icon, so both branches below set the image
		// on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_dialog_list, null);
		}
		TextView leftTv = (TextView) convertView.findViewById(R.id.adapter_dialog_list_left_tv);
		ImageView selectIv = (ImageView) convertView.findViewById(R.id.adapter_dialog_list_select_iv);
		EnableChargeMoney ecm = mDatas.get(position);
		leftTv.setText(ecm.getDesc());
		// With the default -1 no position matches, so every row shows the normal icon.
		if (mCurSelectedPosition != -1 && mCurSelectedPosition == position){
			selectIv.setImageResource(R.drawable.select_selected_btn);
		}else{
			selectIv.setImageResource(R.drawable.select_normal_btn);
		}
		
		return convertView;
	}

}
