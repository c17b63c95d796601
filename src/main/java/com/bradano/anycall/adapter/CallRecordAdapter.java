/*
 * Binds a list of grouped call-log entries to list rows, each showing a name or number, the
 * number's area, a repeat count and a call-type icon. getView fills a recycled row and wires its
 * button area according to a shared delete-mode flag that setShowDeleteBtn changes. In delete mode
 * a tap removes the matching call records from the FinalDb store and the entry from the backing
 * list. Otherwise a tap opens a detail screen for the entry. The constructor keeps the caller's
 * list itself, so removals here change that same list.
 */
package com.bradano.anycall.adapter;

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
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.activitys.ContactInActivity;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.db.CallRecordItem;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class CallRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private ArrayList<CallRecordItem> datas;
	/**
	 * When true, rows show the delete icon and their button area deletes instead of opening
	 * details; it changes only through setShowDeleteBtn.
	 */
	private boolean isShowDeleteBtn;
	/**
	 * May be null; then delete taps do nothing at all, not even removing the row.
	 */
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
		// The position doubles as the id, so an entry's id changes after a row above it is
		// deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final int location = position;

		// Views are inflated and looked up once per row view; later binds reuse the Holder kept in
		// the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_record_item, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.call_record_name);
			holder.phoneTv = (TextView) convertView
					.findViewById(R.id.call_record_phone);
			holder.countTv = (TextView) convertView
					.findViewById(R.id.call_record_count);
			holder.attribution = (TextView) convertView
					.findViewById(R.id.call_record_attribution);
			holder.toDetailIv = (ImageView) convertView
					.findViewById(R.id.call_record_to_detail_iv);
			holder.deleteIv = (ImageView) convertView
					.findViewById(R.id.call_record_delete_iv);
			holder.call_record_btns_rl = (RelativeLayout) convertView
					.findViewById(R.id.call_record_btns_rl);

			holder.callLog = (ImageView) convertView
					.findViewById(R.id.call_log_type_iv);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CallRecordItem callRecordItem = datas.get(position);
		final String name = callRecordItem.getName();
		final String phone = callRecordItem.getPhone();
		int count = callRecordItem.getCount();
		final int isContact = callRecordItem.getIsContact();
		final String account = callRecordItem.getAccount();
		final int callLog = callRecordItem.getCallType();

		// An area lookup is tried only for strings Utils accepts as phone numbers; a null or empty
		// lookup result falls back to "未知".
		if (Utils.isPhoneNumber(phone)) {
			String bution = FindAreaByPhoneNumber.getAreaInfo(phone, context);
			if (bution == null || bution.equals("")) {
				holder.attribution.setText("未知");
			} else {
				holder.attribution.setText(FindAreaByPhoneNumber.getAreaInfo(
						phone, context));
			}

		} else {
			holder.attribution.setText("未知");
		}

		// Entries with isContact 1 show the contact name above the number, while 0 shows the
		// number in both places; any other value leaves both texts as the recycled view last had
		// them.
		if (isContact == 1) {
			holder.nameTv.setText(name);
			holder.phoneTv.setVisibility(View.VISIBLE);
			holder.phoneTv.setText(phone);
		} else if (isContact == 0) {
			holder.nameTv.setText(phone);
			holder.phoneTv.setVisibility(View.VISIBLE);
			holder.phoneTv.setText(phone);
		}

		// A count of 3 shows "(3)"; a count of 1 or less hides the text, and INVISIBLE keeps its
		// space so the row layout does not shift.
		if (count > 1) {
			holder.countTv.setVisibility(View.VISIBLE);
			holder.countTv.setText("(" + count + ")");
		} else {
			holder.countTv.setVisibility(View.INVISIBLE);
		}

		// Call types 1 to 3 have their own icon; any other type shows type 1's, as a new row does.
		if (callLog == 1) {
			holder.callLog.setImageDrawable(context.getResources().getDrawable(
					R.drawable.calllog_typ_1));
		} else if (callLog == 2) {
			holder.callLog.setImageDrawable(context.getResources().getDrawable(
					R.drawable.calllog_typ_2));
		} else if (callLog == 3) {
			holder.callLog.setImageDrawable(context.getResources().getDrawable(
					R.drawable.calllog_typ_3));
		} else {
			holder.callLog.setImageDrawable(context.getResources().getDrawable(
					R.drawable.calllog_typ_1));
		}

		if (isShowDeleteBtn) {
			holder.toDetailIv.setVisibility(View.GONE);
			holder.deleteIv.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind because a recycled view may still carry the
			// other mode's listener.
			holder.call_record_btns_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (finalDb != null) {
						// The where clause matches every stored CallRecord that shares this
						// entry's name, phone, account and contact flag, so all such rows are
						// deleted in one call.
						finalDb.deleteByWhere(CallRecord.class, "name='" + escapeSql(name)
								+ "' AND phone='" + escapeSql(phone) + "' AND account='"
								+ escapeSql(account) + "' AND isContact=" + isContact);
						// location is the position captured when this row was bound;
						// notifyDataSetChanged then rebinds all rows so the remaining ones get
						// fresh positions.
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
					Intent toDetail = new Intent(context,
							ContactInActivity.class);
					toDetail.putExtra("contactName", name);
					toDetail.putExtra("phone", phone);
					toDetail.putExtra("isContact", isContact);
					toDetail.putExtra("position", location);
					toDetail.putExtra("tab", 0);
					// Started for a result with request code 5; the extras carry the entry's name,
					// phone, contact flag, list position and tab 0.
					context.startActivityForResult(toDetail, 5);
				}
			});
		}

		return convertView;
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal
	private static String escapeSql(String value) {
		// A null value passes through unchanged; for example it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Changing the mode rebinds every visible row so the icons and click actions switch at once.
	 */
	public void setShowDeleteBtn(boolean isShowDeleteBtn) {
		this.isShowDeleteBtn = isShowDeleteBtn;
		this.notifyDataSetChanged();
	}

	private class Holder {
		TextView nameTv;
		TextView countTv;
		TextView phoneTv;
		TextView attribution;
		ImageView toDetailIv;
		ImageView deleteIv;
		RelativeLayout call_record_btns_rl;
		ImageView callLog;
	}

}
