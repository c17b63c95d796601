/*
 * Downloads a file over HTTP GET into a directory on external storage, passes it to
 * Tools.openFile, and shows a success or failure toast. The constructor splits the URL into its
 * host and a template with {0} in place of the host, and Tools.getConnection receives both along
 * with a fixed alternate address. doInBackground streams the body through SaveFile.WriteInput,
 * which reports (-4, percent) pairs. onProgressUpdate turns those pairs into Messages for the
 * NotificationHandler. The static resultfile holds the last saved file, or null after a failure.
 */
package com.valvilor.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.valvilor.R;
import com.valvilor.Tools;
import com.valvilor.ui.NotificationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadTask extends AsyncTask<Void,Integer, Integer>{
	private String fileurl,FilePath,filename;
	/**
	 * Static, so it is shared by every instance and reset to null at the start of each download.
	 */
	public static File resultfile;
	private Context context;
	private NotificationHandler handler;
	public static URL url=null;
	private String anyCallIp,anyCallUrlModel,telecomIp;
	
	public DownLoadTask(Context context,String url,String FilePath,String filename,NotificationHandler handler){
		this.context=context;
		this.fileurl=url;
		this.FilePath=FilePath;
		this.filename=filename;
		this.handler=handler;
		String reg="http://([^/]+)/.*";
		Pattern p=Pattern.compile(reg);
		Matcher m=p.matcher(fileurl);
		m.find();
		anyCallIp=m.group(1);
		anyCallUrlModel=fileurl.replace(anyCallIp, "{0}");
		telecomIp="10.0.0.172";
	}
	@Override
	protected Integer doInBackground(Void... params) {
		resultfile=null;
		try {
			SaveFile file=new SaveFile();
			HttpURLConnection urlcon=Tools.getConnection(context, anyCallUrlModel, telecomIp, anyCallIp, "");
			urlcon.setDoInput(true);
			urlcon.setRequestMethod("GET");
			urlcon.setRequestProperty("Accept", "*/*");
			urlcon.setConnectTimeout(10*1000);
			// Any status other than 200 returns -1, which onPostExecute shows as a failure toast.
			if(urlcon.getResponseCode()!=200){
				System.out.println("访问失败Code="+urlcon.getResponseCode());
				return -1;
			}
			System.out.println("访问成功");
			BufferedInputStream input=new BufferedInputStream(urlcon.getInputStream());
			// getContentLength is -1 when the length is unknown; WriteInput then reports 0 percent
			// for every chunk.
			resultfile=file.WriteInput(FilePath, filename,input,urlcon.getContentLength());
			input.close();
			if(resultfile==null){
				System.out.println("没有文件");
				return -1;
			}
			Tools.openFile(context, resultfile);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The context is cast to Activity, so the task must be built with an Activity.
		if(result==-1) Tools.myToast((Activity)context, "下载失败", R.drawable.toast_error);
		else if(result==1) Tools.myToast((Activity)context, "下载成功", R.drawable.toast_succ);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Message msg;
		if(handler!=null){
			msg=handler.obtainMessage();
			// values[0] is the message kind, which WriteInput always passes as -4, and values[1]
			// is the percentage.
			msg.what=values[0];
			msg.arg1=values[1];
			handler.sendMessage(msg);	
		}
	}
	
	class SaveFile{
		public String FilePath;
		public SaveFile(){
			 // The base directory is the external storage root plus a slash, and every path below
			 // is resolved against it.
			 FilePath=Environment.getExternalStorageDirectory()+"/";
		}
		public String GetFilePath(){
			return FilePath;
		}
		
		public File CreatFile(String filename) throws IOException{
			// An existing file of the same name is deleted, so each download starts from an empty
			// file.
			File file=new File(FilePath+filename);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			return file;
		}
		
		public File CreatDir(String dirname){
			File dir=new File(FilePath+dirname);
			if(!dir.exists()){
				// mkdir creates only the last path level, so the parent of dirname must already
				// exist.
				dir.mkdir();
			}
			return dir;
		}
		
		public boolean FileExist(String filename){
			File file=new File(FilePath+filename);
			return file.exists();
		}
		
		public File WriteInput(String FilePath,String filename,BufferedInputStream input,int endProgress){
			File file=null;
			OutputStream output=null;
			try {
				// Both calls prefix the storage root, so FilePath is relative to it and the file
				// lands at root + FilePath + filename.
				CreatDir(FilePath);
				file=CreatFile(FilePath+filename);
				output=new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int size;
				int currProgress=0;
				int refresh=1;
				int currfressProgress=0;
				while ((size=input.read(buffer)) != -1) {
					output.write(buffer, 0, size);
					currProgress+=size;
					// Long multiplication keeps large files from overflowing int. For example,
					// 409600 of 819200 bytes gives 50.
					currfressProgress = endProgress>0 ? (int)((currProgress*100L)/endProgress) : 0;
					// progress is reported straight to the handler on every chunk
					if(currProgress==size){
						 onProgressUpdate(-4, currfressProgress);
					}else if(currProgress==endProgress){
						onProgressUpdate(-4, 100);
					}else{
						refresh++;
						onProgressUpdate(-4, currfressProgress);
					}
				}
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// On any read or write error, the partial file is removed and null is returned.
				if(file!=null) file.delete();
				file=null;
			}finally{
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
					if(file!=null) file.delete();
					file=null;
				}
			}
			return file;
		}
	}
}
