/*
 * Yearly repeat screen that only shows its layout; cancle closes it and nothing is saved.
 */
package com.bradano.anycall.timecall;

import android.os.Bundle;
import android.view.View;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseFinalActivity;

/**
 * | 功 能 描 述：  年重复的每年选择界面，预留
 */
public class SetYearActivity extends BaseFinalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setyear);

	}

	public void cancle(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
