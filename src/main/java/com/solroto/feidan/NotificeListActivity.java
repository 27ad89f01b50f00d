/*
 * A subclass that adds nothing; its onCreate only defers to NotificeList's setup.
 */
package com.solroto.feidan;

import android.os.Bundle;

public class NotificeListActivity extends NotificeList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
