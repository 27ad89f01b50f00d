/*
 * Fills survey rows with a merchant logo, the survey name, the receive date and an answered label.
 * The logo starts as the app icon and is then replaced through an asynchronous loader, with
 * corners rounded to radius 5 when rounding succeeds. The date comes from a number formatted as
 * yyyy/MM/dd behind a label. The status text appears only when isAnswer equals
 * SurveyBean.ANSWER_YES.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.ImageUtil;

import java.util.ArrayList;

public class SurveyAdapter extends ArrayAdapter<SurveyBean> {

	public SurveyAdapter(Context context, ArrayList<SurveyBean> surveyBeans) {
		super(context, 0, surveyBeans);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.survey_item, null);
		SurveyBean surveyBean = getItem(position);

		final ImageView shopLogo = (ImageView) view.findViewById(R.id.shopLogo);
		TextView surveyTitle = (TextView) view.findViewById(R.id.surveyTitle);
		TextView receiveDate = (TextView) view.findViewById(R.id.receiveDate);
		TextView surveyStatus = (TextView) view.findViewById(R.id.surveyStatus);

		shopLogo.setImageResource(R.drawable.icon);
		// If the loader returns a null drawable, the icon placeholder stays in place.
		asyncImageLoader.loadDrawable(surveyBean.getMerclogo(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					Bitmap roundMap = ImageUtil.getRoundedCornerBitmap(imageDrawable, 5.0F);
					if (roundMap != null) {
						shopLogo.setImageBitmap(roundMap);
					} else {
						shopLogo.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		// The icon is also set as the background, so it stays behind the logo after the image
		// source is replaced.
		shopLogo.setBackgroundResource(R.drawable.icon);
		surveyTitle.setText(surveyBean.getSvyname());
		receiveDate.setText("接收时间：" + FeidanUtils.formatDateFromNumber(surveyBean.getReceve(), "yyyy/MM/dd"));
		// Unanswered surveys get empty text, which leaves the status column blank rather than
		// hidden.
		if (SurveyBean.ANSWER_YES == surveyBean.getIsAnswer()) {
			surveyStatus.setText("已回答");
		} else {
			surveyStatus.setText("");
		}
		return view;
	}

	/**
	 * One loader is shared by every row of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
}
