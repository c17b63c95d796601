/*
 * Supplies image views to a Gallery that cycles without end over a list of EarnbillContent items.
 * getCount reports Integer.MAX_VALUE whenever the list has entries. getItem and getView fold any
 * position back onto the list with a modulo, so scrolling keeps repeating the same pictures. Each
 * item's picture address goes to ImageLoader, which fills the row's ImageView. The constructor
 * also reads the stored account from the "userinfo" preferences and passes it through
 * EncryptTool.getAppSecret.
 */
package com.bradano.anycall.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valvilor.R;
import com.bradano.anycall.db.EarnbillContent;
import com.bradano.anycall.loadimg.ImageLoader;
import com.bradano.anycall.security.encrypt.tool.EncryptTool;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter{
	      private LayoutInflater mInflater;
	      private ImageLoader imageLoader;
	      /**
	       * The field has the same name as the SharedPreferences type. In this class, uses of that
	       * name resolve to the field.
	       */
	      private SharedPreferences SharedPreferences;
	      private String account;
	      private ArrayList<EarnbillContent> arrayListIndexFlash;

          public GalleryImageAdapter(Context context,ArrayList<EarnbillContent> arrayListIndexFlash) {
             this.arrayListIndexFlash = arrayListIndexFlash;
             mInflater = LayoutInflater.from(context);
             imageLoader = new ImageLoader(context.getApplicationContext());
             SharedPreferences = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
             // If no account is stored, an empty string is passed on.
             String user = SharedPreferences.getString("account","");
 			 account = EncryptTool.getAppSecret(user);
          }
          @Override
          public int getCount() {
        	 // The huge count lets the Gallery scroll as an endless strip. A null or empty list
        	 // gives 0, so nothing is drawn.
        	 if(arrayListIndexFlash != null && arrayListIndexFlash.size() > 0){
        		 return Integer.MAX_VALUE;
        	 }else{
        		 return 0;
        	 }
          }

          /**
           *  @return 可以为任意对象
           */
          @Override
          public Object getItem(int position) {
        	try{
        		if(arrayListIndexFlash != null && arrayListIndexFlash.size() > 0){
        			// A negative position is first shifted up by one list length. With 3 items, -1
        			// becomes 2, the last item. Positions below minus the size stay negative, get
        			// then throws, and the catch returns null.
        			if(position < 0){
        				position += arrayListIndexFlash.size();
        			}
        			// With 3 items, position 7 maps to 7 % 3 = 1, the second item.
        			position = position % arrayListIndexFlash.size();
        			
        			 return 	arrayListIndexFlash.get(position);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
             return null;
          }
          @Override
          public long getItemId(int position) {
             return position;
          }
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            try{
            	// Folds the position here, and getItem applies the same modulo again, which leaves
            	// an index already in range unchanged.
            	position = position % arrayListIndexFlash.size();
            	 EarnbillContent voide = (EarnbillContent) getItem(position);
                   // A new row is inflated on every call, and the passed convertView is replaced
                   // rather than reused.
                   convertView = mInflater.inflate(R.layout.item_feature,null);
                   ImageView i = (ImageView) convertView.findViewById(R.id.imageView1);
                   i.setScaleType(ImageView.ScaleType.FIT_XY);
                   // Together with FIT_XY above, this stretches each picture to the Gallery's full
                   // width, with a height that wraps the content.
                   Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
                   convertView.setLayoutParams(params);
                   String url = voide.getPicAddr();              
                   	imageLoader.DisplayImage(url, i);
                    
                   
            }catch(Exception e){
            	// On any failure the trace is printed and the method returns convertView as it
            	// stands at that point.
            	e.printStackTrace();
            }
             return convertView;
          }
	}
