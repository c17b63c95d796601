package com.bradano.anycall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import com.bradano.anycall.constant.NetConfig;
import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.ui.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 通用工具：加载框、拼音与T9、联系人查询、号码判断、文件读写等
 */
public class Utils {

	private static final String TAG = "Utils";

	/** 拼音输出格式：小写、不带声调、ü 写作 v */
	private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
	static {
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 全部汉语拼音音节（不带声调，ü 写作 v） */
	private static final HashSet<String> SYLLABLES = new HashSet<String>(Arrays.asList((
			"a ai an ang ao "
			+ "ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu "
			+ "ca cai can cang cao ce cen ceng cha chai chan chang chao che chen cheng chi chong chou chu "
			+ "chua chuai chuan chuang chui chun chuo ci cong cou cu cuan cui cun cuo "
			+ "da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo "
			+ "e ei en eng er "
			+ "fa fan fang fei fen feng fo fou fu "
			+ "ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang gui gun guo "
			+ "ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo "
			+ "ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun "
			+ "ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo "
			+ "la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou lu luan lun luo lv lve "
			+ "ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu "
			+ "na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou nu nuan nun nuo nv nve "
			+ "o ou "
			+ "pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu "
			+ "qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun "
			+ "ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo "
			+ "sa sai san sang sao se sen seng sha shai shan shang shao she shei shen sheng shi shou shu "
			+ "shua shuai shuan shuang shui shun shuo si song sou su suan sui sun suo "
			+ "ta tai tan tang tao te tei teng ti tian tiao tie ting tong tou tu tuan tui tun tuo "
			+ "wa wai wan wang wei wen weng wo wu "
			+ "xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun "
			+ "ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun "
			+ "za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong zhou "
			+ "zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo").split(" ")));

	/** 最长音节的字母数（如 zhuang） */
	private static final int MAX_SYLLABLE_LENGTH = 6;

	/** 极光推送的标签和别名：字母、数字、下划线、汉字及 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern
			.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	/**
	 * 加载框，可以用返回键取消
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(context, msg, true);
	}

	/**
	 * 加载框（CustomProgressDialog）：转圈加一行文字，点击框外不关闭
	 * 
	 * @param cancelable
	 *            能否用返回键取消
	 */
	public static Dialog createLoadingDialog(Context context, String msg,
			boolean cancelable) {
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * dp 转为像素
	 */
	public static int dip2Px(Context context, int dpValue) {
		return UiTools.convertDipOrPx(context, dpValue);
	}

	/**
	 * 从 start 到 end 着色的文字
	 */
	public static SpannableStringBuilder setSpan(String str, int color,
			int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * 公共请求参数：platType=100&version=..&downSource=..&pac=..
	 */
	public static String getBaseParams(Context context)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("platType=100");
		sb.append("&version=").append(URLEncoder.encode(String.valueOf(NetConfig.versionCode), "utf-8"));
		sb.append("&downSource=").append(URLEncoder.encode(String.valueOf(NetConfig.downSource), "utf-8"));
		sb.append("&pac=").append(URLEncoder.encode(String.valueOf(NetConfig.pc), "utf-8"));
		return sb.toString();
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		return HttpClient.isConnect(context);
	}

	/**
	 * 是否全部由数字组成（空串不是）
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	/**
	 * 是否为电话号码：手机号，或带长途区号的固定电话
	 */
	public static boolean isPhoneNumber(String number) {
		return Tools.isPhoneNumber(number) || Tools.isTelLeagal(number);
	}

	/**
	 * 是否为有效的推送标签或别名
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间相差的分钟数（time - oldTime）；
	 * 任一时间无法解析时返回 Long.MAX_VALUE
	 */
	public static long getTime(String oldTime, String time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long diff = df.parse(time).getTime() - df.parse(oldTime).getTime();
			return diff / DateUtils.MINUTE_IN_MILLIS;
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * 把字符串中的每个字转换为一项：汉字为其拼音（小写、不带声调），其它字符原样。
	 * 列表项数与字符数相同，且每项都不为空。
	 */
	public static ArrayList<String> chinese2PinyinList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String pinyin = null;
			if (c >= '\u4E00' && c <= '\u9FA5') {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c,
							PINYIN_FORMAT);
					if (pinyins != null && pinyins.length > 0) {
						pinyin = pinyins[0];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					SLog.e(TAG, "拼音转换出错", e);
				}
			}
			if (TextUtils.isEmpty(pinyin)) {
				pinyin = String.valueOf(c);
			}
			list.add(pinyin);
		}
		return list;
	}

	/**
	 * 字符串的拼音：汉字转为拼音，其它字符原样
	 */
	public static String getPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (String pinyin : chinese2PinyinList(str)) {
			sb.append(pinyin);
		}
		return sb.toString();
	}

	/**
	 * 把连写的拼音切分为音节，返回各音节在拼音中的起始位置，
	 * 如 "zhangsan" 为 {0, 5}。不能组成音节的字符各算一段。
	 * 切分时优先少出现不成音节的字符，其次段数最少，再次前面的音节最长。
	 */
	public static int[] getPinyinNum(String pinyin) {
		if (pinyin == null) {
			return new int[0];
		}
		int n = pinyin.length();
		// bad[i]、units[i]：从 i 起到末尾的最佳切分中不成音节的字符数和段数；next[i]：该切分第一段的结束位置
		int[] bad = new int[n + 1];
		int[] units = new int[n + 1];
		int[] next = new int[n + 1];
		for (int i = n - 1; i >= 0; i--) {
			// 单个字符一段
			bad[i] = (SYLLABLES.contains(pinyin.substring(i, i + 1)) ? 0 : 1) + bad[i + 1];
			units[i] = 1 + units[i + 1];
			next[i] = i + 1;
			for (int len = 2; len <= MAX_SYLLABLE_LENGTH && i + len <= n; len++) {
				int end = i + len;
				if (!SYLLABLES.contains(pinyin.substring(i, end))) {
					continue;
				}
				int b = bad[end];
				int u = 1 + units[end];
				if (b < bad[i] || (b == bad[i] && u <= units[i])) {
					bad[i] = b;
					units[i] = u;
					next[i] = end;
				}
			}
		}
		int[] starts = new int[units[0]];
		for (int i = 0, k = 0; i < n; i = next[i], k++) {
			starts[k] = i;
		}
		return starts;
	}

	/**
	 * 按号码查联系人的id，不是联系人时返回 null
	 */
	public static String getContactId(Context context, String phone) {
		String[] result = lookupContact(context, phone);
		return result == null ? null : result[0];
	}

	/**
	 * 按号码查联系人姓名，不是联系人时返回号码本身
	 */
	public static String getContantNameByTel(Context context, String tel) {
		String[] result = lookupContact(context, tel);
		if (result == null || TextUtils.isEmpty(result[1])) {
			return tel;
		}
		return result[1];
	}

	/**
	 * 按号码查联系人头像，没有时返回 null
	 */
	public static Bitmap getContantHeadByTel(Context context, String tel) {
		String[] result = lookupContact(context, tel);
		if (result == null) {
			return null;
		}
		InputStream is = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
					Long.parseLong(result[0]));
			is = Contacts.openContactPhotoInputStream(
					context.getContentResolver(), contactUri);
			if (is == null) {
				return null;
			}
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			SLog.e(TAG, "读取联系人头像出错", e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 按号码查联系人，返回 {id, 姓名}，不是联系人时返回 null
	 */
	static String[] lookupContact(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phone));
			cursor = context.getContentResolver().query(uri,
					new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return new String[] { cursor.getString(0), cursor.getString(1) };
			}
		} catch (Exception e) {
			SLog.e(TAG, "查找联系人出错", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 圆角（圆形）图片：圆角半径为短边的一半
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		float roundPx = Math.min(width, height) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按姓名查联系人的收藏状态："1" 已收藏，"0" 未收藏，找不到时为 null
	 */
	public static String queryStarred(Context context, String name) {
		if (name == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
					new String[] { Contacts.STARRED },
					Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			SLog.e(TAG, "查询收藏状态出错", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 切换姓名为 name 的联系人的收藏状态：isStarred 为当前状态，已收藏则取消，否则收藏。
	 * sdkVersion 为系统版本号（本软件最低为 8，通讯录一律经 ContactsContract 读写）。
	 */
	public static void starredRecord(int sdkVersion, Context context,
			String name, boolean isStarred) {
		toggleStarred(context, Contacts.DISPLAY_NAME, name, isStarred);
	}

	/**
	 * 切换id为 contactId 的联系人的收藏状态：isStarred 为当前状态，已收藏则取消，否则收藏。
	 * sdkVersion 为系统版本号（本软件最低为 8，通讯录一律经 ContactsContract 读写）。
	 */
	public static void updateStarred(int sdkVersion, Context context,
			String contactId, boolean isStarred) {
		toggleStarred(context, Contacts._ID, contactId, isStarred);
	}

	// column 为 value 的联系人：已收藏则取消，否则收藏
	private static void toggleStarred(Context context, String column,
			String value, boolean isStarred) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, isStarred ? 0 : 1);
		context.getContentResolver().update(Contacts.CONTENT_URI, values,
				column + "=?", new String[] { value });
	}

	/**
	 * 打开发短信界面
	 */
	public static void sendSms(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开应用市场中本软件的页面
	 */
	public static void toMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ context.getPackageName()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 把文字写入应用私有文件（覆盖原内容）
	 */
	public static void writeFileData(Context context, String fileName,
			String content) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes("utf-8"));
		} catch (Exception e) {
			SLog.e(TAG, "写文件出错：" + fileName, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取应用私有文件的文字，文件不存在或读取出错时返回 ""
	 */
	public static String readFileData(Context context, String fileName) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("utf-8");
		} catch (Exception e) {
			SLog.e(TAG, "读文件出错：" + fileName, e);
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
