/*
 * Shows a list of rewards taken from a RewardHandler passed in the starting intent under the key
 * "handler", with one row of reward text per RewardBean. Tapping any row opens Barball with
 * showCoupon set to true.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solroto.feidan.xml.RewardBean;
import com.solroto.feidan.xml.RewardHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RewardList extends BaseNavigationActivity {

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_list);
		lv = (ListView) findViewById(R.id.rewardlist);
		// The intent must carry a serialized RewardHandler under "handler". The rows are built
		// once, here in onCreate.
		RewardHandler rewordhandler = (RewardHandler) getIntent()
				.getSerializableExtra("handler");
		List<RewardBean> beanlist = rewordhandler.getList();

		// Each map holds a single "content" key, which the adapter binds to the reward_item text
		// view.
		List<HashMap<String, String>> data = new LinkedList<HashMap<String, String>>();
		for (RewardBean rb : beanlist) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("content", rb.getReward());
			data.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.reward_item, new String[] { "content" },
				new int[] { R.id.reward_item });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position and id are ignored, so every row opens the same screen with the same
				// bundle.
				Bundle bundle = new Bundle();
				bundle.putBoolean("showCoupon", true);
				startOtherActivity(Barball.class, bundle,false);

			}
		});
	}
}
