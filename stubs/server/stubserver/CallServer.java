/*
 * Stand-in for the call service (sign-in, account balance, messages, billing and call placing)
 * that the app talks to at ws.callservice.example / ws.service.example / media.example. It is
 * NOT the real service: that one can't be had. The app seals its requests with the service's
 * RSA public key, whose private half is not part of the product, so this stand-in never reads a
 * request body: it keeps one demo account in memory and answers every path from that state.
 * Billing (card charge, Alipay/UnionPay orders, monthly plan purchase) always answers "unpaid".
 * No call is really placed, no SMS is sent and no money moves.
 *
 * Start from a shell (JDK 17, nothing else needed):
 *     java stubs/server/stubserver/CallServer.java 8080
 * and run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 (the app's URLs stay as
 * they are; the request line then carries the absolute URI, which is handled like the plain path).
 * From a test: CallServer s = CallServer.start(0); ... s.port() ... s.requests() ... s.stop();
 *
 * Replies: HTTP body = Base64 of UTF-8 JSON {"state":..,"msg":"..","data":[{..}]}, except
 * /anycall_app/MT/downSourceFile.do (HttpClient.connect4sfs reads GZIP: gzipped plain text).
 * Not Base64 either: /download/anycall.apk, a few bytes standing in for a release's APK
 * (see publishNewVersion()).
 * Images (GET of *.png and the like, /push_market_media/..., any GET to media.example) get a small
 * PNG made in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class CallServer {

	// 账户与登录
	static final String LOGIN = "/anycall_app/MT/login.do";
	static final String IS_USER = "/anycall_app/MT/isUser.do";
	static final String REG_CODE = "/anycall_app/MT/regCode.do";
	static final String PWD_CODE = "/anycall_app/MT/pwdCode.do";
	static final String REG = "/anycall_app/MT/reg.do";
	static final String AUTH_REG = "/anycall_app/MT/authReg.do";
	static final String FIND_PWD = "/anycall_app/MT/pwd.do";
	static final String CHANGE_PWD = "/anycall_app/MT/xgmm.do";
	static final String CHECK_VERSION = "/anycall_app/MT/checkVersion.do";
	static final String DETAIL = "/anycall_app/MT/detail.do";
	static final String SOURCE_FILE = "/anycall_app/MT/downSourceFile.do";
	static final String NEW_APK = "/download/anycall.apk"; // 新版本安装包（publishNewVersion 之后 apkURL 指向这里）
	// 呼叫
	static final String P2P = "/anycall_app/MT/p2p.an";
	// 消息
	static final String UNREAD_COUNTS = "/anycall_app//Message/unreadMessageCounts.do";
	static final String MESSAGE_LIST = "/anycall_app/Message/messageList.do";
	static final String NOT_SHOW = "/anycall_app/Message/notShow.do";
	static final String MESSAGE_DETAIL = "/anycall_app/msg/detail.lk";
	static final String PUSH_DETAIL = "/anycall_app//msg/msgDetail.lk";
	// 签到、赠送、赚话费
	static final String SIGN_INFO = "/anycall_app/MT/signInfo.do";
	static final String SEND_TIME = "/anycall_app/MT/sendTime.do";
	static final String WALL = "/anycall_app/MT/downSouCon.do";
	static final String AD = "/anycall_app/MT/ad.do";
	static final String DJ_APP = "/anycall_app/MT/djApp.do";
	// RecommendTask, SendClickedAPPTask, SendInstalledAPPTask, getBalanceTask
	static final String RECOMMEND_APPS = "/anycall_app/MT/recommendApp.do";
	static final String CLICKED_APP = "/anycall_app/MT/clickApp.do";
	static final String INSTALLED_APP = "/anycall_app/MT/installApp.do";
	static final String APP_GIFT = "/anycall_app/MT/appBalance.do";
	// 充值与包月的列表（正常回答）
	static final String CHARGE_AMOUNTS = "/anycall_app/UCharge/card.do";
	static final String CARD_WAYS = "/anycall_app/UCharge/queCardWay.do";
	static final String PLANS = "/anycall_app/Func/getFunc.do";
	static final String PLAN_INFO = "/anycall_app/Func/funcInfo.do";
	// 付费：一律未支付
	static final String CARD_CHARGE = "/anycall_app/MT/paper.do";
	static final String OTHER_CARD_CHARGE = "/anycall_app/Yeepay/chargeM.an";
	static final String ALIPAY_ORDER = "/anycall_app/UCharge/creURec.do";
	static final String UNIONPAY_ORDER = "/anycall_app/Yeepay/ylPay.an";
	static final String PLAN_ALIPAY_ORDER = "/anycall_app/UCharge/alpFunc.an";
	static final String PLAN_UNIONPAY_ORDER = "/anycall_app/Yeepay/ylFunc.an";
	static final String PLAN_BALANCE_PAY = "/anycall_app/MT/balancePay.an";

	static final String UNPAID_MSG = "支付服务不可用（演示环境未开通支付）";

	private static final String USER_ID = "10001";
	private static final int SIGN_MINUTES = 5;

	private final HttpServer server;
	private final ExecutorService executor;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private boolean verbose;

	// ---- in-memory state of the one demo account (guarded by "this") ----
	private boolean registered;
	private boolean passwordChanged; // 密码已在别处改过：手机上存的旧密码下次登录被拒（-10）
	private boolean newVersion; // 服务发布了新版本：检查更新提示升级
	private String balance = "5.00"; // 元，1 元 = 10 分钟
	private String callBackPhone = ""; // 回拨号码：在服务自己的网页上绑定（程序只打开那个网页）
	private final List<Gift> gifts = new ArrayList<Gift>();
	private final Map<YearMonth, Set<Integer>> signedDays = new HashMap<YearMonth, Set<Integer>>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<CallRecord> calls = new ArrayList<CallRecord>();

	private static final class Gift {
		final long time; // 秒
		final int minutes;
		final int type; // 0 每日签到 1 下载应用 2 分享 3 登陆最新版客户端 5 优惠活动

		Gift(long time, int minutes, int type) {
			this.time = time;
			this.minutes = minutes;
			this.type = type;
		}
	}

	private static final class Message {
		final String id;
		final String type; // "1" 活动优惠 "2" 系统消息
		final String title;
		final String content;
		final long time; // 秒
		final String picture; // 路径，客户端自己拼上图片主机
		boolean read;

		Message(String id, String type, String title, String content, long time, String picture) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.content = content;
			this.time = time;
			this.picture = picture;
		}
	}

	private static final class CallRecord {
		final long time; // 秒
		final String callsn;

		CallRecord(long time, String callsn) {
			this.time = time;
			this.callsn = callsn;
		}
	}

	private CallServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
		long now = nowSeconds();
		gifts.add(new Gift(now - 3 * 86400L, 10, 5));
		gifts.add(new Gift(now - 86400L, 5, 2));
		messages.add(new Message("1", "2", "欢迎使用", "欢迎使用回拨电话服务，祝您通话愉快。",
				now - 2 * 86400L, "/msg/system1.png"));
		messages.add(new Message("2", "2", "演示环境说明",
				"这是演示用的替身服务器：不会真正接通电话、发送短信或收款。", now - 86400L,
				"/msg/system2.png"));
		messages.add(new Message("3", "1", "每日签到送通话时长", "每天签到一次即可获得" + SIGN_MINUTES
				+ "分钟免费通话时长。", now - 3 * 3600L, "/msg/market1.png"));
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CallServer callServer = start(port);
		callServer.verbose = true;
		System.out.println("CallServer (stand-in) listening on 127.0.0.1:" + callServer.port()
				+ "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ callServer.port());
	}

	/** Starts a server on the port (0 = any free port). */
	public static CallServer start(int port) {
		try {
			HttpServer httpServer = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "CallServer");
				t.setDaemon(true);
				return t;
			});
			CallServer callServer = new CallServer(httpServer, executor);
			httpServer.createContext("/", callServer::handle);
			httpServer.setExecutor(executor);
			httpServer.start();
			return callServer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The account's password is changed elsewhere, so the one the phone keeps is no longer right:
	 * the next MT/login.do answers -10 (密码错误). The stand-in can't read the password, so the
	 * login after that (the user typing the new one) is accepted.
	 */
	public synchronized void changePasswordElsewhere() {
		passwordChanged = true;
	}

	/**
	 * The service publishes a newer release: from now on MT/checkVersion.do answers 100 with
	 * versionResult "12" (an update offered, not forced) and an apkURL on this server, which
	 * serves a few bytes as that APK.
	 */
	public synchronized void publishNewVersion() {
		newVersion = true;
	}

	/** Paths requested so far, in order (e.g. "/anycall_app/MT/login.do"). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Binds the account's callback number, as the service's own web page does (the app only opens it). */
	public synchronized void bindCallBackPhone(String number) {
		callBackPhone = number;
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// Through a proxy the request line carries "http://host/path"; getPath() is the path
			// in both forms.
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestURI().getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String method = exchange.getRequestMethod();
			drain(exchange.getRequestBody()); // 请求已加密，读不懂，只读掉
			requests.add(path);
			Reply reply;
			synchronized (this) {
				reply = answer(method, host, path);
			}
			if (verbose) {
				System.out.println(method + " " + host + path + " -> " + reply.status);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void drain(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		while (in.read(buffer) != -1) {
			// discard
		}
		in.close();
	}

	private Reply answer(String method, String host, String path) {
		switch (path) {
		case LOGIN:
			if (passwordChanged) {
				passwordChanged = false;
				return base64Json(reply(-10, "密码错误，请重新登录", list()));
			}
			return ok("登录成功", row("userID", USER_ID, "isOpenApp", 1, "openAttr", "0", "jpushTags", ""));
		case IS_USER:
			// One account, registered once MT/reg.do or MT/authReg.do has been answered.
			synchronized (this) {
				return registered ? ok("已注册用户") : base64Json(reply(0, "该号码尚未注册", list()));
			}
		case REG_CODE:
		case PWD_CODE:
			return ok("验证码已发送（演示环境不发短信，任意验证码均可）");
		case REG:
		case AUTH_REG:
			synchronized (this) {
				registered = true;
			}
			return ok("注册成功");
		case FIND_PWD:
			return ok("密码已重置");
		case CHANGE_PWD:
			return ok("密码修改成功");
		case CHECK_VERSION:
			if (newVersion) {
				// state 100: HandleResult.handleVersion offers the download of apkURL
				return base64Json(reply(100, "发现新版本", list(row("versionResult", "12",
						"msg", "新版本已发布，现在升级体验更多功能", "apkURL", image(NEW_APK)))));
			}
			// SystemSetActivity: state 1 = "已经是最新版本"; Tab reads userID from it.
			return ok("当前已是最新版本", row("versionResult", "11", "userID", USER_ID, "msg",
					"当前已是最新版本", "apkURL", ""));
		case DETAIL:
			return detail();
		case SOURCE_FILE:
			return gzipText("4000000000,02000000000");
		case NEW_APK:
			return new Reply(HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive",
					"stand-in APK of the new release".getBytes(StandardCharsets.US_ASCII));
		case P2P:
			return placeCall();
		case UNREAD_COUNTS:
			return ok("", row("systemCounts", unread("2"), "marketCounts", unread("1")));
		case MESSAGE_LIST:
			return messageList();
		case NOT_SHOW:
			return notShow();
		case MESSAGE_DETAIL:
			return ok("");
		case PUSH_DETAIL:
			return ok("", row("PICTURE", "/msg/push1.png"));
		case SIGN_INFO:
			return signIn();
		case SEND_TIME:
			return giftRecords();
		case WALL:
			return ok("", row("title", "下载应用赚话费", "sort", "1", "effect", "1", "hidden", "0"),
					row("title", "应用推荐", "sort", "2", "effect", "3", "hidden", "0"));
		case AD:
			return ok("", row("id", "1", "title", "每日签到送通话时长", "picAddr", image("/ad/1.png")),
					row("id", "2", "title", "下载应用赚话费", "picAddr", image("/ad/2.png")));
		case DJ_APP:
			return ok("暂无新的下载奖励");
		case RECOMMEND_APPS:
			return ok("",
					row("appId", "101", "appName", "示例应用一", "ExecutableName", "com.example.demoapp1",
							"appUrl", image("/apps/demoapp1.apk"), "appPath", image("/apps/demoapp1.png"),
							"giftMoney", "5"),
					row("appId", "102", "appName", "示例应用二", "ExecutableName", "com.example.demoapp2",
							"appUrl", image("/apps/demoapp2.apk"), "appPath", image("/apps/demoapp2.png"),
							"giftMoney", "3"));
		case CLICKED_APP:
			return ok("已记录");
		case INSTALLED_APP:
			return ok("安装记录已收到");
		case APP_GIFT:
			return ok("", row("appGift", "0", "qh360rate", "1", "qh360unit", "分钟数"));
		case CHARGE_AMOUNTS:
			return ok("",
					row("money", "30", "payValue", "30", "desc", "充30元", "desc1", "30元", "desc2", "到账30元", "color", "blue"),
					row("money", "50", "payValue", "50", "desc", "充50元", "desc1", "50元", "desc2", "到账50元", "color", "orange"),
					row("money", "100", "payValue", "100", "desc", "充100元", "desc1", "100元", "desc2", "到账100元", "color", "green"));
		case CARD_WAYS:
			return ok("",
					row("cardType", "SZX", "money", "50", "payValue", "50", "desc", "移动充值卡50元", "desc1", "50元", "desc2", "到账50元", "color", "blue"),
					row("cardType", "UNICOM", "money", "50", "payValue", "50", "desc", "联通充值卡50元", "desc1", "50元", "desc2", "到账50元", "color", "orange"),
					row("cardType", "TELECOM", "money", "50", "payValue", "50", "desc", "电信充值卡50元", "desc1", "50元", "desc2", "到账50元", "color", "green"));
		case PLANS:
			return ok("",
					// 每行一种套餐：每月次数(funcID、times)与月数(funcRules)及其价格(payMoney)
					row("funcID", "1", "funcName", "包月畅聊", "funcRules", "1", "payMoney", "20", "effectTime", "1",
							"times", "100", "desc", "20元/月，每月可拨打100次"),
					row("funcID", "1", "funcName", "包月畅聊", "funcRules", "3", "payMoney", "60", "effectTime", "1",
							"times", "100", "desc", "60元/3个月，每月可拨打100次"),
					row("funcID", "2", "funcName", "包月畅聊", "funcRules", "1", "payMoney", "50", "effectTime", "1",
							"times", "300", "desc", "50元/月，每月可拨打300次"),
					row("funcID", "2", "funcName", "包月畅聊", "funcRules", "3", "payMoney", "150", "effectTime", "1",
							"times", "300", "desc", "150元/3个月，每月可拨打300次"));
		case PLAN_INFO:
			// MonthlyDetailActivity: {"curTimes":"0","recordList":[]} when no plan is open.
			return ok("", row("curTimes", "0", "recordList", new ArrayList<Object>()));
		case CARD_CHARGE:
		case OTHER_CARD_CHARGE:
		case ALIPAY_ORDER:
		case UNIONPAY_ORDER:
		case PLAN_ALIPAY_ORDER:
		case PLAN_UNIONPAY_ORDER:
		case PLAN_BALANCE_PAY:
			return base64Json(reply(-1, UNPAID_MSG, list()));
		default:
			if (isImage(method, host, path)) {
				return new Reply(HttpURLConnection.HTTP_OK, "image/png", PNG);
			}
			return new Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8",
					base64(reply(-1, "演示服务器没有这个接口：" + path, list())));
		}
	}

	private static boolean isImage(String method, String host, String path) {
		if (!"GET".equals(method)) {
			return false;
		}
		String p = path.toLowerCase();
		return "media.example".equals(host) || p.startsWith("/push_market_media/")
				|| p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
	}

	// ---------------------------------------------------------------- answers from state

	private Reply detail() {
		if (passwordChanged) {
			// 手机上存的还是旧密码，重新登录之前查询被拒
			return base64Json(reply(-10, "密码错误，请重新登录", list()));
		}
		int giftMinutes = 0;
		for (Gift g : gifts) {
			giftMinutes += g.minutes;
		}
		// MoreActivity reads these one after the other; every value is a string.
		return ok("", row("balance", balance, "giftBalance", String.valueOf(giftMinutes / 10.0),
				"cardAmt", "", "cardNo", "", "cardAmtErr", "", "cardNoErr", "", "chargeWay", "",
				"chargeMobile", "", "chargeMoney", "0", "earmbillMoney", "0", "openAttr", "0",
				"callTimes", "0", "callTimesLoseTime", "0", "callBackPhone", callBackPhone, "downSFS", "1"));
	}

	private Reply placeCall() {
		String callsn = String.valueOf(calls.size() + 1);
		calls.add(new CallRecord(nowSeconds(), callsn));
		return ok("呼叫已受理，请等待回拨（演示环境不会真正接通）", row("callsn", callsn));
	}

	private int unread(String type) {
		int n = 0;
		for (Message m : messages) {
			if (!m.read && type.equals(m.type)) {
				n++;
			}
		}
		return n;
	}

	private Reply messageList() {
		// The request's "type" can't be read: every shown message is listed, each with its type.
		List<Object> rows = new ArrayList<Object>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			m.read = true;
			rows.add(row("id", m.id, "type", m.type, "time", m.time, "content", m.content, "title",
					m.title, "picture", m.picture));
		}
		return base64Json(reply(1, "", rows));
	}

	private Reply notShow() {
		// The messageId can't be read: the oldest shown message stops being shown.
		if (messages.isEmpty()) {
			return base64Json(reply(-1, "没有可删除的消息", list()));
		}
		Iterator<Message> it = messages.iterator();
		Message oldest = it.next();
		while (it.hasNext()) {
			Message m = it.next();
			if (m.time < oldest.time) {
				oldest = m;
			}
		}
		messages.remove(oldest);
		return ok("删除成功");
	}

	private Reply signIn() {
		LocalDate today = LocalDate.now();
		Set<Integer> days = signedDays.get(YearMonth.from(today));
		if (days == null) {
			days = new TreeSet<Integer>();
			signedDays.put(YearMonth.from(today), days);
		}
		int status;
		int granted;
		if (days.add(today.getDayOfMonth())) {
			status = 1;
			granted = SIGN_MINUTES;
			gifts.add(new Gift(nowSeconds(), SIGN_MINUTES, 0));
		} else {
			status = 2; // 今日已签到
			granted = 0;
		}
		StringBuilder info = new StringBuilder();
		for (Integer d : days) {
			if (info.length() > 0) {
				info.append(',');
			}
			info.append(d);
		}
		return ok(status == 1 ? "签到成功" : "今日已签到", row("status", status, "signTimeLong", granted,
				"totalTimeLong", days.size() * SIGN_MINUTES, "currentDate", today.toString(),
				"signMonthInfo", info.toString()));
	}

	private Reply giftRecords() {
		List<Object> rows = new ArrayList<Object>();
		for (int i = gifts.size() - 1; i >= 0; i--) {
			Gift g = gifts.get(i);
			rows.add(row("giftTime1", g.time, "giftValue", String.valueOf(g.minutes), "giftType",
					String.valueOf(g.type)));
		}
		return base64Json(reply(1, "", rows));
	}

	private String image(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	private static long nowSeconds() {
		return System.currentTimeMillis() / 1000L;
	}

	// ---------------------------------------------------------------- replies

	private static Reply ok(String msg, Object... rows) {
		List<Object> data = new ArrayList<Object>();
		Collections.addAll(data, rows);
		return base64Json(reply(1, msg, data));
	}

	private static Map<String, Object> reply(int state, String msg, List<Object> data) {
		return row("state", state, "msg", msg, "data", data);
	}

	private static Reply base64Json(Map<String, Object> json) {
		return new Reply(HttpURLConnection.HTTP_OK, "text/plain; charset=utf-8", base64(json));
	}

	private static byte[] base64(Map<String, Object> json) {
		byte[] utf8 = toJson(json).getBytes(StandardCharsets.UTF_8);
		return Base64.getEncoder().encode(utf8);
	}

	private static Reply gzipText(String text) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			return new Reply(HttpURLConnection.HTTP_OK, "application/octet-stream", bytes.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	private static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		appendJson(sb, value);
		return sb.toString();
	}

	private static void appendJson(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				appendJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendJson(sb, o);
			}
			sb.append(']');
		} else {
			String s = value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- a small PNG, made here

	private static final byte[] PNG = makePng(48, 48);

	private static byte[] makePng(int width, int height) {
		// Blue square with a white inner square, 8-bit RGB, no interlace.
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < width; x++) {
				boolean inner = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
				raw.write(inner ? 0xFF : 0x21);
				raw.write(inner ? 0xFF : 0x96);
				raw.write(inner ? 0xFF : 0xF3);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			idat.write(buffer, 0, n);
		}
		deflater.end();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(0x89);
		png.write('P');
		png.write('N');
		png.write('G');
		png.write('\r');
		png.write('\n');
		png.write(0x1A);
		png.write('\n');
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(8); // bit depth
		ihdr.write(2); // colour type: RGB
		ihdr.write(0); // compression
		ihdr.write(0); // filter
		ihdr.write(0); // interlace
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes, 0, typeBytes.length);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write(v & 0xFF);
	}
}
