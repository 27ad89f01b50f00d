/*
 * Shows a help screen as a Gallery that pages through eight drawable images. The images are handed
 * to GalleryAdapter in array order, with 10 pixels between items.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.widget.Gallery;

import com.solroto.feidan.adapter.GalleryAdapter;

public class OperateHelp extends BaseActivity {
	/**
	 * Array order is display order; adding a page only needs a new entry here.
	 */
	private int[] images={
		R.drawable.operatehelp_1,
		R.drawable.operatehelp_2,
		R.drawable.operatehelp_3,
		R.drawable.operatehelp_4,
		R.drawable.operatehelp_5,
		R.drawable.operatehelp_6,
		R.drawable.operatehelp_7,
		R.drawable.operatehelp_8,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operatehelp);
		
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSpacing(10);//设置间距  
        
        GalleryAdapter galleryAdapter  =  new GalleryAdapter(this, images);  
        
        gallery.setAdapter(galleryAdapter);
	}

}
