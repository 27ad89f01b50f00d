/*
 * Shows the notices handed in through the launching intent, then removes them from the local
 * notice store. onCreate builds the list with a footer that marks an empty list, sets the title
 * from the "title" extra and binds the click handlers. It then calls thread(), which waits half a
 * second on the shared single worker and posts to handler. handler runs on the UI thread: it reads
 * "dataList" from the extras, fills the adapter through updateList, and queues the delete for the
 * current user's number back on that same worker. Tapping a notice opens one of three web screens
 * chosen by its type code.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.adapter.NotificeListAdapter;
import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificeList extends BaseActivity {
	private TextView title;
	private Button back;
	private ListView notifiList;
	private NotificeListAdapter adapter;
	private Bundle bundle;
	private List<NoticeBean> list;
	private View footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificelist);

		bundle = getIntent().getExtras();
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		notifiList = (ListView) findViewById(R.id.notifiList);
		// The footer is attached before setAdapter, an order that older ListView versions require
		// for footers.
		footView=ListViewUtil.preFootView(this);
		adapter = new NotificeListAdapter(this, new ArrayList<NoticeBean>());
		notifiList.addFooterView(footView);//是的显示“没有最新的消息”文本，要加上此句
		notifiList.setAdapter(adapter);

		// A missing bundle or a blank title gives the fixed heading; otherwise the suffix is
		// appended, so a title of "X" reads "X提醒".
		String ptitle = bundle != null ? bundle.getString("title") : null;
		if (StringUtils.isBlank(ptitle)) {
			title.setText("收到的提醒");
		} else {
			title.setText(ptitle + "提醒");
		}
		
		bindEvent();

		thread();
	}

	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// When the adapter is empty, the only row is the footer, which carries no notice.
				if (adapter.getCount() == 0) {
					return;
				}

				NoticeBean bean = (NoticeBean) parent.getItemAtPosition(position);
				if (bean != null) {					
					// Each target screen gets URL and MERCNO plus its own number and name keys;
					// any other type code is ignored.
					if ("01".equals(bean.getType())) {// 優惠券
						Bundle bundle=new Bundle();
						bundle.putString("URL", bean.getUrl());
						bundle.putString("PRMNO", bean.getNo());
						bundle.putString("PRMNAME", bean.getDsc());
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowCoupon.class, bundle, false);
					} else if ("02".equals(bean.getType())) {// 特賣場
						Bundle bundle=new Bundle();
						bundle.putString("URL", bean.getUrl());
						bundle.putString("ITEMNO", bean.getNo());
						bundle.putString("SUBJECT", bean.getDsc());
						bundle.putString("CLSNO", bean.getClsno());
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowActivity.class, bundle, false);
					} else if ("03".equals(bean.getType())) {// 新貨
						Bundle bundle=new Bundle();
						bundle.putString("URL", bean.getUrl());
						bundle.putString("GDSNO", bean.getNo());
						bundle.putString("GDSNAME", bean.getDsc());
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowNewGoods.class, bundle, false);
					}
				}
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (bundle != null) {
				// Only one message is ever sent, so the list is read once; it stays null when
				// there are no extras.
				list = (List<NoticeBean>) bundle.getSerializable("dataList");
			}
			
			LogUtils.d(this.getClass(),"adapter.getCount()"+adapter.getCount());

			updateList();
			
			// 从数据库回池子用单线程
				Tools.singleThreadRun(new Runnable() {
					
					@Override
					public void run() {
						// 把已读的清理掉
						if (list != null) {
							// This runs only after updateList has shown the notices, so each
							// notice is displayed once and then deleted.
							NoticeDB.delete(NotificeList.this, list, getAppGlobalData().getCurrentUser().getMobnum());
						}
					}
				});
		}

	};

	private void thread() {
		Tools.singleThreadRun(new Runnable() {			
			@Override
			public void run() {
				ThreadUtils.sleep(500);
				
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Appends to whatever the adapter already holds and shows the footer only when the result is
	 * empty.
	 */
	private void updateList() {
		if (list != null) {
			for (NoticeBean bean : list) {
				adapter.add(bean);
			}
		}
		if (adapter.getCount() == 0) {
			ListViewUtil.showFootView(footView);
		}else{
			ListViewUtil.hidFootView(footView);
		}
	}
}
