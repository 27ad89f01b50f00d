package com.solroto.feidan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.feidan.R;
import com.solroto.feidan.tools.AppGlobalData;

/**
 * 更多菜单项适配器.
 */
public class MoreItemAdapter extends BaseAdapter {

	// title : 标题
	private TextView title;
	// logo : 图标
	private ImageView logo;
	// context : 上下文
	private Context context;
	// titles : 菜单显示标题
	private static final String[] titles = { "我的账户", "软件分享", "登陆", "新版本检测", "操作指引",
			"用户协议", "关于", "帮助" };
	// icons : 图标资源
	private static final int[] icons = { R.drawable.more_set,
			R.drawable.more_share, R.drawable.more_login, R.drawable.more_check,
			R.drawable.more_ophp, R.drawable.more_xieyi, R.drawable.more_about, R.drawable.more_help };
	private AppGlobalData appGlobalData;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            : 上下文
	 * @param appGlobalData
	 *            : 全局数据
	 */
	public MoreItemAdapter(Context context,AppGlobalData appGlobalData) {
		this.context = context;
		this.appGlobalData = appGlobalData;
	}

	@Override
	public int getCount() {

		// titles and icons are parallel arrays. An entry added to one must be added to the other
		// at the same index.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, so click handling has to work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.more_item,
					null);
		}
		title = (TextView) view.findViewById(R.id.title);
		logo = (ImageView) view.findViewById(R.id.logo);
		// Position 2 is the login entry. Any non-zero status shows the logout title instead.
		if (position == 2 && appGlobalData.getStatus()!=AppGlobalData.NO_LOGIN) {
			title.setText("注销登录");
		} else {
			title.setText(titles[position]);
		}
		logo.setImageResource(icons[position]);
		return view;
	}
}
