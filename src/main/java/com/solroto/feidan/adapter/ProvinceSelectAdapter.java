/*
 * Lists province names, each in a province_item row that shows the name and a prompt asking the
 * user to pick one of its cities. Both constructors hand the names to ArrayAdapter with no layout
 * resource, because getView does all inflation itself.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroto.feidan.R;

import java.util.List;

public class ProvinceSelectAdapter extends ArrayAdapter<String> {
	public ProvinceSelectAdapter(Context context, List<String> list) {
		super(context, 0, list);
	}

	public ProvinceSelectAdapter(Context context, String[] strings) {
		super(context, 0, strings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position, and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.province_item, null);
		TextView provinceName = (TextView) view
				.findViewById(R.id.provinceName);
		TextView text1 = (TextView) view.findViewById(R.id.text1);

		provinceName.setText(getItem(position));
		text1.setText("请选择 "+getItem(position)+" 的某个城市");
		return view;
	}
}
