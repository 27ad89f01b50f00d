/*
 * Loads the platform fade-in or fade-out animation and attaches it to a view with setAnimation.
 * The ListView variants do the same, since ListView is a View. Each call loads a fresh Animation
 * instance. setAnimation attaches the animation rather than calling startAnimation, so it plays
 * when the view is next drawn.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public class SimpleAnimationUtils {
	public static void setViewAnimationFadeIn(Context ctx, View v) {
		Animation animation = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_in);
		v.setAnimation(animation);
	}

	public static void setViewAnimationFadeOut(Context ctx, View v) {
		Animation animation = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_out);
		v.setAnimation(animation);
	}

	public static void setListViewAnimationFadeIn(Context ctx, ListView lv) {
		Animation animation = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_in);
		lv.setAnimation(animation);
	}

	public static void setListViewAnimationFadeOut(Context ctx, ListView lv) {
		Animation animation = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_out);
		lv.setAnimation(animation);
	}

}
