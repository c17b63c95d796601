package cindy.android.test.synclistview;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 一个带消息队列的后台线程：start() 启动后，getHandler() 投递的任务在这个线程里依次执行。
 */
public class RunInOtherThread {
	private HandlerThread thread;
	private Handler handler;

	/**
	 * 启动线程，等它的消息队列准备好
	 */
	public void start() {
		thread = new HandlerThread("RunInOtherThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * 后台线程的 Handler，start() 之后可用
	 */
	public Handler getHandler() {
		return handler;
	}
}
