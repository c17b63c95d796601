/*
 * Binds call-record items to list rows, showing either a contact's name with its number or the
 * bare number, plus a repeat count when it is above one. One flag switches every row between two
 * modes. In detail mode, tapping the button area opens CallRecordDetailActivity for a result. In
 * delete mode, the tap removes the matching CallRecord rows from FinalDb and the item from the
 * list.
 */
package com.valvilor.tab;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.valvilor.db.CallRecord;
import com.valvilor.db.CallRecordItem;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class CallRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is stored by reference, so removals made here are seen by its owner.
	 */
	private ArrayList<CallRecordItem> datas;
	private Activity context;
	private boolean isShowDeleteBtn;
	private FinalDb finalDb;

	public CallRecordAdapter(Activity context,
			ArrayList<CallRecordItem> datas, FinalDb finalDb) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(this.context);
		this.finalDb = finalDb;
		this.isShowDeleteBtn = false;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Copies position into a final local so the click listeners below can capture it.
		final int location = position;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.call_record_item, null);

			holder = new Holder();

			holder.nameTv = (TextView) convertView
					.findViewById(R.id.call_record_name);

			holder.phoneTv = (TextView) convertView
					.findViewById(R.id.call_record_phone);

			holder.countTv = (TextView) convertView
					.findViewById(R.id.call_record_count);

			holder.toDetailIv = (ImageView) convertView
					.findViewById(R.id.call_record_to_detail_iv);

			holder.deleteIv = (ImageView) convertView
					.findViewById(R.id.call_record_delete_iv);

			holder.call_record_btns_rl = (RelativeLayout) convertView
					.findViewById(R.id.call_record_btns_rl);

			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the Holder stored as their tag, which avoids repeating the
			// findViewById lookups.
			holder = (Holder) convertView.getTag();
		}
		CallRecordItem callRecordItem = datas.get(position);
		final String name = callRecordItem.getName();
		final String phone = callRecordItem.getPhone();
		int count = callRecordItem.getCount();
		final int isContact = callRecordItem.getIsContact();
		final String account = callRecordItem.getAccount();
		// An isContact value other than 0 or 1 leaves the name and phone views as the recycled row
		// had them.
		if (isContact == 1) {
			holder.nameTv.setText(name);
			holder.phoneTv.setVisibility(View.VISIBLE);
			holder.phoneTv.setText(phone);
		} else if (isContact == 0) {
			holder.nameTv.setText(phone);
			holder.phoneTv.setVisibility(View.INVISIBLE);
		}
		// A count of 1 or less hides the count view, so a single call shows no number.
		if (count > 1) {
			holder.countTv.setVisibility(View.VISIBLE);
			holder.countTv.setText(count + "");
		} else {
			holder.countTv.setVisibility(View.INVISIBLE);
		}

		if (isShowDeleteBtn) {
			holder.toDetailIv.setVisibility(View.GONE);
			holder.deleteIv.setVisibility(View.VISIBLE);
			// Listeners are reassigned on every bind because a recycled row still carries the
			// previous item's listener.
			holder.call_record_btns_rl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (finalDb != null) {
								// Deletes every CallRecord sharing this item's name, phone,
								// account and contact flag, since those four fields together
								// identify one grouped item.
								finalDb.deleteByWhere(
										CallRecord.class,
										"name='" + escapeSql(name) + "' AND phone='"
												+ escapeSql(phone) + "' AND account='"
												+ escapeSql(account) + "' AND isContact="
												+ isContact);
								datas.remove(location);
								notifyDataSetChanged();
							}
						}
					});

		} else {
			holder.toDetailIv.setVisibility(View.VISIBLE);
			holder.deleteIv.setVisibility(View.GONE);
			holder.call_record_btns_rl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent toDetail = new Intent(
									context,
									CallRecordDetailActivity.class);
							toDetail.putExtra("name", name);
							toDetail.putExtra("phone", phone);
							toDetail.putExtra("isContact",
									isContact);
							toDetail.putExtra("position",
									location);
							// Request code 5 routes the detail screen's result back to this
							// activity's onActivityResult.
							context.startActivityForResult(toDetail, 5);
						}
					});
		}
		return convertView;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value such as a'b becomes a''b inside the quoted SQL literal;
		// null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public void setShowDeleteBtn(boolean isShowDeleteBtn) {
		this.isShowDeleteBtn = isShowDeleteBtn;
		notifyDataSetChanged();
	}

	private class Holder {
		TextView nameTv, phoneTv, countTv;
		ImageView toDetailIv, deleteIv;
		RelativeLayout call_record_btns_rl;
	}

}
