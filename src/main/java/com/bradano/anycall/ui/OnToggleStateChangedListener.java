package com.bradano.anycall.ui;

/**
 * Implemented by code that reacts when a toggle switches on or off.
 */
public interface OnToggleStateChangedListener {
	/**
	 * 当状态改变时，调用这个回执函数传递州体
	 * 
	 * @param state
	 *            状态值，true：开 false：关
	 */
	public void onToggleStateChanged(boolean state);
}
