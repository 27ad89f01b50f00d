/*
 * Shows the question layout and nothing else.
 */
package com.solroto.feidan;

import android.os.Bundle;

public class LayoutTest extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.question);
	}

}
