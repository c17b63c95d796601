/*
 * A spinner adapter over plain strings that only passes the context on to AbstractSpinerAdapter.
 */
package com.bradano.anycall.adapter;

import android.content.Context;

/**
 * 一般的Adapter
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
