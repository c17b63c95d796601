/*
 * Lists system messages for MessageSystemActivity. Each row shows four things: a title line (the
 * title, or the content when the title is empty), the full content, the day and a picture. The
 * picture address is the item's picture path appended to a fixed media address, and ImageLoader
 * fills the row icon from it. Rows are recycled through a Holder kept in the view's tag.
 * setDataList swaps the backing list and redraws.
 */
package com.bradano.anycall.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.MessageSystemActivity;
import com.bradano.anycall.loadimg.ImageLoader;
import com.bradano.anycall.security.constant.MessageCenterItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class MessageSystemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MessageSystemActivity context;
	private ArrayList<MessageCenterItem> datas;
	private boolean isShowDeleteBtn;
	private FinalDb finalDb;
	private ImageLoader imageloader;

	public MessageSystemAdapter(MessageSystemActivity context,
			ArrayList<MessageCenterItem> datas, FinalDb finalDb) {
		super();
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(this.context);
		this.finalDb = finalDb;
		imageloader = new ImageLoader(context);
	}

	/**
	 * @param isShowDeleteBtn
	 *            the isShowDeleteBtn to set
	 */
	public void setIsShowDeleteBtn(boolean isShowDeleteBtn) {
		this.isShowDeleteBtn = isShowDeleteBtn;
		notifyDataSetChanged();
	}

	/**
	 * The old list is cleared before the swap. Passing the same list object therefore leaves it
	 * empty.
	 */
	public void setDataList(ArrayList<MessageCenterItem> datas) {
		if (this.datas != null) {
			this.datas.clear();
		}
		this.datas = datas;
		notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		MessageCenterItem mci = datas.get(position);
		// Views are inflated and looked up only for new rows. Recycled rows bring their Holder
		// back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, null);
			holder = new Holder();
			holder.mes_icon = (ImageView) convertView.findViewById(R.id.mes_icon);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_display = (TextView) convertView
					.findViewById(R.id.msg_display);
			holder.msg_content = (TextView) convertView
					.findViewById(R.id.msg_content);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String title = mci.getTitle();
		String content = mci.getContent();
		// Seconds become milliseconds, so 1 becomes 1000.
		long time = mci.getTime() * 1000L;
		// TextUtils.isEmpty treats null as empty, so a missing title also falls back to the
		// content.
		if (!TextUtils.isEmpty(title)) {
			holder.msg_display.setText(title);
		} else {
			holder.msg_display.setText(content);
		}
		holder.msg_content.setText(content);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		holder.msg_time.setText(sdf.format(time));
		// The picture value is appended as is. A null picture ends the address with the text
		// "null".
		String web_url = "http://ws.media-host.example/push_market_media" + mci.getPicture();
		imageloader.DisplayImage(web_url, holder.mes_icon);
		return convertView;
	}

	private class Holder {
		public ImageView mes_icon;
		public TextView msg_display, msg_time, msg_content;
	};
}
