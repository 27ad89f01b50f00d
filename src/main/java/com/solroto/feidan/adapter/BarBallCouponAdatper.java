/*
 * Binds each shop coupon bean to a freshly inflated barball_coupon row for a list view, showing
 * its title, claim count, remaining stock and an end date reformatted from yyyyMMdd to yyyy/MM/dd.
 * The logo starts as a placeholder. It is then swapped for a type-specific image chosen by the
 * class code, and finally replaced by the downloaded picture once the shared AsyncImageLoader
 * calls back.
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
import com.solroto.feidan.xml.ShopCouponBean;

import java.util.List;

public class BarBallCouponAdatper extends ArrayAdapter<ShopCouponBean> {

	// 图片加载器
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	// 优惠卷标题
	private TextView couponTitle;
	// 剩余
	private TextView repertory;
	// 参加人数
	private TextView joinNum;
	// 优惠卷到期日期
	private TextView couponDate;
	// 状态
	private TextView status;

	/**
	 * Passes 0 as the layout resource because getView is overridden and inflates its own layout,
	 * so ArrayAdapter never uses that id.
	 */
	public BarBallCouponAdatper(Context context,
			List<ShopCouponBean> shopActivityBeanList) {

		super(context, 0, shopActivityBeanList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = LayoutInflater.from(getContext()).inflate(
				R.layout.barball_coupon, null);

		ShopCouponBean shopCouponBean = getItem(position);

		// 优惠卷Logo
		final ImageView couponLogo = (ImageView) rowView
				.findViewById(R.id.couponLogo);
		// The view fields are overwritten on every call, so after getView returns they point at
		// the views of the last row built, not at any particular position.
		couponTitle = (TextView) rowView.findViewById(R.id.couponTitle);
		repertory = (TextView) rowView.findViewById(R.id.repertory);
		joinNum = (TextView) rowView.findViewById(R.id.joinNum);
		couponDate = (TextView) rowView.findViewById(R.id.couponDate);
		status = (TextView) rowView.findViewById(R.id.status);

		// 设置显示值
		couponLogo.setBackgroundResource(R.drawable.icon);
		couponTitle.setText(shopCouponBean.getPrmname());
		joinNum.setText("已有" + shopCouponBean.getDrawnum() + "人领取");
		couponDate.setText("截止日期: "
				+ FeidanUtils.transferDateFromString(
						shopCouponBean.getUsedendt(), "yyyyMMdd", "yyyy/MM/dd"));
		repertory.setText("剩余" + shopCouponBean.getStcnum() + "张");

		// 按卷种类设置LOGO
		if ("01".equals(shopCouponBean.getClsno())) {

			// 代金卷
			couponLogo.setBackgroundResource(R.drawable.coupon_daijin);

		} else if ("02".equals(shopCouponBean
				.getClsno())) {

			// 优惠卷
			couponLogo.setBackgroundResource(R.drawable.coupon_youihui);

		} else if ("04".equals(shopCouponBean.getClsno())) {

			// 提货卷
			couponLogo.setBackgroundResource(R.drawable.coupon_tihuo);

		} else if ("03".equals(shopCouponBean
				.getClsno())) {

			// 折扣卷
			couponLogo.setBackgroundResource(R.drawable.coupon_zhekou);

		}

		// 加载LOGO
		asyncImageLoader.loadDrawable(shopCouponBean.getPic(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						// A failed or empty load leaves the class-code logo in place, or the
						// placeholder icon when the code is not one of the four handled values.
						if (imageDrawable != null) {
							couponLogo.setBackgroundDrawable(imageDrawable);
						}

					}
				});

		// The row is always new because convertView is ignored, so the pending logo callback can
		// only touch the image view of this row.
		return rowView;

	}

}
