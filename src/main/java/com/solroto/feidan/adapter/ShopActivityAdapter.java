/*
 * Builds one row for each ShopActivityBean. Each call inflates item_shopactivity, fills the
 * subject, sets a default icon and starts an async picture load. It then sets the status, count,
 * date and class icon from the bean's class code.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.xml.ShopActivityBean;

import java.util.List;

public class ShopActivityAdapter extends ArrayAdapter<ShopActivityBean> {

	/**
	 * These fields hold the bean and views of the row built last, and every getView call
	 * overwrites them. The load callback uses the final local couponLogo, so each picture lands on
	 * its own row.
	 */
	private ShopActivityBean bean;
	private TextView couponTitle;
	private TextView status;
	private TextView joinNum;
	private TextView couponDate;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public ShopActivityAdapter(Context context, List<ShopActivityBean> list) {
		super(context, 0, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_shopactivity, null);
		bean = getItem(position);
		final ImageView couponLogo = (ImageView) view
				.findViewById(R.id.itemLogo);
		couponTitle = (TextView) view.findViewById(R.id.couponTitle);
		status = (TextView) view.findViewById(R.id.status);
		joinNum = (TextView) view.findViewById(R.id.joinNum);
		couponDate = (TextView) view.findViewById(R.id.couponDate);

		couponTitle.setText(bean.getSubject());
		// The default icon is the logo for class codes that have no icon below, until a loaded
		// picture replaces it.
		couponLogo.setBackgroundResource(R.drawable.icon);
		asyncImageLoader.loadDrawable(bean.getPic(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// A null drawable is ignored, and the current background stays.
						if (imageDrawable != null) {
							couponLogo.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		// Status starts hidden and becomes visible only in a branch below when cplflg is exactly
		// "1".
		status.setVisibility(View.GONE);
		// Class 02 hides the date line and puts the reformatted send date into the count line.
		// Classes 01, 03 and 04 show the fan count and the due date. Each of these four codes then
		// sets its own icon, which replaces the default and any picture already loaded.
		if ("02".equals(bean.getClsno())) {
			couponDate.setVisibility(View.GONE);
			joinNum.setText("活动时间: "
					+ FeidanUtils.transferDateFromString(bean.getSenddt(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setText("已参加");
				status.setVisibility(View.VISIBLE);
			}
			couponLogo.setBackgroundResource(R.drawable.activity_miaosha);
		} else if ("01".equals(bean.getClsno())) {
			// The count label differs by class. For example, a fan count of 12 on class 01 reads
			// "已有12人参团", and the same count on class 04 reads "已有12人参加".
			joinNum.setText("已有" + bean.getFansnum() + "人参团");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setText("已参团");
				status.setVisibility(View.VISIBLE);
			}
			couponLogo.setBackgroundResource(R.drawable.activity_tuangou);
		} else if ("03".equals(bean.getClsno())) {
			joinNum.setText("已有" + bean.getFansnum() + "人抢购");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setText("已抢购");
				status.setVisibility(View.VISIBLE);
			}
			couponLogo.setBackgroundResource(R.drawable.activity_qianggou);
		} else if ("04".equals(bean.getClsno())) {
			joinNum.setText("已有" + bean.getFansnum() + "人参加");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setText("已参加");
				status.setVisibility(View.VISIBLE);
			}
			couponLogo.setBackgroundResource(R.drawable.activity_xuanchuan);
		}
		return view;
	}
}
