/*
 * Feeds a Gallery one stretched ImageView for each drawable resource id in the array, reusing a
 * recycled view when it is already an ImageView.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery的图片适配器，每项显示images中的一张图片
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Drawable resource ids that each position indexes directly, so getCount, getItem and getView
	 * all follow this array's length and order.
	 */
	private int[] images;

	public GalleryAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id boxed as an Integer, not a drawable.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of another type is ignored and a new ImageView is made, so the cast only
		// happens on a real ImageView.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		imageView.setImageResource(images[position]);
		// FIT_XY with FILL_PARENT in both directions stretches each image over the whole cell
		// without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
