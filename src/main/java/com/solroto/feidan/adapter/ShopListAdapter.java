/*
 * Binds shop items to list rows, each with a title, an item count, a star image chosen from the
 * hot value, a follow toggle button and a logo loaded asynchronously with rounded corners. Tapping
 * the button sends a user who is not logged in to Login for result 101. Otherwise it shows a
 * progress dialog and sends a follow or unfollow request with code 202140 on a background thread.
 * That thread posts message 0 to the handler, which on the UI thread checks the reply, shows a
 * toast and flips both the button image and the item's tintyp. The fields bean, oprtyp,
 * followXmlHandler and progressDialog are shared by the worker and the handler, so they describe
 * only the latest request.
 */
package com.solroto.feidan.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.Coupon;
import com.solroto.feidan.Login;
import com.solroto.feidan.R;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.ImageUtil;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.ShopListItemBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:适配列表
 * 
 */
public class ShopListAdapter extends ArrayAdapter<ShopListItemBean> {
	/**
	 * Parser for the latest follow request, filled by the worker and read by the handler once
	 * message 0 arrives.
	 */
	private BaseDefaultHandler followXmlHandler;
	private ProgressDialog progressDialog;
	/**
	 * Item whose tintyp the handler rewrites after a successful reply; it is set by the worker
	 * just before the request.
	 */
	private ShopListItemBean bean;
	/**
	 * Holds the OPRTYP value just sent, "1" or "0". The handler picks its toast and button image
	 * from it, then resets it to null.
	 */
	private String oprtyp;

	public ShopListAdapter(Context context, List<ShopListItemBean> shopitemList, AppGlobalData appGlobalData) {
		super(context, 0, shopitemList);
		this.appGlobalData = appGlobalData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// click listener and image callback.
		View shopitemView = LayoutInflater.from(getContext()).inflate(R.layout.shop_item, null);
		ShopListItemBean shoplistitemBean = getItem(position);

		TextView shopitemtitle = (TextView) shopitemView.findViewById(R.id.shopitemtitle);
		TextView shopiteminfo = (TextView) shopitemView.findViewById(R.id.shopiteminfo);
		ImageView shopStarView = (ImageView) shopitemView.findViewById(R.id.shopStarView);
		ImageButton button = (ImageButton) shopitemView.findViewById(R.id.btnaddattention);
		final ImageView imageView = (ImageView) shopitemView.findViewById(R.id.shopitemlogo);
		imageView.setBackgroundResource(R.drawable.ex_pic);

		shopitemtitle.setText(shoplistitemBean.getTitle());
		shopiteminfo.setText(shoplistitemBean.getItemnum() + "");

		// Hot values "0" to "10" map to star_0 through star_10. Any other value, including null,
		// shows star_0.
		if ("0".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_0);
		} else if ("1".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_1);
		} else if ("2".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_2);
		} else if ("3".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_3);
		} else if ("4".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_4);
		} else if ("5".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_5);
		} else if ("6".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_6);
		} else if ("7".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_7);
		} else if ("8".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_8);
		} else if ("9".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_9);
		} else if ("10".equals(shoplistitemBean.getHot())) {
			shopStarView.setImageResource(R.drawable.star_10);
		} else {
			shopStarView.setImageResource(R.drawable.star_0);
		}
		
		button.setFocusable(false);
		// A tintyp of "0" marks the shop as followed. Every other value shows the add-follow
		// image.
		if ("0".equals(shoplistitemBean.getTintyp())){
			button.setBackgroundResource(R.drawable.btn_attentionded);
		}else{
			button.setBackgroundResource(R.drawable.btn_add_attention);
		}	
		// The listener goes on the first argument, and the second is handed to the handler through
		// msg.obj so that it can change the button's image.
		addImageButtonOnClickListener(button, shoplistitemBean, button);
		imageView.setBackgroundResource(R.drawable.ex_pic);
		// The callback writes only to this row's captured imageView. A null drawable leaves the
		// ex_pic background, and if rounding with radius 5 returns null the plain drawable is
		// used.
		asyncImageLoader.loadDrawable(shoplistitemBean.getLogourl(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					Bitmap roundMap = ImageUtil.getRoundedCornerBitmap(imageDrawable, 5.0F);
					if (roundMap != null) {
						imageView.setImageBitmap(roundMap);
					} else {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		return shopitemView;
	}

	private void addImageButtonOnClickListener(ImageButton imageButton, final ShopListItemBean shopListItemBean,final ImageButton button) {
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the network check fails, nothing else runs. Any leftover dialog is cancelled
				// before a new one may be shown.
				if (Tools.checkNetWorkAndAlert(getContext())) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					if (appGlobalData.getStatus() == AppGlobalData.NO_LOGIN) {
						// The adapter's context must be an Activity for this cast to work. No
						// request is sent on this path.
						Intent intent = new Intent(getContext(), Login.class);
						((Activity) getContext()).startActivityForResult(intent, 101);
					} else {
						progressDialog = ProgressDialog.show(getContext(), null, "请稍等......");
						// The request blocks this worker thread, and the handler takes the result
						// back to the UI thread.
						Tools.singleThreadRun(new Runnable() {
							@Override
							public void run() {
								Map<String, String> head = new HashMap<String, String>();
								Map<String, String> body = new HashMap<String, String>();
								head.put("TXNCD", "202140");
								head.put("SESSIONID", appGlobalData.getSessionId());
								head.put("MBLNO", appGlobalData.getCurrentUser().getMobnum());
								body.put("MERCNO", shopListItemBean.getId());
								// Example: a followed item with tintyp "0" sends OPRTYP "1",
								// meaning unfollow. Any other tintyp sends "0", meaning follow.
								if ("0".equals(shopListItemBean.getTintyp())) {
									body.put("OPRTYP", "1");
									oprtyp = "1";
								} else {
									body.put("OPRTYP", "0");
									oprtyp = "0";
								}
								bean = shopListItemBean;
								followXmlHandler = new BaseDefaultHandler();
								Tools.requestToParse(head, body, followXmlHandler);
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = button;
								handler.sendMessage(msg);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, which is
	 * normally the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 0:
				// If checkData fails, the button, bean and oprtyp are left unchanged.
				if (followXmlHandler.checkData(getContext())) {
					if ("1".equals(oprtyp)) {
						DialogUtils.showToastMsg(getContext(), "取消关注成功！");
					} else {
						DialogUtils.showToastMsg(getContext(), "添加关注成功！");
					}
					Coupon.isNeedFresh = true;
					LogUtils.d(getClass(),"oprtyp:"+oprtyp);
					ImageButton button = (ImageButton)msg.obj;
					if (button != null) {
						// After an unfollow ("1") the button shows add-follow and tintyp becomes
						// "1", so the next tap sends OPRTYP "0". After a follow it is the reverse.
						if ("1".equals(oprtyp)) {
							button.setBackgroundResource(R.drawable.btn_add_attention);
							bean.setTintyp("1");
						} else if ("0".equals(oprtyp)) {
							button.setBackgroundResource(R.drawable.btn_attentionded);
							bean.setTintyp("0");
						}
						oprtyp = null;
					}
				}
				
				break;
			}
		}
	};

	/**
	 * Supplies the login status, session id and mobile number used in the request header.
	 */
	private AppGlobalData appGlobalData;
	/**
	 * One loader serves every row of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

}
