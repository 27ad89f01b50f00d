/*
 * Builds one list row for each MemberBean, picking one of three row layouts by the bean's type
 * code: coupons, shop activities and new goods. getView dispatches on the type and casts the bean
 * to the matching subclass. Each builder inflates a fresh row, fills its texts from the bean and
 * starts an async picture load through the shared AsyncImageLoader. The coupon and activity
 * builders then set a fixed icon from the bean's class code. The load callback and the class icon
 * both write the logo background, so whichever runs last stays on screen.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.MemberBean;
import com.solroto.feidan.xml.NewGoodsBean;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopCouponBean;

import java.util.List;

/**
 * 会员适配器.
 */
public class MemberAdatper extends ArrayAdapter<MemberBean> {

	/**
	 * One loader instance serves every row this adapter builds, across all three row kinds.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public MemberAdatper(Context context, List<MemberBean> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		MemberBean bean = getItem(position);
		View view = null;
		// A null item is only logged, and getView then returns null for that position.
		if (bean == null) {
			LogUtils.d(this.getClass(), "MemberBean is null");
		} else {
			// Type 1 must be a ShopCouponBean, 2 a ShopActivityBean and 3 a NewGoodsBean, because
			// a bean whose class does not match its type throws ClassCastException at the cast.
			// Any other type leaves view null, and that null is returned.
			switch (bean.getType()) {
			case 1:
				view = preCouponView((ShopCouponBean) bean);
				break;
			case 2:
				view = preActivityView((ShopActivityBean) bean);
				break;
			case 3:
				view = preNesGoodsView((NewGoodsBean) bean);
				break;
				default:
					break;
			}
		}
		return view;
	}

	private View preCouponView(ShopCouponBean bean) {
		// A new row is inflated on every call, because getView does not pass convertView on to the
		// builders.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.barball_coupon, null);
		final ImageView couponLogo = (ImageView) view
				.findViewById(R.id.couponLogo);
		TextView couponTitle = (TextView) view.findViewById(R.id.couponTitle);
		TextView repertory = (TextView) view.findViewById(R.id.repertory);
		TextView joinNum = (TextView) view.findViewById(R.id.joinNum);
		TextView couponDate = (TextView) view.findViewById(R.id.couponDate);
		TextView status = (TextView) view.findViewById(R.id.status);

		couponTitle.setText(bean.getPrmname());
		joinNum.setText("已有" + bean.getDrawnum() + "人领取");
		// The end date goes to FeidanUtils.transferDateFromString with the source pattern yyyyMMdd
		// and the target pattern yyyy/MM/dd.
		couponDate.setText("截止日期: "
				+ FeidanUtils.transferDateFromString(bean.getUsedendt(),
						"yyyyMMdd", "yyyy/MM/dd"));
		repertory.setText("剩余" + bean.getStcnum() + "张");
		//补充图片异步加载
		asyncImageLoader.loadDrawable(bean.getPic(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// A null drawable from the loader is ignored, so the logo keeps whatever
						// background it already has.
						if (imageDrawable != null) {
							couponLogo.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		// Class codes 01 to 04 each set a fixed coupon icon just after the load has started. The
		// icon replaces any picture already shown, and a picture delivered later replaces the
		// icon. Any other code leaves only the loaded picture. Code 02 also hides the stock count
		// with INVISIBLE, so the count's space in the layout is kept.
		if ("01".equals(bean.getClsno())) {
			couponLogo.setBackgroundResource(R.drawable.coupon_daijin);
		} else if ("02".equals(bean.getClsno())) {
			couponLogo.setBackgroundResource(R.drawable.coupon_youihui);
			repertory.setVisibility(View.INVISIBLE);
		} else if ("04".equals(bean.getClsno())) {
			couponLogo.setBackgroundResource(R.drawable.coupon_tihuo);
		} else if ("03".equals(bean.getClsno())) {
			couponLogo.setBackgroundResource(R.drawable.coupon_zhekou);
		}
		
		// Only a cplflg of exactly "1" shows the claimed label. Any other value, null included,
		// removes the status view from the layout with GONE.
		if ("1".equals(bean.getCplflg())) {
			status.setText("已领取");
			status.setVisibility(View.VISIBLE);
		}else{
			status.setVisibility(View.GONE);
		}
		return view;
	}

	private View preActivityView(ShopActivityBean bean) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_shopactivity, null);
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_shopactivity, null);
		}
		final ImageView couponLogo = (ImageView) view
				.findViewById(R.id.itemLogo);
		TextView couponTitle = (TextView) view.findViewById(R.id.couponTitle);
		TextView status = (TextView) view.findViewById(R.id.status);
		TextView joinNum = (TextView) view.findViewById(R.id.joinNum);
		TextView couponDate = (TextView) view.findViewById(R.id.couponDate);

		couponTitle.setText(bean.getSubject());
		
		//补充图片异步加载
		asyncImageLoader.loadDrawable(bean.getPic(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							couponLogo.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		// Status starts hidden and is shown only by the branches below, each with its own label,
		// when cplflg is "1".
		status.setVisibility(View.GONE);
		// Class 02 hides the date line and writes the send date into the count line instead.
		// Classes 01, 03 and 04 show the fan count with a verb for their class (joined the group,
		// rushed, took part) and the due date. Any other code leaves the count and date at the
		// layout's text and sets no class icon.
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
			joinNum.setText("已有" + bean.getFansnum() + "人参团");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setVisibility(View.VISIBLE);
				status.setText("已参团");
			}
			couponLogo.setBackgroundResource(R.drawable.activity_tuangou);
		} else if ("03".equals(bean.getClsno())) {
			joinNum.setText("已有" + bean.getFansnum() + "人抢购");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setVisibility(View.VISIBLE);
				status.setText("已抢购");
			}
			couponLogo.setBackgroundResource(R.drawable.activity_qianggou);
		} else if ("04".equals(bean.getClsno())) {
			joinNum.setText("已有" + bean.getFansnum() + "人参加");
			couponDate.setText("截止日期: "
					+ FeidanUtils.transferDateFromString(bean.getDuedate(),
							"yyyyMMdd", "yyyy/MM/dd"));
			if ("1".equals(bean.getCplflg())) {
				status.setVisibility(View.VISIBLE);
				status.setText("已参加");
			}
			couponLogo.setBackgroundResource(R.drawable.activity_xuanchuan);
		}
		return view;
	}

	/**
	 * This builder sets no class icon, so the loaded picture is the only logo source.
	 */
	private View preNesGoodsView(NewGoodsBean bean) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.barball_new, null);
		final ImageView goodsLogo = (ImageView) view
				.findViewById(R.id.goodsLogo);
		View newGoodsGo = view.findViewById(R.id.newGoodsGo);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView price = (TextView) view.findViewById(R.id.price);
		TextView joinNum = (TextView) view.findViewById(R.id.joinNum);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView experprice = (TextView) view.findViewById(R.id.experprice);

		// A cplflg of "1" hides the newGoodsGo view, and any other value leaves it as the layout
		// defines it.
		if ("1".equals(bean.getCplflg())) {
			newGoodsGo.setVisibility(View.GONE);
		}
		name.setText(bean.getGdsname());
		experprice.setText("￥" + bean.getGdsexpprice());
		// The regular price is struck through over its whole length. For example, a price of 99
		// gives "￥99", and the span covers indexes 0 to 3.
		String str = "￥" + bean.getGdsprice();
		SpannableStringBuilder ss = new SpannableStringBuilder(str);
		ss.setSpan(new StrikethroughSpan(), 0, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置删除线
		// append adds the struck text after any text the price view already holds from the layout,
		// instead of replacing it.
		price.append(ss);
		joinNum.setText("已有" + bean.getBooknum() + "人预订");
		// This date label uses a full-width colon, unlike the other rows, and the date goes
		// through the same yyyyMMdd to yyyy/MM/dd conversion.
		date.setText("截止日期："
				+ FeidanUtils.transferDateFromString(bean.getEnddt(),
						"yyyyMMdd", "yyyy/MM/dd"));
		//补充图片异步加载
		asyncImageLoader.loadDrawable(bean.getPic(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							goodsLogo.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		return view;

	}
}
