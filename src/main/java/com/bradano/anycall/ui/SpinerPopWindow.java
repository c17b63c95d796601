package com.bradano.anycall.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvilor.R;
import com.bradano.anycall.adapter.AbstractSpinerAdapter.IOnItemSelectListener;
import com.bradano.anycall.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框：列出 refreshData 给的条目，点一项就关闭并把位置交给 IOnItemSelectListener。
 * 点窗口外面也会关闭。
 */
public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

	private ListView mListView;
	private NormalSpinerAdapter mAdapter;
	private IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 换成新的条目，列表滚到 selIndex 处
	 */
	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list);
		mListView.setSelection(selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
