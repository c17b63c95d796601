package cindy.android.test.synclistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvilor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BookModel: icon, name and text. Icons load through SyncImageLoader; when one arrives, the
 * row's ImageView is found in the list by its tag (the row position) and gets the picture.
 */
public class BookItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ListView mListView;
	private List<BookModel> mModels = new ArrayList<BookModel>();
	private SyncImageLoader syncImageLoader = new SyncImageLoader();

	public BookItemAdapter(Context context, ListView listView) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
	}

	/**
	 * Adds a row: name, download url, icon url and the text shown under the name.
	 */
	public void addBook(String bookName, String outBookUrl, String outBookPic, String giftMoney) {
		BookModel model = new BookModel();
		model.book_name = bookName;
		model.out_book_url = outBookUrl;
		model.out_book_pic = outBookPic;
		model.giftMoney = giftMoney;
		mModels.add(model);
	}

	/**
	 * Removes every row and refreshes the list.
	 */
	public void clean() {
		mModels.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes every row without refreshing the list.
	 */
	public void mModelsClear() {
		mModels.clear();
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_item_adapter, parent, false);
		}
		BookModel model = mModels.get(position);
		ImageView iconIv = (ImageView) convertView.findViewById(R.id.sItemIcon);
		TextView titleTv = (TextView) convertView.findViewById(R.id.sItemTitle);
		TextView infoTv = (TextView) convertView.findViewById(R.id.sItemInfo);
		titleTv.setText(model.book_name);
		infoTv.setText(model.giftMoney);
		iconIv.setImageResource(android.R.drawable.sym_def_app_icon);
		iconIv.setTag(position);
		// The "no recommendation" row has no icon url.
		if (model.out_book_pic != null) {
			syncImageLoader.loadImage(position, model.out_book_pic, imageLoadListener);
		}
		return convertView;
	}

	private SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer key, Drawable drawable) {
			View view = mListView.findViewWithTag(key);
			if (view != null && drawable != null) {
				((ImageView) view).setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer key) {
		}
	};
}
