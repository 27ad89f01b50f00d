/*
 * Lists mall items from five identical maps built in updatelist, each with the keys ItemTitle,
 * ItemTxt and ItemInfo, and handed to MallListAdapter. The back button finishes the activity.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solroto.feidan.adapter.MallListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallList extends BaseActivity {
	private ListView malllist;
	private Button malllistback;
	private MallListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.malllist);
		malllist = (ListView)findViewById(R.id.malllist);
		malllistback = (Button)findViewById(R.id.back);
		malllistback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();				
			}
		});
		adapter = new MallListAdapter(this, updatelist());
		malllist.setAdapter(adapter);
		
	}
	/**
	 * Returns a new list each call; the map keys must match the ones MallListAdapter reads, and
	 * the loop runs for i = 0 to 4, adding five rows.
	 */
	private List<Map<String, String>> updatelist() {
		List<Map<String, String>> mallitemlist = new ArrayList<Map<String, String>>();
		for(int i=0;i<5;i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemTitle", "星河购物广场");
			map.put("ItemTxt", "所需积分：2000");
			map.put("ItemInfo", "已有2000人兑换");
			mallitemlist.add(map);
			}	
		
		return mallitemlist;
	}
}
