/*
 * Reuses NotificeList unchanged, with onCreate doing nothing beyond the parent.
 */
package com.solroto.feidan;

import android.os.Bundle;

// 收到的提醒，新貨
public class NotificeListGoods extends NotificeList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
