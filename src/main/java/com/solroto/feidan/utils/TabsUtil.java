/*
 * Adds tabs to a TabHost with either a plain title indicator or an inflated indicator that shows a
 * title and a count badge. Both paths build a TabSpec tagged "tab" plus the index and point it at
 * an existing content view id.
 */
package com.solroto.feidan.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.solroto.feidan.R;

/**
 * 给TabHost加标签页，标签tag为"tab"+index
 */
public class TabsUtil {

	private TabsUtil() {
	}

	/**
	 * 只有标题的标签
	 */
	public static void addTab(TabHost tabHost, String title, int index, int contentId) {
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + index);
		TabsUtil3.setTabIndicator(spec, title, null);
		spec.setContent(contentId);
		tabHost.addTab(spec);
	}

	/**
	 * 带未读数的标签，用tab_consume_nav_num_left布局
	 */
	public static void addTab(int num, TabHost tabHost, String title, int index, int contentId) {
		addTab(num, tabHost, title, index, contentId, R.layout.tab_consume_nav_num_left);
	}

	/**
	 * 带未读数的标签，layoutId布局中tvTitle显示标题，tabTitleNum显示数量（大于0时才显示）
	 */
	public static void addTab(int num, TabHost tabHost, String title, int index, int contentId,
			int layoutId) {
		// Inflating against the tab widget without attaching gives the indicator that widget's
		// layout params, and layoutId must contain TextViews with the ids tvTitle and tabTitleNum.
		View indicator = LayoutInflater.from(tabHost.getContext()).inflate(layoutId,
				tabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tvTitle)).setText(title);
		TextView numView = (TextView) indicator.findViewById(R.id.tabTitleNum);
		// A count of 0 or less hides the badge with GONE so it takes no space, and for num 3 the
		// badge reads "3".
		if (num > 0) {
			numView.setText(String.valueOf(num));
			numView.setVisibility(View.VISIBLE);
		} else {
			numView.setVisibility(View.GONE);
		}
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + index);
		spec.setIndicator(indicator);
		// setContent(int) looks the id up inside the TabHost, so contentId must name a view
		// already in its content frame.
		spec.setContent(contentId);
		tabHost.addTab(spec);
	}
}
