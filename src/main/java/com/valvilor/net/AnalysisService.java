package com.valvilor.net;

import android.content.Context;

import com.valvilor.Tools;
import com.log.SLog;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalysisService {
	
	public static String[] login_analysisString(String srtAccount,String srtPassword,Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
				String obj = Tools.md5in(srtPassword);
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=login"+"&user=" + srtAccount
			    +"&pwd=" + obj; 
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    SLog.out("urlError");
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[13];
			// collect start/end offsets of every value; ',' splits a value into further parts
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}else if(temp[i]==','){
						count[pointer++]=i;
						count[pointer++]=i+1;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[count[5]-count[4]];
		    char[] tempStr4 = new char[count[7]-count[6]];
		    char[] tempStr5 = new char[count[9]-count[8]];
		    char[] tempStr6 = new char[count[11]-count[10]];
		    char[] tempStr7 = new char[size-count[12]];		   
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], count[5], tempStr3, 0);
		    resultStr.getChars(count[6], count[7], tempStr4, 0);
		    resultStr.getChars(count[8], count[9], tempStr5, 0);
		    resultStr.getChars(count[10], count[11], tempStr6, 0);
		    resultStr.getChars(count[12], size, tempStr7, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String session = String.valueOf(tempStr3);
		    String resstr = String.valueOf(tempStr4);
		    String lver = String.valueOf(tempStr5);
		    String hver = String.valueOf(tempStr6);
		    String regtel = String.valueOf(tempStr7);		    
		    ret = new String[]{cmd,result,session,resstr,lver,hver,regtel,srtAccount,srtPassword};
		    LoginData.save(ret);
		    SLog.out("saved");
		}
		return ret;		 
	}	
	
	
	/**
	 * 注销
	 */
	public static String[] logout_analysisString(String user,String pwd,String session,Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
				String obj = Tools.md5in(pwd);
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=logout"+"&user=" + user
			    	+"&pwd=" +obj 
			    	+"&session="+session; 
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[5];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[size-count[4]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], size, tempStr3, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    ret = new String[]{cmd,result,resstr};
		    LogoutData.save(ret);
		}
		return ret;		 
	}
	
	/**
	 * call请求
	 */
	public static String[] call_analysisString(String user,String pwd,String session,String callee,String called,Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=call"+"&user=" + user
			    	+"&pwd=" + Tools.md5in(pwd) 
			    	+"&session="+session
			    	+"&callee="+callee
			    	+"&called="+called; 
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
			    System.out.println(called + " 请求服务器结果" +resultStr);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[9];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[count[5]-count[4]];
		    char[] tempStr4 = new char[count[7]-count[6]];
		    char[] tempStr5 = new char[size-count[8]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], count[5], tempStr3, 0);
		    resultStr.getChars(count[6], count[7], tempStr4, 0);
		    resultStr.getChars(count[8], size, tempStr5, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    String callsn = String.valueOf(tempStr4);
		    String cee = String.valueOf(tempStr5);		    
		    ret = new String[]{cmd,result,resstr,callsn,cee};
		    CallData.save(ret);
		}
		return ret;		 
	}
	
	/**
	 * 查询余额
	 */
	public static String[] getbalance_analysisString(String user,String pwd,String session,Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=getbalance"+"&user=" + user
			    	+"&pwd=" + Tools.md5in(pwd) 
			    	+"&session="+session; 
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[7];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[count[5]-count[4]];
		    char[] tempStr4 = new char[size-count[6]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], count[5], tempStr3, 0);
		    resultStr.getChars(count[6], size, tempStr4, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    String balance = String.valueOf(tempStr4);
		    ret = new String[]{cmd,result,resstr,balance};
		    GetBalanceData.save(ret);
		}
		return ret;		 
	}
	
	
	
	/**
	 * 检查活动
	 */
	public static String[] getActivity_analysisString(String user,String pwd,Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=isActivity"+"&user=" + user
			    	+"&pwd=" + Tools.md5in(pwd); 
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		    return null;
		}
		if(resultStr==null) return null;
		String[] tempRet = resultStr.split("&",3);
		if(tempRet.length<3) return null;
	    String cmd = tempRet[0].split("cmd=")[1];
	    String result = tempRet[1].split("result=")[1];
	    String resstr = null;
	    if(result.equals("1")||result.equals("-1")){
	    	resstr = tempRet[2].split("url=", -1)[1];
	    }else{
	    	resstr = tempRet[2].split("resstr=", -1)[1];
	    }
	    ret = new String[]{cmd,result,resstr};
	    GetActivityData.save(ret);
		return ret;		 
	}	
	
	/**
	 * 充值
	 */
	public static String[] cardcharge_analysisString(String chargenum,String chargeinfo,
			Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=cardcharge"
			    	+"&userinfo="+Tools.Base64in(LoginData.user+","+chargenum)
			    	+"&chargeinfo="+Tools.Base64in(chargeinfo);
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[5];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[size-count[4]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], size, tempStr3, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    ret = new String[]{cmd,result,resstr};
		    CardChargeData.save(ret);
		}
		return ret;		 
	}
	
	/**
	 * 获取更新的url
	 */
	public static String[] getupdateurl_analysisString(Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=getupdateurl";
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[9];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[count[5]-count[4]];
		    char[] tempStr4 = new char[count[7]-count[6]];
		    char[] tempStr5 = new char[size-count[8]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], count[5], tempStr3, 0);
		    resultStr.getChars(count[6], count[7], tempStr4, 0);
		    resultStr.getChars(count[8], size, tempStr5, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    String latestver = String.valueOf(tempStr4);
		    String url = String.valueOf(tempStr5);
		    ret = new String[]{cmd,result,resstr,latestver,url};
		    GetUpdateUrlData.save(ret);
		    SLog.out(latestver);
		}
		return ret;		 
	}
	/**
	 * 修改密码
	 */
	public static String[] repwd_analysisString(String user,String oldpwd,String newpwd,Context context){	
		
		String[] ret = null;
		String resultStr = null;		
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=repwd"
			    	+"&user="+user
			    	+"&pwd="+Tools.md5in(oldpwd)
			    	+"&newpwd="+URLEncoder.encode(newpwd, "UTF-8");
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[5];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[size-count[4]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], size, tempStr3, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    ret = new String[]{cmd,result,resstr};
		    RepwdData.save(ret);
		}
		return ret;		 	
	}
	
	/**
	 * 注册
	 */
	public static String[] register_analysisString(String regtel,Context context){	
		
		String[] ret = null;
		String resultStr = null;		
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=register"
			    	+"&regtel="+regtel;
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		}
		if(resultStr!=null) {
			int size = resultStr.length();
			char[] temp = resultStr.toCharArray();
			boolean flag = false;
			int pointer = 0 ;
			int[] count = new int[5];
		    for(int i=0;i<size && pointer<count.length;i++){	
				if(!flag){
					if(temp[i]=='='){
						flag=true;
						count[pointer++]=i+1;
					}
				}else{
					if(temp[i]=='&'){
						flag=false;
						count[pointer++]=i;
					}
				}			
			}	
			if(pointer<count.length) return ret;
		    char[] tempStr1 = new char[count[1]-count[0]];
		    char[] tempStr2 = new char[count[3]-count[2]];
		    char[] tempStr3 = new char[size-count[4]];
		    resultStr.getChars(count[0], count[1], tempStr1, 0);
		    resultStr.getChars(count[2], count[3], tempStr2, 0);
		    resultStr.getChars(count[4], size, tempStr3, 0);
		    String cmd = String.valueOf(tempStr1);
		    String result = String.valueOf(tempStr2);
		    String resstr = String.valueOf(tempStr3);
		    ret = new String[]{cmd,result,resstr};
		    RegisterData.save(ret);
		}
		return ret;		 	
	}
	
	/**
	 * 充值的页面内容
	 */
	public static String[] chargePageInfoAnalysisString(Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=chargepageinfo";
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		    return null;
		}
		if(resultStr==null) return null;
		Pattern p = Pattern.compile(".*result=([0-9]+)&.*resstr=(.*)");
		Matcher m = p.matcher(resultStr);
		if(!m.find()) return null;
		ret = new String[]{m.group(1),m.group(2)};
		System.out.println(ret[1]);
		ChargePageInfo.save(ret);
		return ret;		 
	}	
	
	
	/**
	 * 取得帮助信息
	 */
	public static String[] helpInfoAnalysisString(Context context){
		String[] ret = null;
		String resultStr = null;
		try{			
			    String param = "clienttype="+Tools.getVersionCode(context)+"&cmd=helpinfo";
			    resultStr = ConnectService.getHtml(param , "UTF-8", context);
		} catch (Exception e){
		    e.printStackTrace();
		    return null;
		}
		if(resultStr==null) return null;
		Pattern p = Pattern.compile(".*result=([0-9]+)&.*resstr=(.*)");
		Matcher m = p.matcher(resultStr);
		if(!m.find()) return null;
		ret = new String[]{m.group(1),m.group(2)};
		HelpInfo.save(ret);
		return ret;	
	}
	
	/**
	 * 获取验证码
	 */
	public static String[] getCode_analysisString(String regtel, int type, Context context) {
		String[] ret = null;
		String resultStr = null;
		try {
			String param = "clienttype=" + Tools.getVersionCode(context)
					+ "&cmd=getValidateCode" + "&type=" + type + "&regtel="
					+ regtel;
			resultStr = ConnectService
					.getHtml(param, "UTF-8", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SLog.out("net result = " + resultStr);
		if (resultStr != null) {
			String[] tempRet = resultStr.split("&", 3);
			if (tempRet.length < 2) return ret;
			String cmd = tempRet[0].split("cmd=")[1];
			String result = tempRet[1].split("result=")[1];
			String resstr = tempRet.length < 3 ? "" : tempRet[2].split("resstr=", -1)[1];
			ret = new String[] { cmd, result, resstr };
			GetCodeData.save(ret);
		}
		return ret;
	}	
	
	/**
	 * 新的注册
	 */
	public static String[] newRegister_analysisString(String registePwd,String regtel,String validateCode,
	  Context context){
		String[] ret = null;
		String resultStr = null;
		try {
			String param = "clienttype=" + Tools.getVersionCode(context) 
					+ "&cmd=newRegeiste" 
					+ "&validateCode=" + validateCode
					+ "&regtel=" + regtel
					+ "&registePwd=" + URLEncoder.encode(registePwd, "UTF-8");		
			resultStr = ConnectService
					.getHtml(param, "UTF-8", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SLog.out("net result = " + resultStr);
		if (resultStr != null) {
			String[] tempRet = resultStr.split("&", 3);
			if (tempRet.length < 2) return ret;
			String cmd = tempRet[0].split("cmd=")[1];
			String result = tempRet[1].split("result=")[1];
			String resstr = tempRet.length < 3 ? "" : tempRet[2].split("resstr=", -1)[1];
			ret = new String[] { cmd, result, resstr };
			NewRegisterData.save(ret);
		}
		return ret;
		
	}
	
	/**
	 * 找回密码
	 */
	public static String[] findbackPwd_analysisString(String newPwd, String regtel,
			String validateCode, Context context) {
		String[] ret = null;
		String resultStr = null;
		try {
			String param = "clienttype=" + Tools.getVersionCode(context) 
					+ "&cmd=backPassWord" 
					+ "&validateCode=" + validateCode
					+ "&regtel=" + regtel
					+ "&newPwd=" + URLEncoder.encode(newPwd, "UTF-8");		
			resultStr = ConnectService
					.getHtml(param, "UTF-8", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SLog.out("net result = " + resultStr);
		if (resultStr != null) {
			String[] tempRet = resultStr.split("&", 3);
			if (tempRet.length < 2) return ret;
			String cmd = tempRet[0].split("cmd=")[1];
			String result = tempRet[1].split("result=")[1];
			String resstr = tempRet.length < 3 ? "" : tempRet[2].split("resstr=", -1)[1];
			ret = new String[] { cmd, result, resstr };
			FindbackPwdData.save(ret);
		}
		return ret;
	}
	
}
