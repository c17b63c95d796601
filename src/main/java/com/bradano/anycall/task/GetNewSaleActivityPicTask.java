/*
 * Downloads a single image from a full URL in the background and passes it to a Handler.
 * doInBackground stores the Bitmap in mImage and returns 1 when one was loaded. It returns -2 when
 * none was loaded or an exception was thrown, and -3 when there is no connection. onPostExecute
 * posts that code as Message.what and mImage as Message.obj.
 */
package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.param.ResponseParser;

public class GetNewSaleActivityPicTask extends AsyncTask<Void, Integer, Integer> {

	private Message msg = new Message();
	private boolean isTasking;
	private ResponseParser parser;
	private Context context;
	private Handler handler;
	private SharedPreferences shared;
	private String mPicUrl = "";
	private Bitmap mImage; 

	public GetNewSaleActivityPicTask(Context context, Handler handler, String picUrl) {
		this.context = context;
		this.handler = handler;
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.mPicUrl = picUrl;
	}

    @Override
    protected Integer doInBackground(Void... params) {
            int state = -1;
            isTasking= true;
        if (!HttpClient.isConnect(context)) {
                return -3;
        }
        try {
        	mImage = HttpClient.LoadImageWithFullUrl(context, mPicUrl);
        	// A null bitmap from the loader counts as failure, the same as an exception.
        	if (mImage != null) {
				state = 1;
			} else {
				state = -2;
			}
        } catch (Exception e) {
        		e.printStackTrace();
                state = -2;
        }
        return state;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        isTasking = false;
        if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = result;
                // Unlike the JSON tasks, obj carries the Bitmap itself, and it is null for any
                // result other than 1.
                msg.obj = mImage;
                handler.sendMessage(msg);
        }
    }
}
