/*
 * A centered list dialog without a title, used to pick an EnableChargeMoney entry. create builds
 * and lays it out. A tap sends the chosen entry to the caller's Handler, tagged with the type.
 * show re-syncs the adapter's highlighted row with the last pick before the dialog appears.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvilor.R;
import com.bradano.anycall.adapter.EnableChargeMoneyAdapter;
import com.bradano.anycall.db.EnableChargeMoney;

import java.util.ArrayList;

public class ListDialog extends Dialog {

	private ArrayList<EnableChargeMoney> mDataList;
	private Context mContext;
	private Handler mHandler;
	private int mType;
	
	private int mCurSelectPosition = 0;
	private EnableChargeMoneyAdapter mAdapter;

	private ListView mListView;

	/**
	 * Private, so every instance goes through create, which performs the window setup in the
	 * required order.
	 */
	private ListDialog(Context context, ArrayList<EnableChargeMoney> dataList, int defaultSelectedPosition, Handler handler, int type) {
		super(context, R.style.WithoutSystemBgDialog);
		mDataList = dataList;
		mContext = context;
		mCurSelectPosition = defaultSelectedPosition;
		mHandler = handler;
		mType  = type;
	}

	public static ListDialog create(Context context, ArrayList<EnableChargeMoney> dataList, int defaultSelectedPosition, Handler handler, int type) {
		ListDialog dialog = new ListDialog(context, dataList, defaultSelectedPosition, handler, type);
        // The no-title feature must be requested before initDialog calls setContentView, or the
        // framework rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.initDialog();
		return dialog;
	}

	private void initDialog() {
		setContentView(R.layout.dialog_list);
		mListView = (ListView) findViewById(R.id.dialog_list_content_ltv);
		mAdapter = new EnableChargeMoneyAdapter(mContext, mDataList, mType);
		mAdapter.setCurSelectedPosition(mCurSelectPosition);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position is only stored here; the adapter's highlight is updated on the next
				// show.
				mCurSelectPosition = position;
				EnableChargeMoney data = mDataList.get(position);
				Message msg = mHandler.obtainMessage();
				// msg.what carries the type, so one Handler can tell which list a pick came from.
				msg.what  = mType;
				msg.obj = data;
				mHandler.sendMessage(msg);

				dismiss();				
			}
		});
		
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void show() {
		// Notifies the adapter only when the remembered pick differs. For example, with default 0,
		// tapping row 2 causes one redraw on the next show.
		if (mAdapter != null) {
			if (mCurSelectPosition != mAdapter.getCurSelectedPosition()) {
				mAdapter.setCurSelectedPosition(mCurSelectPosition);
				mAdapter.notifyDataSetChanged();
			}
		}

		super.show();
	}
}
