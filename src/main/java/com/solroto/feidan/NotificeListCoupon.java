/*
 * Reuses NotificeList unchanged; its onCreate only calls the parent's setup.
 */
package com.solroto.feidan;

import android.os.Bundle;

// 收到的提醒，優惠券
public class NotificeListCoupon extends NotificeList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
