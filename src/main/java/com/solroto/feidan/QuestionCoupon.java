/*
 * Shows a coupon description and a shop logo passed in the intent extras "des" and "logo", with a
 * back button that closes the screen. A missing or blank description is replaced by a fixed
 * placeholder message.
 */
package com.solroto.feidan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.StringUtils;

public class QuestionCoupon extends BaseActivity {

	private String logo;
	private String des;
	private TextView textView;
	private ImageView shopLogo;
	private Button back;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(1);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questioncoupon);

		textView = (TextView) findViewById(R.id.text);
		shopLogo = (ImageView) findViewById(R.id.shopLogo);
		back = (Button) findViewById(R.id.back);

		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			des = extras.getString("des");
			logo = extras.getString("logo");
		}

		// Without extras, des stays null and also gets the placeholder.
		if (StringUtils.isBlank(des)) {
			textView.setText("优惠券描述为空");
		} else {
			textView.setText(des);
		}

		bindEvent();
	}

	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		// The logo is loaded asynchronously and set as the image view's background only if a
		// drawable comes back, so a failed load leaves the layout's default.
		asyncImageLoader.loadDrawable(logo, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (null != imageDrawable) {
					shopLogo.setBackgroundDrawable(imageDrawable);
				}
			}
		});
	}
}
