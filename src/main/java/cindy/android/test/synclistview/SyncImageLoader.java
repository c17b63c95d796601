/*
 * Loads list-item images asynchronously and gates the work on the list's scroll state. loadImage
 * posts each request to the handler from runInOutherThread. That task waits on lock while loading
 * is blocked. It then loads unconditionally on the first load, or later only when the position
 * lies inside the range given to setLoadLimit. Images come from a soft-reference memory cache
 * first, then a disk cache on external storage, then the network. Results and errors are posted to
 * the handler created on the constructing thread, and lock, unlock and restore change the shared
 * flags that every queued task reads.
 */
package cindy.android.test.synclistview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {
	/**
	 * Monitor that blocked load tasks wait on and that unlock() notifies.
	 */
	private Object lock = new Object();
	
	/**
	 * Read both by load tasks and by result runnables; while false, new loads block and results
	 * that arrive are dropped.
	 */
	private boolean mAllowLoad = true;
	private boolean firstLoad = true;
	/**
	 * Inclusive position range; it applies only once firstLoad is false.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Bound to the Looper of the thread that constructs the loader, so listener callbacks run on
	 * that thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Keyed by URL. A cleared soft reference makes the next request fall through to disk or
	 * network.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	RunInOtherThread runInOutherThread = new RunInOtherThread();
	
	

	public SyncImageLoader() {
		 runInOutherThread.start();
	}
	
	/**
	 * Sets the range of list positions whose images are loaded while scrolling.
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void setLoadLimit(int startLoadLimit,int stopLoadLimit){
		// An inverted range is ignored and the previous range stays, e.g. setLoadLimit(10, 3)
		// changes nothing.
		if(startLoadLimit>stopLoadLimit){
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}
	
	/**
	 * Allows loading again, including the first load.
	 */
	public void restore(){
		mAllowLoad = true;
		firstLoad = true;
	}
	
	/**
	 * Blocks loading, e.g. while the list is scrolling.
	 */
	public void lock(){
		mAllowLoad = false;
		firstLoad = false;
	}
	
	/**
	 * Allows loading again and wakes up waiting load tasks.
	 */
	public void unlock(){
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}
	
	
	public void loadImage(Integer position, String imageUrl, OnImageLoadListener listener){
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer mPosition = position;
		
		runInOutherThread.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(!mAllowLoad){
		            synchronized(lock){
		                try {
		                	DebugUtil.debug("wait start.....");
							// Rechecked under the monitor because unlock sets the flag and
							// notifies while holding lock; a task arriving after unlock therefore
							// skips the wait instead of sleeping with no notify to come.
							if(!mAllowLoad) lock.wait();
							DebugUtil.debug("wait end.....");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		            }
				}
	            // Until lock() is first called, firstLoad is true, so every request loads
	            // regardless of the range.
	            if(mAllowLoad && firstLoad){
	            	loadImage(mImageUrl, mPosition, mListener);
	            	return;
	            }

	            // Example: after setLoadLimit(5, 12), position 7 loads and position 13 is dropped
	            // without any callback.
	            if(mAllowLoad && mPosition<=mStopLoadLimit && mPosition>=mStartLoadLimit){
	            	loadImage(mImageUrl, mPosition, mListener);
	            }				
			}
		});
	}
	
	
	private void loadImage(final String mImageUrl,final Integer mPosition,final OnImageLoadListener mListener){

    	if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
			final Drawable d = softReference.get();
			if (d != null) {
		    	// hand the cached drawable back on the UI thread
				 handler.post(new Runnable() {
					
					@Override
					public void run() {
						    // The flag is read again on the callback thread, so an image that
						    // arrives after lock() is discarded silently.
						    if(mAllowLoad)
						    	mListener.onImageLoad(mPosition, d);
					}
				});
				return;
			}
		}
		
        try {
            final Drawable d = loadImageFromUrl(mImageUrl);
            if(d != null){
	            // Only non-null drawables enter the memory cache.
	            imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
            }

		    	// hand the loaded drawable back on the UI thread
			    handler.post(new Runnable() {
			    	
			    	
					@Override
					public void run() {
						if(mAllowLoad)
							mListener.onImageLoad(mPosition, d);						
					}
				});

        } catch (IOException e) {
        	// Errors reach the listener even while loading is blocked, since this path does not
        	// check mAllowLoad.
        	handler.post(new Runnable() {				
				@Override
				public void run() {
					mListener.onError(mPosition);
				}
			});
            e.printStackTrace();
        }

	}

	public interface OnImageLoadListener {
		public void onImageLoad(Integer key, Drawable drawable);
		public void onError(Integer key);
	}
	
	public static Drawable loadImageFromUrl(String url) throws IOException {
		Drawable drawable = null;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// The file name comes from MD5.getMD5(url). The directory itself is created by
			// AnycallApplication.onCreate.
			File cachefile = new File(Environment
					.getExternalStorageDirectory()
					+ "/TestSyncListView/" + MD5.getMD5(url));
			if (cachefile.exists()) {
				FileInputStream fis = new FileInputStream(cachefile);
				try {
					Bitmap mbm = BitmapFactory.decodeStream(fis);
					drawable = new BitmapDrawable(mbm);
				} finally {
					fis.close();
				}
			} else {
				URL m = new URL(url);
				InputStream i = m.openStream();
				DataInputStream in = new DataInputStream(i);
				// Stays false if the copy throws, so the finally block deletes the partial file
				// rather than leaving a truncated cache entry.
				boolean saved = false;
				try {
					FileOutputStream out = new FileOutputStream(cachefile);
					try {
						// Copied in 1024-byte chunks until read returns -1.
						byte[] buffer = new byte[1024];
						int byteread = 0;

						while ((byteread = in.read(buffer)) != -1) {
							out.write(buffer, 0, byteread);
						}
					} finally {
						out.close();
					}
					saved = true;
				} finally {
					if (!saved) {
						cachefile.delete();
					}
					in.close();
				}

				// the download stream is used up, so decode the freshly cached file
				Bitmap mbm = BitmapFactory.decodeFile(cachefile.getPath());
				drawable = new BitmapDrawable(mbm);
			}
		} else {
			// Without mounted external storage there is no disk cache, and the network stream is
			// decoded directly.
			URL m = new URL(url);
			InputStream i = m.openStream();
			try {
				Bitmap mbm = BitmapFactory.decodeStream(i);
				drawable = new BitmapDrawable(mbm);
			} finally {
				i.close();
			}
		}
		return drawable;
	}
	
}
