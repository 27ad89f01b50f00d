/*
 * Builds one coupon_item row per coupon shop bean, showing the shop name, a logo and a badge for
 * the number of new coupons. The badge shows a digit image for counts 1 to 9, is hidden for zero
 * or less, and shows a "more" image above 9. The logo is resolved in three steps: first the
 * default icon, then the bean's own resource id if it is non-zero, then the image downloaded by
 * the shared AsyncImageLoader, rounded when possible.
 */
package com.solroto.feidan.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.ImageUtil;
import com.solroto.feidan.xml.CouponShopItemBean;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponShopItemBean> {

	// 图片加载器
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	/**
	 * Takes an Activity because getView casts getContext() back to Activity to reach its layout
	 * inflater.
	 */
	public CouponAdapter(Activity context,
			List<CouponShopItemBean> couponShoplist) {
		super(context, 0, couponShoplist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.coupon_item, null);

		// 获取Bean要素
		CouponShopItemBean couponitemBean = this.getItem(position);

		// 店铺LOGO
		final ImageView imageView = (ImageView) rowView
				.findViewById(R.id.coupon_ItemImage);
		// 店铺Name
		TextView shopNameView = (TextView) rowView
				.findViewById(R.id.coupon_ItemText);
		// 新卷数
		ImageView couponNumIcon = (ImageView) rowView
				.findViewById(R.id.couponNumIcon);

		// 设置显示值
		shopNameView.setText(couponitemBean.getMercnm());
		// 设置默认LOGO
		imageView.setImageResource(R.drawable.icon);
		// Made visible up front so that only the count checks below decide hiding; each call
		// inflates a fresh row, so nothing carries over between rows.
		couponNumIcon.setVisibility(View.VISIBLE);

		// 显示新卷数
		switch (couponitemBean.getNewnum()) {

		case 1:
			couponNumIcon.setBackgroundResource(R.drawable.number_1);
			break;
		case 2:
			couponNumIcon.setBackgroundResource(R.drawable.number_2);
			break;
		case 3:
			couponNumIcon.setBackgroundResource(R.drawable.number_3);
			break;
		case 4:
			couponNumIcon.setBackgroundResource(R.drawable.number_4);
			break;
		case 5:
			couponNumIcon.setBackgroundResource(R.drawable.number_5);
			break;
		case 6:
			couponNumIcon.setBackgroundResource(R.drawable.number_6);
			break;
		case 7:
			couponNumIcon.setBackgroundResource(R.drawable.number_7);
			break;
		case 8:
			couponNumIcon.setBackgroundResource(R.drawable.number_8);
			break;
		case 9:
			couponNumIcon.setBackgroundResource(R.drawable.number_9);
			break;
		// Counts outside 1 to 9 fall through here and are settled by the check below: 12 gets
		// number_more, while 0 or -1 hides the badge.
		default:
			break;
		}

		// 无新卷时隐藏，超过9张时显示更多
		if (couponitemBean.getNewnum() <= 0) {

			couponNumIcon.setVisibility(View.GONE);

		} else if (couponitemBean.getNewnum() > 9) {

			couponNumIcon.setVisibility(View.VISIBLE);

			couponNumIcon.setBackgroundResource(R.drawable.number_more);

		}

		// 为LOGO赋值
		if (couponitemBean.getImageId() != 0)
			imageView.setImageResource(couponitemBean.getImageId());
		else
			imageView.setImageResource(R.drawable.icon);

		// 加载LOGO
		imageLoader.loadDrawable(couponitemBean.getLogourl(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						if (imageDrawable != null) {

							// Uses the same 5.0 corner radius as the other list rows; if rounding
							// returns null, the unrounded drawable is shown instead.
							Bitmap map = ImageUtil.getRoundedCornerBitmap(
									imageDrawable, 5.0f);

							if (map != null) {
								imageView.setImageBitmap(map);
							} else {
								imageView.setImageDrawable(imageDrawable);
							}

						}

					}
				});

		return rowView;
	}

}
