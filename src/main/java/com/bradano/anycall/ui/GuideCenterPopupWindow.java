/*
 * Shows a first-run guide as a focusable popup over most of the screen. The layout holds stacked
 * guide panels: the next button hides the first panel and shows the second, and the done button
 * closes the popup. The height passed in is subtracted from the display height, so the popup is
 * that many pixels shorter than the display.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valvilor.R;

/**
 * 第一次使用时的引导提示
 */
public class GuideCenterPopupWindow  extends PopupWindow {
	private ImageButton mButtonOk;//完成按钮
	private ImageButton mButtonNext;//下一个按钮
	private RelativeLayout rel_guide_01;
	private RelativeLayout rel_guide_02;
	private RelativeLayout rel_guide_03;
	private View mMenuView;
	
	private ImageView center_view;
 
	public GuideCenterPopupWindow(final Activity context,int height){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.center_isfirst_dialot, null);
        mButtonOk =  (ImageButton)mMenuView.findViewById(R.id.ib_center_dialog_ok);
        mButtonNext = (ImageButton) mMenuView.findViewById(R.id.ib_center_dialog_next);
        center_view =(ImageView)mMenuView.findViewById(R.id.iv_center_view);
        rel_guide_01 = (RelativeLayout)mMenuView.findViewById(R.id.rel_guide_01);
        rel_guide_02 = (RelativeLayout)mMenuView.findViewById(R.id.rel_guide_02);
        rel_guide_03 = (RelativeLayout)mMenuView.findViewById(R.id.rel_guide_03);
        
        //完成按钮
        mButtonOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        //下一步按钮
        mButtonNext.setOnClickListener(new View.OnClickListener() {

            // Only switches from the first panel to the second, so pressing it again repeats the
            // same change.
            public void onClick(View v) {
            	rel_guide_01.setVisibility(View.GONE);
            	rel_guide_02.setVisibility(View.VISIBLE);
            }
        });
        //设置弹出窗体的View
         
        Display display = context.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        // Display height in pixels; for example, 1920 with a height argument of 200 gives a popup
        // 1720 px tall.
        int h = display.getHeight();
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(h-height);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.head_style);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
       }

}
