/*
 * Callback contract: an implementer receives a single integer through responseSweep.
 */
package com.bradano.anycall.ui;

public interface SweepCallback {
	public void responseSweep(int i);

}
