/*
 * Shows the bill payment screen by inflating the billpay layout after BaseActivity's own setup.
 */
package com.solroto.feidan;

import android.os.Bundle;

/**
 * 账单支付
 */
public class BillPay extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billpay);
	}
}
