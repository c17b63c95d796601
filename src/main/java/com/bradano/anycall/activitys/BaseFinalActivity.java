package com.bradano.anycall.activitys;

import net.tsz.afinal.FinalActivity;

/**
 * 用注解绑定控件(@ViewInject)的界面的基类
 */
public class BaseFinalActivity extends FinalActivity {
}
