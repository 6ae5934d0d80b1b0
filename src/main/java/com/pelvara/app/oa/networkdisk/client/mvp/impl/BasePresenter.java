/*
 * Holds the Android Context that subclassing presenters use for requests and string resources.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;

/**
 * 基础实现类
 */

@SuppressWarnings("unused")
public class BasePresenter {
	protected Context context;

	public BasePresenter(Context context) {
		this.context = context;
	}
}
