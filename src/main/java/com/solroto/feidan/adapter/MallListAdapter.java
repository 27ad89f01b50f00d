/*
 * Binds each map of strings to a freshly inflated mall_item row showing its title, points text and
 * info, and gives the row's exchange button a click listener. A tap opens a confirm dialog with a
 * 取消 button, and confirming shows a second alert message.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.utils.DialogUtils;

import java.util.List;
import java.util.Map;

public class MallListAdapter extends ArrayAdapter<Map<String, String>> {

	/**
	 * These fields are overwritten on every getView call and afterwards refer to the views of the
	 * last row built.
	 */
	private ImageView exchangeButton;
	private TextView title;
	private TextView txt;
	private TextView info;

	/**
	 * Each row is a map with the keys ItemTitle, ItemTxt and ItemInfo, as MallList builds them.
	 */
	public MallListAdapter(Context context, List<Map<String, String>> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.mall_item, null);

		exchangeButton = (ImageView) itemView
				.findViewById(R.id.exchangeButton);
		title = (TextView) itemView.findViewById(R.id.mallitemtitle);
		txt = (TextView) itemView.findViewById(R.id.mallitempoints);
		info = (TextView) itemView.findViewById(R.id.malliteminfo);

		Map<String, String> item = getItem(position);
		title.setText(item.get("ItemTitle"));
		txt.setText(item.get("ItemTxt"));
		info.setText(item.get("ItemInfo"));

		bindOnClickListener(exchangeButton);

		return itemView;
	}

	private void bindOnClickListener(ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showAlertMsg(getContext(), "提示",
						"确定要兑换此商品么,这将消耗你2000个积分？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only when the positive button of the confirm dialog is
								// pressed.
								DialogUtils
										.showAlertMsg(getContext(),
												"兑换成功，此次兑换消耗了你2000积分");
							}
						}, "取消");
			}
		});
	}

}
