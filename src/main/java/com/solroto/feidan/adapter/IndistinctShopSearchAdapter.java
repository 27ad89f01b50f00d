/*
 * Shows shop search results as shop_item rows, reusing convertView, with a title, item count, star
 * rating from the hot value, follow button, and a logo that opens ShopMain when tapped. When the
 * network check passes, tapping the follow button shows a progress dialog and runs a request on a
 * background thread that fills followXmlHandler. That thread then sends message 0 to handler,
 * which cancels the dialog and shows a success alert when the parsed result checks out. The tag on
 * the logo view ties each asynchronous logo load to the item the row shows at that moment.
 */
package com.solroto.feidan.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.solroto.feidan.R;
import com.solroto.feidan.ShopMain;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.ShopListItemBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺模糊查询列表
 */
public class IndistinctShopSearchAdapter extends ArrayAdapter<ShopListItemBean> {

	// 进度条
	private ProgressDialog progressDialog;

	// 图片加载器
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/** 句柄 */
	private Handler handler = new Handler() {
		// The handler is created with no Looper argument, so it runs on the thread that constructs
		// the adapter; messages sent from the worker thread are handled there, where dialogs and
		// alerts can be shown.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// Message 0 is the only one sent, by the follow worker after its request has finished,
			// so followXmlHandler is read only after the worker has assigned and filled it.
			switch (msg.what) {
			case 0:

				// 关注
				if (followXmlHandler.checkData(getContext()))
					DialogUtils.showAlertMsg((Activity) getContext(), "操作成功！");

				break;

			default:
				break;
			}
		}
	};

	// 业务层解析对象
	private BaseDefaultHandler followXmlHandler;

	private AppGlobalData appGlobalData;

	public IndistinctShopSearchAdapter(Context context,
			List<ShopListItemBean> shopitemList, AppGlobalData appGlobalData) {
		super(context, 0, shopitemList);
		this.appGlobalData = appGlobalData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(
					R.layout.shop_item, null);
		}

		final ShopListItemBean shoplistitemBean = getItem(position);

		// 设置标题
		TextView shopitemtitleview = (TextView) rowView
				.findViewById(R.id.shopitemtitle);
		// 设置参与人数
		TextView shopiteminfoview = (TextView) rowView
				.findViewById(R.id.shopiteminfo);
		// 设置STARVIEW
		ImageView shopstarview = (ImageView) rowView
				.findViewById(R.id.shopStarView);
		// 关注
		final ImageButton addattentionbtn = (ImageButton) rowView
				.findViewById(R.id.btnaddattention);
		// 设置图片
		final ImageView shopitemimage = (ImageView) rowView
				.findViewById(R.id.shopitemlogo);

		// 设置明细内容
		shopitemtitleview.setText(shoplistitemBean.getTitle());
		// Concatenating an empty string makes this the text overload of setText, never the int one
		// that would look up a resource id.
		shopiteminfoview.setText(shoplistitemBean.getItemnum() + "");
		// 设置热度星级
		if ("2".equals(shoplistitemBean.getHot())) {
			shopstarview.setImageResource(R.drawable.star_2);
		} else if ("3".equals(shoplistitemBean.getHot())) {
			shopstarview.setImageResource(R.drawable.star_3);
		} else if ("4".equals(shoplistitemBean.getHot())) {
			shopstarview.setImageResource(R.drawable.star_4);
		} else if ("5".equals(shoplistitemBean.getHot())) {
			shopstarview.setImageResource(R.drawable.star_5);
		} else {
			// Any other hot value, including null or "1", falls back to one star.
			shopstarview.setImageResource(R.drawable.star_1);
		}

		// 设置关注按钮图片
		if ("0".equals(shoplistitemBean.getTintyp())) {
			// A tintyp of "0" picks this image, and the click handler then sends OPRTYP "1"; any
			// other value sends "0".
			addattentionbtn.setBackgroundResource(R.drawable.btn_attentionded);
		} else {
			addattentionbtn.setBackgroundResource(R.drawable.btn_add_attention);
		}

		this.addImageButtonOnClickListener(addattentionbtn, shoplistitemBean);

		// 点击图标进入店铺
		shopitemimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), ShopMain.class);

				intent.putExtra("MERCNO", shoplistitemBean.getId());
				intent.putExtra("MERCNM", shoplistitemBean.getTitle());
				intent.putExtra("TINTYP", shoplistitemBean.getTintyp());
				intent.putExtra("VIPFLG", shoplistitemBean.getVipflg());
				// The whole bean is passed as well, so its class must be Serializable or
				// Parcelable for putExtra to accept it.
				intent.putExtra("ShopListItemBean", shoplistitemBean);

				getContext().startActivity(intent);
			}
		});

		shopitemimage.setBackgroundResource(R.drawable.ex_pic);
		// A reused row drops the last item's logo, and a late logo of that item is not set here.
		shopitemimage.setImageDrawable(null);
		shopitemimage.setTag(shoplistitemBean);

		asyncImageLoader.loadDrawable(shoplistitemBean.getLogourl(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						// The tag is compared by identity: if the row has since been rebound to
						// another bean, its tag differs and this late result is dropped.
						if (shopitemimage.getTag() == shoplistitemBean)
							shopitemimage.setImageDrawable(imageDrawable);
					}
				});

		return rowView;
	}

	// ----------------------------关注按钮事件---------------------------------
	/**
	 * 添加关注按钮事件
	 * 
	 * @param imageButton
	 */
	private void addImageButtonOnClickListener(ImageButton imageButton,
			final ShopListItemBean shopListItemBean) {

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Tools.checkNetWorkAndAlert((Activity) getContext())) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}

					// The earlier dialog is cancelled first, so the field holds only the dialog
					// that the coming handler message will close.
					progressDialog = ProgressDialog.show(getContext(), null,
							"请稍等......");

					Tools.singleThreadRun(new Runnable() {
						@Override
						public void run() {
							Map<String, String> head = new HashMap<String, String>();
							Map<String, String> body = new HashMap<String, String>();

							head.put("TXNCD", "202140");
							head.put("SESSIONID",
									appGlobalData.getSessionId());
							head.put("MBLNO", appGlobalData
									.getCurrentUser().getMobnum());

							body.put("MERCNO", shopListItemBean.getId());
							if ("0".equals(shopListItemBean
									.getTintyp())) {
								body.put("OPRTYP", "1");
							} else {
								body.put("OPRTYP", "0");
							}
							// Assigned before requestToParse and before the message is sent, so
							// handleMessage sees the parsed result of this request.
							followXmlHandler = new BaseDefaultHandler();
							Tools.requestToParse(head, body, followXmlHandler);

							handler.sendMessage(handler.obtainMessage(0));
						}
					});
				}

			}
		});

	}

}
