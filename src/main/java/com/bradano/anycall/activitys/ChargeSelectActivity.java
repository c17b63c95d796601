/*
 * Offers two top-up routes, each opening a different activity titled "充值". The afinal ViewInject
 * annotations bind the back button and the two rows to the click methods below by name, so those
 * names must stay as they are.
 */
package com.bradano.anycall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valvilor.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 充值方式选择
 * 
 */
public class ChargeSelectActivity extends BaseFinalActivity{

    /**
     * The click value is looked up as a public method taking a View, so renaming cancel,
     * charge2free or charge2monthly silently breaks its button.
     */
    @ViewInject(id=R.id.btn_charge_back,click="cancel")
	Button btn_back;
	@ViewInject(id=R.id.free_charge,click="charge2free")
	RelativeLayout rel_free_charge;
	@ViewInject(id=R.id.monthly_charge,click="charge2monthly")
	RelativeLayout rel_monthly_charge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_select);
	}
	
	
	public void charge2free(View v){
		Intent intent  = new Intent(this, ChargeMoneySelectActivity.class);
		intent.putExtra("Title", "充值");
		startActivity(intent);
	}
	
	public void charge2monthly(View v){
		Intent intent = new Intent(this, MonthlyModeActivity.class);
		// This screen passes the title under "month_title", while the free route uses "Title", so
		// each target activity must read its own key.
		intent.putExtra("month_title", "充值");
		startActivity(intent);
	}
	
	
	public void cancel(View v) {
		this.finish();
	}
}
