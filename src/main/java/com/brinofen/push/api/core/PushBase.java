/*
 * Abstract base that keeps the Context passed in at construction and requires each subclass to
 * supply a tag string.
 */
package com.brinofen.push.api.core;

import android.content.Context;

public abstract class PushBase {
	public static final String ACTION_PUSH = "android.intent.action.DATA_SMS_RECEIVED";
	protected String tagName;
	private Context context;

	public PushBase(Context context) {
		this.context = context;
	}

	protected abstract String getTag();

	public Context getContext() {
		return context;
	}

}
