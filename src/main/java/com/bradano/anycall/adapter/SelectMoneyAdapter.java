/*
 * Lists recharge amounts from a list of EnableChargeMoney: each row shows desc1 without its 元 and
 * desc2 with a color chosen by the item's color field. Rows are recycled through a Holder kept as
 * the view tag.
 */
package com.bradano.anycall.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.db.EnableChargeMoney;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

public class SelectMoneyAdapter extends BaseAdapter{
	
	/**
	 * Caller's list, held as given; count and rows read it directly.
	 */
	ArrayList<EnableChargeMoney> chargeMoneyes;
	
	Context context;

	public SelectMoneyAdapter(Context context,ArrayList<EnableChargeMoney> chargeMoneyes) {
		super();
		this.chargeMoneyes = chargeMoneyes;
		this.context = context;
	}

	@Override
	public int getCount() {
		
		return chargeMoneyes.size();
	}

	@Override
	public Object getItem(int position) {
		
		
		
		return chargeMoneyes.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	
		Holder holder = null;
		if( convertView == null){
			
			// Inflated with no parent, so layout params on the item's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_charge_money_item, null);
			 holder = new Holder();
			 holder.tv_select_money = (TextView) convertView.findViewById(R.id.tv_select_money);
			 holder.tv_earmbill_money = (TextView) convertView.findViewById(R.id.tv_earmbill_money);
			 convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		
		
		EnableChargeMoney chargeMoney = chargeMoneyes.get(position);
		
		// Every 元 is dropped, so "50元" shows as 50.
		String money = chargeMoney.getDesc1().replace("元", "");
		
		holder.tv_select_money.setText(money);
		
		context.getResources().getColor(R.color.balance_bg);
		
	String color = 	chargeMoney.getColor();
	SpannableStringBuilder builder ;
	// "blue".equals puts the literal first, so a null color falls through to the last branch,
	// which also covers any unknown name.
	if ("blue".equals(color)) {
		 // Each branch passes desc2 with range 2 to length-1, e.g. 2 to 9 for a 10-character
		 // desc2.
		 builder = Utils.setSpan(chargeMoney.getDesc2(),
				context.getResources().getColor(R.color.app_blue), 2, chargeMoney.getDesc2().length()-1);
	}else if ("orange".equals(color)) {
		
		 builder = Utils.setSpan(chargeMoney.getDesc2(),
				context.getResources().getColor(R.color.select_a_yellow), 2, chargeMoney.getDesc2().length()-1);
	}else if ("green".equals(color)) {
		
		 builder = Utils.setSpan(chargeMoney.getDesc2(),
				context.getResources().getColor(R.color.select_b_yellow), 2, chargeMoney.getDesc2().length()-1);
		
	}else{
		 builder = Utils.setSpan(chargeMoney.getDesc2(),
					context.getResources().getColor(R.color.select_red_yellow), 2, chargeMoney.getDesc2().length()-1);
	}
		
		holder.tv_earmbill_money.setText(builder);
		
		 
		
		return convertView;
	}


	/**
	 * Row views kept in the tag of each inflated row.
	 */
	private class Holder {
		
		TextView tv_select_money;
		TextView tv_earmbill_money;
	}
}
