/*
 * Binds each notice in the list to one item_notifice row that shows its name, its description and
 * its received date.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.utils.FeidanUtils;

import java.util.List;

/**
 * 提醒列表适配器：名称、说明和接收日期
 */
public class NotificeListAdapter extends ArrayAdapter<NoticeBean> {

	public NotificeListAdapter(Context context, List<NoticeBean> list) {
		// Layout id 0 is passed because getView inflates its own row and never uses ArrayAdapter's
		// default layout.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when no recycled view comes in, and attachToRoot is false so
			// that the ListView adds the row itself.
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_notifice, parent, false);
		}
		NoticeBean bean = getItem(position);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView date = (TextView) view.findViewById(R.id.date);
		title.setText(bean.getName());
		content.setText(bean.getDsc());
		// The stored date goes through FeidanUtils.formatDateFromNumber with the pattern
		// yyyy/MM/dd and follows the received-time label.
		date.setText("接收时间：" + FeidanUtils.formatDateFromNumber(bean.getDate(), "yyyy/MM/dd"));
		return view;
	}
}
