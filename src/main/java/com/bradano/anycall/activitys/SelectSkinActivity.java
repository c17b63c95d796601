/*
 * Shows the skin selection screen. The afinal ViewInject annotations bind button_01 and button_02
 * to fields and route both buttons' clicks to selectSkin.
 */
package com.bradano.anycall.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvilor.R;
import com.bradano.anycall.interfaces.SelectSkinInterface;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSkinActivity extends BaseFinalActivity{
	/**
	 * The annotation gives the view id that is bound into the field and the name of the public
	 * View-taking method that receives its clicks.
	 */
	@ViewInject(id=R.id.button_02,click="selectSkin")
	Button skin_02;
	@ViewInject(id=R.id.button_01,click="selectSkin")
	Button skin_01;
	
	SelectSkinInterface mSelectSkinInterface = new SelectSkinInterface() {
		
		@Override
		public void setSkin() {
			
		}
		
		@Override
		public void onSkinChangedListener() {
			
		}
		
		@Override
		public void initSkinResource() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_skin);
	}

	public void selectSkin(View v){
	}
}
