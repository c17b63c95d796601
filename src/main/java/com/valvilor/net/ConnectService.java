package com.valvilor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvilor.Tools;
import com.log.SLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

public class ConnectService {

	public static final String anyCallUrlModel = "http://{0}/mobileclient/anycall.php?";
	public static final String anyCallIp = "ws.voiceservice.example";
	public static final String telecomIp = "10.0.0.172";

	public static String getHtml(String param, String encoding, Context context) throws Exception{        
		String html = null;
        HttpURLConnection conn = Tools.getConnection(context, anyCallUrlModel, telecomIp, 
        		anyCallIp, param);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Charset","utf-8");
        conn.setConnectTimeout(7000);
        conn.setReadTimeout(12000);
        SLog.out("ResponseCode = "+conn.getResponseCode());
        if(conn.getResponseCode()==200){
        	BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
            byte[] data = readStream(inStream);
    		 html = new String(data,encoding);
    		 html = html.trim();
        }
        conn.disconnect();
        
		if (html == null || "".equals(html)) {
			html = null;
		} else {
			SLog.out("requestHTML: " + html);
			if (!html.matches("^[c|C][m|M][d|d].*")) {
				System.out.println("解析失败");
				html = null;
			} else {
				System.out.println("解析成功");
			}
		}
        return html;
	}	
	
	    private static byte[] readStream(BufferedInputStream in) throws Exception{  
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  //内存流
	        byte[] buffer = new byte[1024];  
	        int len = 0;  
	        while( (len=in.read(buffer) )!=-1){  
	            outStream.write(buffer, 0, len);  
	        } 
	        outStream.close();
	        in.close();
	        return outStream.toByteArray();  
	    } 	
	    
	    //检测网络是否打开
	    public static boolean isConnect(Context context) {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						if (info.isAvailable()) {
							if(info.getState()==NetworkInfo.State.CONNECTED){
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				SLog.out(e.toString());
				return false;
			}
			return false;
		}	    
	    
}
