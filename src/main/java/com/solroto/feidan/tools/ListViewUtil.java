/*
 * Inflates the item_emptylist layout as a footer for list views and toggles its visibility.
 * addEmptyListFoot attaches a visible footer at once. The preFootView variants only inflate one
 * and return it hidden, so the caller must attach it. showFootView and hidFootView switch both the
 * footer and its text child, and both ignore a null footer.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.R;

public class ListViewUtil {
	
	public static View addEmptyListFoot(ListView list, Context context){
		View footer = LayoutInflater.from(context).inflate(R.layout.item_emptylist, null);
		list.addFooterView(footer);
		return footer;
	}
	
	public static View preFootView(Context context){
		View footer = LayoutInflater.from(context).inflate(R.layout.item_emptylist, null);
		footer.setVisibility(View.GONE);
		hidFootView(footer);
		return footer;
	}
	public static View preFootView(Context context, String footStr){
		View footer = LayoutInflater.from(context).inflate(R.layout.item_emptylist, null);
		// Requires the layout to contain a TextView with id text; unlike in hidFootView and
		// showFootView, its presence is not checked here.
		TextView text = (TextView) footer.findViewById(R.id.text);
		text.setText(footStr);
		hidFootView(footer);
		return footer;
	}
	
	public static void hidFootView(View footer){
		if(footer!=null){
			TextView text = (TextView) footer.findViewById(R.id.text);
			if(text!=null)
				text.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
		}
	}
	
	public static void showFootView(View footer){
		if(footer!=null){
			TextView text = (TextView) footer.findViewById(R.id.text);
			if(text!=null)
				text.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
	}
}
