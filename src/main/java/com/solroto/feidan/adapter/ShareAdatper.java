/*
 * Lists shared contacts held as maps with "name" and "mobile" keys. Each row's delete button opens
 * a confirm dialog through DialogUtils, and confirming removes that entry and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.solroto.feidan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.utils.DialogUtils;

import java.util.List;
import java.util.Map;

/**
 * 分享列表适配器.
 */
public class ShareAdatper extends BaseAdapter {

	/**
	 * This holds the caller's own list reference, so deletions change the caller's list in place.
	 */
	private List<Map<String,String>> persionDataList; 
    /**
     * These fields hold the views of the row built last, and every getView call overwrites them.
     */
    private TextView name; 
    private TextView mobile; 
    private ImageView delete;
    private Context context;
    
    
    public ShareAdatper(Context context, List<Map<String,String>> persionDataList) {
        this.persionDataList=persionDataList;
        this.context = context;
    }
    @Override 
    public int getCount() { 

        return persionDataList.size(); 
    } 

    @Override
    public Object getItem(int position) { 
        return persionDataList.get(position);
    } 
    
    @Override 
    public long getItemId(int position) { 
        return position; 
    } 

    @Override 
    public View getView(final int position, View convertView, ViewGroup parent) { 

        View view = LayoutInflater.from(context).inflate(R.layout.shared_item, null); 
        name = (TextView)view.findViewById(R.id.name);
        mobile = (TextView)view.findViewById(R.id.mobile);
        delete = (ImageView)view.findViewById(R.id.delete);
        Map<String,String> map = persionDataList.get(position);
        name.setText(map.get("name"));
        mobile.setText(map.get("mobile"));
        // The row's position is handed to bindEvent so the delete click knows which entry to
        // remove.
        bindEvent(delete, position);
        return view;
    }
    /**
	 * @Description 绑定删除事件
	 * @param view
	 *            :删除按钮
	 * @param position
	 *            :列表位置
	 */
	private void bindEvent(View view, final int position) {
		// The position captured when the row was built names both the contact in the dialog text
		// and the index that confirming removes.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertMsg(context, "提示",
						"将 "+persionDataList.get(position).get("name")+" 从分享列表中移除？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// remove(int) shifts later entries down by one.
								// notifyDataSetChanged then has the list rebuild its rows, and
								// each rebuilt delete button binds its current index.
								persionDataList.remove(position);
								notifyDataSetChanged();
							}
						}, "取消");
			}
		});
	}
}
