/*
 * Shows an exchange history list filled with five identical rows titled iphone, and a back button
 * that finishes the activity.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeHisList extends BaseNavigationActivity {
	ListView exchangehislist;
	ImageButton exchangehislistback;
	SimpleAdapter saImageItems ;	
	ArrayList<HashMap<String, Object>> hislist = new ArrayList<HashMap<String, Object>>();
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangehislist);
		initToolBar(INTEGRAL);
		exchangehislist=(ListView)findViewById(R.id.exchangelist);	
		exchangehislistback=(ImageButton)findViewById(R.id.exchangelistback);
		
		bindEvent();
		updatelist();
	
	}
	//绑定监听事件
	private void bindEvent() {
		exchangehislistback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeHisList.this.finish();
			
			}
		});		
	}
	//加载兑换记录列表
	private void updatelist() {
		// Posting to a handler created on the main thread defers the fill until onCreate has
		// returned, and it still runs on the main thread.
		handler.post(new Runnable() {
	        public void run() {

	        	
	        	// hislist is never cleared, so each call of updatelist adds five more rows.
	        	for(int i=0;i<5;i++){
	        		HashMap<String, Object> map = new HashMap<String, Object>();  	          
		            map.put("ItemTitle", "iphone");  	           	          
		            hislist.add(map);
	        		
	        	}
	    		// The adapter binds only the ItemTitle key to the row's title view.
	    		saImageItems = new SimpleAdapter(ExchangeHisList.this, hislist,R.layout.exchangehis_item, new String[] { "ItemTitle" }, new int[] {R.id.exchangeitemtitle});
	    		exchangehislist.setAdapter(saImageItems);
	        
	        }

	    });
	}
}
