/*
 * Lists message-center entries, each showing its title (or its content when the title is empty)
 * and its day, and lets the user delete one entry at a time. A row's delete icon shows only while
 * setIsShowDeleteBtn(true) is in effect. Tapping it creates a fresh RemoveHandler holding that
 * entry and starts a MessageDeleteSingleTask with the user id, message id and "1". The task
 * reports back through the handler. On code 1 the entry leaves the list and the local FinalDb, the
 * list redraws, and the activity's checkVisbile runs. Other codes show toasts or a dialog.
 */
package com.bradano.anycall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.activitys.MessageCenterActivity;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.constant.MessageCenterItem;
import com.bradano.anycall.task.MessageDeleteSingleTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;

public class MessageCenterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MessageCenterActivity context;
	private ArrayList<MessageCenterItem> datas;
	private boolean isShowDeleteBtn;
	private FinalDb finalDb;
	/**
	 * Holds the running delete task. The handler clears it whenever any result arrives.
	 */
	MessageDeleteSingleTask mMessageDeleteSingleTask = null;
	/**
	 * Replaced on each delete tap, so each task reports to a handler that keeps the entry its own
	 * tap chose.
	 */
	RemoveHandler mHandler ;

	public MessageCenterAdapter(MessageCenterActivity context,
			ArrayList<MessageCenterItem> datas, FinalDb finalDb) {
		super();
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(this.context);
		this.finalDb = finalDb;
		isShowDeleteBtn = false;// 默认不显示
		mHandler = new RemoveHandler();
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
		// Final so the click listener below can capture this row's entry.
		final MessageCenterItem mci = datas.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_center_item, null);
			holder = new Holder();

			holder.icon_delete = (ImageView) convertView
					.findViewById(R.id.icon_delete);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_display = (TextView) convertView
					.findViewById(R.id.msg_display);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String title = mci.getTitle();
		String content = mci.getContent();
		// Item times are in seconds. For example, 86400 becomes 86400000 ms for the formatter.
		long time = mci.getTime() * 1000L;
		if (!TextUtils.isEmpty(title)) {
			holder.msg_display.setText(title);
		} else {
			holder.msg_display.setText(content);
		}
		// Shows a two-digit month and day followed by Chinese unit characters, with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		holder.msg_time.setText(sdf.format(time));
		if (isShowDeleteBtn) {
			holder.icon_delete.setVisibility(View.VISIBLE);
		} else {
			holder.icon_delete.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row's icon deletes the entry it now
		// shows.
		holder.icon_delete.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				mHandler = new RemoveHandler();
				mHandler.setRemoveItem(mci);
				remove();
			}
		});
		return convertView;
	}

	private class Holder {
		public ImageView icon_delete;
		public TextView msg_display, msg_time;
	}
	/**
	 * Each delete gets its own handler, so each success removes the item that was deleted.
	 */
	public void remove(){
		// Does nothing until an entry has been set. The user id falls back to an empty string if
		// none is stored.
		if(mHandler.mci != null ){
			String userid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
					.getString("userId", "");
			mMessageDeleteSingleTask = new MessageDeleteSingleTask(context,mHandler);
			String []params = new String[]{userid,mHandler.mci.getMsgId()+"","1"};
			mMessageDeleteSingleTask.execute(params);
		}
	}
	
	
	public class RemoveHandler extends Handler {
		public MessageCenterItem mci = null;
		
		public void  setRemoveItem(MessageCenterItem mci){
			this.mci = mci;
		}
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the null check, so even an empty message drops the task reference.
			mMessageDeleteSingleTask = null;
			if (msg == null) {
				return;
			}
			ResponseParser res = null;
			// The what code picks the branch. obj is cast to ResponseParser, and the cast throws
			// if obj holds another type.
			res = (ResponseParser) msg.obj;
				switch (msg.what) {
				case 100:
					JSONArray requ1 = res.getDataJsonArray();
					HandleResult.handleVersion(requ1,
							context, true);
					break;
				// -2 has no body and falls through to -1, so both show the server's message as a
				// toast.
				case -2:
					
				case -1:
					try {
						UiTools.myToast(context,
								res.getMsg(), 0);
					} catch (Exception e) {
					}
					break;
				case 1:// 删除成功
					if (res != null) {
						res.getDataJsonArray();
					}
					if(datas != null ){
						
						// Removes the entry from the list by equality, then from the local
						// FinalDb. mci is nulled so this handler cannot remove it twice.
						datas.remove(mci);
						finalDb.delete(mci);
						mci = null;
						UiTools.myToast(context, "删除成功", Toast.LENGTH_SHORT);
						notifyDataSetChanged();
						if(context != null){
							context.checkVisbile();
						}
					}
					
					break;
				case -3:
					// -3 shows the no-connection string.
					UiTools.myToast(context, R.string.no_connect, 0);
					break;
				case -10:
					try {
						// -10 opens a dialog built from the "userinfo" preferences. Any exception
						// from it is ignored.
						HandleResult.dialog(context,
								context.getSharedPreferences(
										"userinfo",
										Context.MODE_PRIVATE));
					} catch (Exception e) {

					}
					break;
			
			}
		}
	}
}
