/*
 * Shows a one-image gallery with one page-indicator dot per gallery item and a button that opens
 * the Coupon screen. The dots are built once from the adapter's count, and the first dot gets the
 * focused image.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroto.feidan.adapter.GalleryAdapter;

public class Intro extends BaseActivity {
	private Gallery gallery;
	private Button button;
	private ImageView[] indicators;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		button = (Button) findViewById(R.id.button);
		gallery = (Gallery) findViewById(R.id.gallery);

		gallery.setSpacing(10);
		gallery.setAdapter(new GalleryAdapter(this, new int[] { R.drawable.wel_1 }));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(Coupon.class, true);
			}
		});

		addIndicators();
	}

	private void addIndicators() {
		LinearLayout indicator = (LinearLayout) findViewById(R.id.indicatorLayout);
		// The dot count comes from the adapter, so with the single drawable given above exactly
		// one dot is added, and it is the focused one.
		int imageCount = gallery.getAdapter().getCount();
		indicators = new ImageView[imageCount];
		for (int i = 0; i < imageCount; ++i) {
			ImageView imageView = new ImageView(this);
			if (i == 0) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			indicator.addView(imageView);
			indicators[i] = imageView;
		}
	}
}
