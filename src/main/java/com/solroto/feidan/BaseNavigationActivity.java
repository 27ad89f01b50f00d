/*
 * Bottom toolbar shared by tabbed screens: initToolBar binds the five image buttons, records which
 * tab this screen is, and shows that tab's highlighted image. A click maps the button to its
 * screen and tab id, then opens it with CLEAR_TOP and finishes this screen, unless it is the
 * current tab; the Coupon tab always reopens. The Barball tab first requires login, passing its
 * class name in the bundle given to Login.
 */
package com.solroto.feidan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BaseNavigationActivity extends BaseActivity implements View.OnClickListener {
	public static final int BARBALL = 0;
	public static final int BILL = 1;
	public static final int COUPON = 2;
	public static final int INTEGRAL = 3;
	public static final int MORE = 4;
	private ImageView barball;
	private ImageView electronicbilling;
	private ImageView coupon;
	private ImageView pointsmall;
	private ImageView more;
	private int currentTab;

	/**
	 * Must run after the layout is set, since it looks up the buttons by id; a tab value outside
	 * 0..4 leaves every image unhighlighted.
	 */
	protected void initToolBar(int tab) {
		this.barball = (ImageView) this.findViewById(R.id.barball);
		this.electronicbilling = (ImageView) this.findViewById(R.id.electronicbilling);
		this.coupon = (ImageView) this.findViewById(R.id.coupon);
		this.pointsmall = (ImageView) this.findViewById(R.id.pointsmall);
		this.more = (ImageView) this.findViewById(R.id.more);

		this.barball.setOnClickListener(this);
		this.electronicbilling.setOnClickListener(this);
		this.coupon.setOnClickListener(this);
		this.pointsmall.setOnClickListener(this);
		this.more.setOnClickListener(this);
		currentTab = tab;

		switch (tab) {
		case BARBALL:
			barball.setImageResource(R.drawable.nav_safe_hover);
			break;
		case BILL:
			electronicbilling.setImageResource(R.drawable.nav_good_hover);
			break;
		case COUPON:
			coupon.setImageResource(R.drawable.nav_coupon_hover);
			break;
		case INTEGRAL:
			pointsmall.setImageResource(R.drawable.nav_survey_hover);
			break;
		case MORE:
			more.setImageResource(R.drawable.nav_more_hover);
			break;
		}

	}

	public void onClick(View view) {
		Class<?> targeter = null;
		// Default 0 equals BARBALL, but it is only used once targeter is set.
		int targerTab = 0;

		if (view.getId() == R.id.barball) {
			// set barballtag , forward to barball
			Bundle bundle = new Bundle();
			bundle.putString("class", Barball.class.getName());
			// When not logged in, checkIsLogin has already started Login, so nothing else happens
			// here.
			if (!this.checkIsLogin(bundle))
				return;
			targeter = Barball.class;
			targerTab = BARBALL;

		} else if (view.getId() == R.id.electronicbilling) {
			targeter = Recommend.class;
			targerTab = BILL;
		} else if (view.getId() == R.id.coupon) {
			targeter = Coupon.class;
			targerTab = COUPON;
		} else if (view.getId() == R.id.pointsmall) {
			targeter = Survey.class;
			targerTab = INTEGRAL;
		} else if (view.getId() == R.id.more) {
			targeter = More.class;
			targerTab = MORE;
		}

		// A same-tab click does nothing except on Coupon, which reopens; for example, on Survey
		// (tab 3), tapping More starts More and finishes Survey.
		if (targeter != null && (targerTab != this.currentTab || targeter.equals(Coupon.class))) {
			Intent i = new Intent();

			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			i.setClass(this, targeter);
			this.startActivity(i);
			finish();
		}

	}
}
