/*
 * Fills each item_sharepersionlist row with a shared friend's name, mobile number, share date and
 * whether they joined.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.xml.SharedBean;

import java.util.List;

/**
 * 我分享给的好友列表：姓名、手机号、分享日期和是否已参与
 */
public class SharePersionListAdapter extends ArrayAdapter<SharedBean> {

	public SharePersionListAdapter(Context context, List<SharedBean> list) {
		// Layout id 0 is never used, since getView inflates item_sharepersionlist itself.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_sharepersionlist, parent,
					false);
		}
		// Name, mobile and date are shown exactly as the SharedBean strings hold them, with no
		// formatting.
		SharedBean bean = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView mobile = (TextView) view.findViewById(R.id.mobile);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView status = (TextView) view.findViewById(R.id.status);
		name.setText(bean.getRecv_nm());
		mobile.setText(bean.getRecv_mbl_no());
		date.setText(bean.getShare_dt());
		// IS_PARTICIPATED为1时表示好友已参与
		status.setText("1".equals(bean.getIs_participat()) ? "已参与" : "未参与");
		return view;
	}
}
