/*
 * Receives the action that a finished sweep chose, as a SweepItemView.ConstValue code.
 */
package com.valvilor.ui;

public interface SweepCallback {
	/**
	 * code取自SweepItemView的ConstValue类
	 * */
	public void responseSweep(int code);
}
