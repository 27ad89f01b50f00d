/*
 * Fills shop search category rows with a title, an item count and a category icon chosen by the
 * item's id. Ids "01" through "10" each map to their own categ_ drawable. Any other id leaves the
 * icon as the layout defines it. No click handling is set up here.
 */
package com.solroto.feidan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.xml.ShopSearchItemBean;

import java.util.List;

public class ShopSearchAdapter extends ArrayAdapter<ShopSearchItemBean> {
	
	public ShopSearchAdapter(Activity context, List<ShopSearchItemBean> shopsList) {
		super(context, 0, shopsList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row inflated for a null convertView is replaced right away by a second inflation. As
		// a result every call returns a freshly inflated row, and recycled views are never reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.shopsearch_item, null);
		}

		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.shopsearch_item, null);
		ShopSearchItemBean shopItemBean = getItem(position);
		ImageView categoryLogo = (ImageView) convertView
				.findViewById(R.id.categoryLogo);
		TextView itemTitle = (TextView) convertView
				.findViewById(R.id.itemtitle);
		itemTitle.setText(shopItemBean.getTitle());

		TextView itemNum = (TextView) convertView.findViewById(R.id.itemNum);
		itemNum.setText(shopItemBean.getItemnum());

		// Ids match only in two-digit form, so "1" does not match "01" and gets no icon from this
		// chain.
		if ("01".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_01);
		} else if ("02".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_02);
		} else if ("03".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_03);
		} else if ("04".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_04);
		} else if ("05".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_05);
		} else if ("06".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_06);
		} else if ("07".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_07);
		} else if ("08".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_08);
		} else if ("09".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_09);
		} else if ("10".equals(shopItemBean.getId())) {
			categoryLogo.setImageResource(R.drawable.categ_10);
		}
		return convertView;
	}

}
