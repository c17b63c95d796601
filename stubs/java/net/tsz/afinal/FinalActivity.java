/*
 * Replacement for the afinal library's FinalActivity (not the original library): written for this
 * project from what its callers use. After each setContentView it binds the fields marked
 * @ViewInject(id=..., click="...") of the activity's class and its superclasses: the field gets
 * findViewById(id); with a click method name, a click on the view calls that method (one View
 * parameter), looked up when the click happens; a missing method is logged and ignored.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 用 @ViewInject 注解绑定控件和点击方法的 Activity
 */
public class FinalActivity extends Activity {
	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(new ClickMethod(inject.click()));
				}
			}
		}
	}

	/**
	 * 点击时按方法名查找并调用 Activity 中参数为 View 的方法
	 */
	private class ClickMethod implements View.OnClickListener {
		private final String methodName;

		ClickMethod(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			Method method = null;
			for (Class<?> c = FinalActivity.this.getClass(); c != null
					&& method == null; c = c.getSuperclass()) {
				try {
					method = c.getDeclaredMethod(methodName, View.class);
				} catch (NoSuchMethodException e) {
					// look in the superclass
				}
			}
			if (method == null) {
				Log.w(TAG, "no method " + methodName + "(View) in "
						+ FinalActivity.this.getClass().getName());
				return;
			}
			method.setAccessible(true);
			try {
				method.invoke(FinalActivity.this, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			}
		}
	}
}
