package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.TextView;

import com.valvilor.R;

/**
 * 把号码加到通讯录：新建联系人，或添加到已有联系人。两项都打开系统通讯录，并带上号码。
 */
public class TextViewDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String phone;

	public TextViewDialog(Context context, int theme, String phone) {
		super(context, theme);
		this.context = context;
		this.phone = phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textview_dialog);
		TextView saveAsNew = (TextView) findViewById(R.id.textview_dialog_save_as_new);
		TextView saveAsUpdate = (TextView) findViewById(R.id.textview_dialog_save_as_update);
		saveAsNew.setOnClickListener(this);
		saveAsUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_dialog_save_as_new:
			// 新建联系人
			Uri personUri = Contacts.People.CONTENT_URI;
			Intent it = new Intent(Intent.ACTION_INSERT, personUri);
			it.putExtra("phone", phone);
			context.startActivity(it);
			dismiss();
			break;
		case R.id.textview_dialog_save_as_update:
			// 添加到已有联系人
			Intent it2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			it2.setType("vnd.android.cursor.item/contact");
			it2.putExtra("phone", phone);
			context.startActivity(it2);
			dismiss();
			break;
		}
	}
}
