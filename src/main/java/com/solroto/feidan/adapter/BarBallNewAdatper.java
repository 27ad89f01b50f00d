/*
 * Binds each new-goods bean to a freshly inflated barball_new row, showing its name, exclusive
 * price, regular price drawn with a strikethrough, booking count and an end date reformatted from
 * yyyyMMdd to yyyy/MM/dd. The GO marker is hidden when the bean's flag is "1". The goods picture
 * starts as a placeholder background. Once AsyncImageLoader returns the picture, it is set as the
 * image with rounded corners, falling back to the raw drawable when rounding yields nothing.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.ImageUtil;
import com.solroto.feidan.xml.NewGoodsBean;

import java.util.List;

public class BarBallNewAdatper extends ArrayAdapter<NewGoodsBean> {

	// 图片加载器
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	// 业务数据Bean
	private NewGoodsBean bean;
	// GO
	private View newGoodsGo;
	// 商品名
	private TextView name;
	// 价格
	private TextView experprice;
	// 原价（带删除线）
	private TextView price;
	// 参加人数
	private TextView joinNum;
	// 日期
	private TextView date;

	public BarBallNewAdatper(Context context, List<NewGoodsBean> beanList) {

		super(context, 0, beanList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = LayoutInflater.from(getContext()).inflate(
				R.layout.barball_new, null);

		// 业务数据Bean
		bean = getItem(position);
		// 商品图像
		final ImageView goodsLogo = (ImageView) rowView
				.findViewById(R.id.goodsLogo);
		// GO
		newGoodsGo = rowView.findViewById(R.id.newGoodsGo);
		// 商品名
		name = (TextView) rowView.findViewById(R.id.name);
		// 价格
		price = (TextView) rowView.findViewById(R.id.price);
		// 参加人数
		joinNum = (TextView) rowView.findViewById(R.id.joinNum);
		// 日期
		date = (TextView) rowView.findViewById(R.id.date);
		// 专享价
		experprice = (TextView) rowView.findViewById(R.id.experprice);

		// 设置图片
		goodsLogo.setBackgroundResource(R.drawable.icon);
		// 标志为1时隐藏GO
		if ("1".equals(bean.getCplflg())) {
			// The marker is only hidden, never re-shown; this works because every call inflates a
			// new row, whose GO view starts with the layout's own visibility.
			newGoodsGo.setVisibility(View.GONE);
		}
		// 设置名称
		name.setText(bean.getGdsname());
		// 设置专享价
		experprice.setText("￥" + bean.getGdsexpprice());
		String priceString = "￥" + bean.getGdsprice();
		SpannableStringBuilder builder = new SpannableStringBuilder(
				priceString);
		// The span covers the whole string, currency sign included; for a price of 88 the text is
		// ￥88 and the span runs from 0 to 3.
		builder.setSpan(new StrikethroughSpan(), 0, priceString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置原价
		price.setText(builder);
		// 设置人数
		joinNum.setText("已有" + bean.getBooknum() + "人预订");
		// 设置日期
		date.setText("截止日期："
				+ FeidanUtils.transferDateFromString(bean.getEnddt(),
						"yyyyMMdd", "yyyy/MM/dd"));

		// 加载LOGO
		imageLoader.loadDrawable(bean.getPic(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				if (imageDrawable != null) {

					// The corner radius is 5.0, and the rounded bitmap is set as the image
					// content, so it draws over the placeholder background set earlier.
					Bitmap map = ImageUtil.getRoundedCornerBitmap(
							imageDrawable, 5.0f);

					if (map != null) {
						goodsLogo.setImageBitmap(map);
					} else {
						goodsLogo.setImageDrawable(imageDrawable);
					}

				}

			}
		});

		return rowView;

	}

}
