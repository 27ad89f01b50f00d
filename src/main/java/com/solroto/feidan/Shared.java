/*
 * Activity for sharing an offer with chosen people: the user gathers recipients, edits a prefilled
 * message, then submits both a server share request and one SMS per recipient. Recipients come
 * from a typed mobile number, a multi-choice dialog over the device contacts, or a contact
 * returned to onActivityResult. Every path appends {"name","mobile"} maps to persionDataList,
 * which backs the list adapter and is skipped when the mobile is already present. Contacts load on
 * a worker thread into parallel nameList/mobileList. Background work reports back through the
 * handler, which closes the progress dialog and shows the outcome.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.adapter.ShareAdatper;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/***
 * 针对个人发送分享功能
 */
public class Shared extends BaseActivity {

	/**
	 * Limit measured in GBK bytes, not characters; a Chinese character takes two GBK bytes, so 140
	 * bytes hold 70 of them.
	 */
	private static final int TOTAL_SMS_LENGTH = 140;
	/**
	 * Message code the contacts worker posts to the handler once nameList and mobileList are
	 * filled.
	 */
	private static final int INIT_ADDRESS_LIST = 101;
	/**
	 * Request code handled in onActivityResult for a contact picked from the address book.
	 */
	private static final int SHOW_ADDRESS_BOOK = 100;
	/**分享请求*/
	private static final int SHARED = 1;
	/**发送短信*/
	private static final int SEND_SMS = 2;
	
	/**
	 * Replaced on each send by the worker thread and read by the handler's SHARED case, which only
	 * runs after the request has been parsed into it.
	 */
	private BaseDefaultHandler xmlHandler;
	/**
	 * Chosen recipients, each a map with "name" and "mobile"; this is the adapter's data and the
	 * source of both the request rows and the SMS numbers.
	 */
	private List<Map<String,String>> persionDataList;
	/**
	 * Contact names, index-aligned with mobileList; filled once and reused on later picks.
	 */
	private List<String> nameList;
	private List<String> mobileList;
	/**
	 * Indices into nameList/mobileList ticked in the open multi-choice dialog; emptied when the
	 * dialog is confirmed or cancelled.
	 */
	private List<Integer> checkList;
	private ListView persionList;
	private Button addPerson;
	private Button submit;
	private Button add;
	private Button back;
	
	private EditText addMobile;
	private EditText content;
	private TextView title;
	
	/**分享号码*/
	private String sharedNumber;
	/**分享内容*/
	private String sharedText;
	private String cplflg;
	private String url;
	
	private ShareAdatper adapter;
	
	/**
	 * 140 minus the GBK byte length of url, used only to build the over-length hint; with an empty
	 * url it is 140.
	 */
	private int maxInput;
	
	private View emptyView;
	
	/**
	 * Runs on the main thread, so dialogs and list updates posted from worker threads happen here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARED:
				// A share the server refused shows its error and keeps the screen open.
				if (!xmlHandler.checkData(Shared.this)) {
					break;
				}
				DialogUtils.showAlertMsg(Shared.this, "提示", "分享成功",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case SEND_SMS:
				DialogUtils.showAlertMsg(Shared.this, "提示", "发送完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case INIT_ADDRESS_LIST:
				closeCurrentProgressDialog();
				showList();
				break;
			}
			// Runs after every message, so the progress dialog from either worker is always
			// dismissed, even when checkData fails.
			closeCurrentProgressDialog();
		};
	};
	private String info_typ;
	private String info_nm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen closes before any view is bound.
		if (bundle == null) {
			LogUtils.w(getClass(), "getIntent().getExtras() is null");
			finish();
		} else {
		    sharedNumber = bundle.getString("sharedNumber");
		    sharedText = bundle.getString("sharedText");
		    cplflg = bundle.getString("cplflg");
		    info_typ = bundle.getString("info_typ");
		    info_nm = bundle.getString("info_nm");
		    url = bundle.getString("url");
		    // url defaults to empty so the GBK byte count below has a value to measure.
		    if (url == null) {
		    	url = "";
		    }
		    addPerson = (Button) findViewById(R.id.addPerson);
			submit = (Button) findViewById(R.id.submit);
			add = (Button) findViewById(R.id.add);
			back = (Button) findViewById(R.id.back);
			
			addMobile = (EditText) findViewById(R.id.addMobile);
			content = (EditText) findViewById(R.id.content);
			persionList = (ListView) findViewById(R.id.personList);
			
			title = (TextView) findViewById(R.id.title);
			title.setText("分享");
			
			persionDataList = new ArrayList<Map<String,String>>();
			nameList = new ArrayList<String>();
			mobileList = new ArrayList<String>();
			checkList = new ArrayList<Integer>();
			
			emptyView = ListViewUtil.preFootView(this, "尚未添加联系人");
			
			adapter = new ShareAdatper(this,persionDataList);
			persionList.setAdapter(adapter);
			
			bindEvent();
			
			// The incoming text is wrapped in a fixed promotional sentence; the wrapped text is
			// what appears in the editor and is sent unless the user edits it.
			sharedText = "是朋友，不解释！想得优惠速度来-乐购汇重磅优惠来袭！猛击  wap.shop.example 参与 \""+sharedText+"\"活动【乐购汇】";
			content.setText(sharedText);
			
			try {
				// If GBK is unavailable maxInput becomes 0, and the hint then reports 0/2+1 = 1
				// character.
				maxInput = TOTAL_SMS_LENGTH - url.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				maxInput = 0;
			}
			ListViewUtil.showFootView(emptyView);
		}
	}
	
	private void bindEvent() {
		persionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position is captured when the item is tapped; confirming removes that index and
				// refreshes the adapter.
				DialogUtils.showAlertMsg(Shared.this, "提示", "将 " + persionDataList.get(position).get("name") + " 从分享列表中移除？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						persionDataList.remove(position);
						adapter.notifyDataSetChanged();
					}
				}, "取消");
			}
		});
		
		addPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contacts are read only while nameList is empty, so a device with no usable
				// contacts is queried again on every tap.
				if (nameList.size() == 0) {
					initThread();
				} else {
					showList();
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (persionDataList.size() == 0) {
					persionDataList.clear();
					DialogUtils.showToastMsg(Shared.this, "请选择要分享的联系人");
				} else {
					// The text is re-read from the editor so user edits are what get sent.
					sharedText = content.getText().toString();
					if (StringUtils.isBlank(sharedText)) {
						DialogUtils.showToastMsg(Shared.this, "分享内容不能为空");
					} else {
						int sharedTextLength = 0;
						try {
							// Length is counted in GBK bytes to match TOTAL_SMS_LENGTH; 70 Chinese
							// characters give 140 bytes and pass, 71 give 142 and are refused.
							sharedTextLength = sharedText.getBytes("GBK").length;
						} catch (UnsupportedEncodingException e) {
							sharedTextLength = 0;
						}
						LogUtils.d(getClass(), ",sharedTextLength length:" + sharedTextLength);
						if (TOTAL_SMS_LENGTH < sharedTextLength) {
							// With an empty url the hint reads 140/2+1 = 71 characters.
							DialogUtils.showAlertMsg(Shared.this, "最多输入 "+((maxInput/2) + 1)+" 个字");
						} else {
							thread();
						}
					}
				}
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = addMobile.getText().toString();
				if (StringUtils.isBlank(value)) {
					DialogUtils.showToastMsg(Shared.this, "分享手机号不能为空");
				} else if (!FeidanUtils.isMobile(value)) {
					DialogUtils.showToastMsg(Shared.this, "输入手机号不合法");
				} else if (checkIsExist(value)) {
					DialogUtils.showToastMsg(Shared.this, "手机号已经在分享对象列表中");
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", "好友");
					map.put("mobile", value);
					LogUtils.d(getClass(), "add mobile:" + value);
					ListViewUtil.hidFootView(emptyView);
					persionDataList.add(map);
					adapter.notifyDataSetChanged();
					
					addMobile.setText("");
					
					// Scrolls to the entry just appended.
					persionList.setSelection(persionDataList.size() - 1);
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * Builds a multi-choice dialog over nameList; ticked indices collect in checkList and only
	 * become recipients when confirmed.
	 */
	private void showList() {
		if (nameList.size() != 0) {
			CharSequence[] dataList = new CharSequence[nameList.size()];
			for (int i=0; i<nameList.size(); i++) {
				dataList[i] = nameList.get(i);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(Shared.this);
			builder.setTitle("请选择收件人");
			builder.setMultiChoiceItems(dataList, null,
					new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Unticking removes the first matching index; ticking appends, so checkList
					// keeps the order of clicks.
					if (!isChecked) {
						for (int i=0; i<checkList.size(); i++) {
							if (checkList.get(i) == which) {
								checkList.remove(i);
								LogUtils.d(getClass(), "unchecked:" + which);
								break;
							}
						}
					} else {
						checkList.add(which);
						LogUtils.d(getClass(), "checked:" + which);
					}
					LogUtils.d(getClass(), "checkList size:" + checkList.size());
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each ticked index is mapped back through the parallel lists; mobiles already
					// in persionDataList are skipped.
					for (int i=0; i<checkList.size(); i++) {
						if (mobileList.size() > i) {
							if (!checkIsExist(mobileList.get(checkList.get(i)))) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", nameList.get(checkList.get(i)));
								map.put("mobile", mobileList.get(checkList.get(i)));
								ListViewUtil.hidFootView(emptyView);
								persionDataList.add(map);
								persionList.setSelection(persionDataList.size() - 1);
							}
						}
					}
					adapter.notifyDataSetChanged();
					
					// Cleared so the next dialog starts with no carried-over indices.
					checkList.clear();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkList.clear();
				}
			});
			
			builder.show();
		} else {
			DialogUtils.showToastMsg(Shared.this, "通讯录为空");
		}
	}
	
	/**
	 * Uses containsValue, so the argument is matched against both the name and the mobile of every
	 * entry; returns false on an empty list.
	 */
	private boolean checkIsExist(String mobile) {
		for (Map<String,String> map : persionDataList) {
			if (map.containsValue(mobile)) {
				return true;
			}
		}
		return false;
	}
	
	private void thread() {
		updateProgressDialog(null, "分享内容正在发送中...");
		// Runs the server request and the SMS sends off the main thread, then posts SHARED.
		Tools.singleThreadRun(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(getClass(),"sharedText:" + sharedText);
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				List<Map<String,String>> bodyList = new ArrayList<Map<String,String>>();
				head.put("TXNCD", "202620");
				head.put("SESSIONID", getAppGlobalData().getSessionId());
				head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
				// TOTNUM is the recipient count and matches the number of rows added to bodyList
				// below.
				body.put("TOTNUM", persionDataList.size() + "");
				
				// One request row per recipient, each carrying the same INFO_ID, INFO_TYP and
				// INFO_NM with that recipient's mobile and name.
				for (Map<String, String> map : persionDataList) {
					Map<String, String> numMap = new HashMap<String, String>();
					numMap.put("INFO_ID", sharedNumber);
					numMap.put("RECV_MBL_NO", map.get("mobile"));
					numMap.put("RECV_NM", map.get("name"));
					numMap.put("INFO_TYP", info_typ);
					numMap.put("INFO_NM", info_nm);
					bodyList.add(numMap);
				}
				xmlHandler = new BaseDefaultHandler();
				// The parsed response lands in xmlHandler, which the SHARED case checks
				// afterwards.
				Tools.requestToParse(head, body, bodyList, xmlHandler);
				
				// The SMS goes to every recipient after the request, whatever the server replied;
				// the handler only decides which dialog to show.
				for (int i=0; i<persionDataList.size(); i++) {
					FeidanUtils.sendSmsMsg(persionDataList.get(i).get("mobile"), sharedText);
				}
				
				handler.sendEmptyMessage(SHARED);
			}
		});
	}
	
	/**
	 * Shows a waiting dialog, fills the contact lists on a worker thread, then posts
	 * INIT_ADDRESS_LIST so showList runs on the main thread.
	 */
	private void initThread() {
		startWaitingProgressDialog();
		Tools.singleThreadRun(new Runnable() {
			@Override
			public void run() {
				initUserAddressList();
				handler.sendEmptyMessage(INIT_ADDRESS_LIST);
			}
		});
	}
	
	private void initUserAddressList() {
		ContentResolver cr = getContentResolver();
		Uri queryUri;
		Cursor cursor;
		// Platforms before ECLAIR use the legacy Contacts.People table with "name" and "number"
		// columns; later ones query the contacts provider by URI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			queryUri = Contacts.People.CONTENT_URI;
			cursor = cr.query(queryUri, null, null, null, "name asc");
			
			String name, mobile;
			while(cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				mobile = cursor.getString(cursor.getColumnIndex("number"));
				// Rows with a blank name or number, or a number already loaded, are skipped, so
				// mobileList holds no duplicates.
				if (!StringUtils.isBlank(name) && !StringUtils.isBlank(mobile) && !mobileList.contains(mobile)) {
					nameList.add(name);
					mobileList.add(mobile);
				}
			}
		} else {
			queryUri = Uri.parse("content://com.android.contacts/contacts");
			
			// ECLAIR and ECLAIR_MR1 sort by display_name; later platforms sort by sort_key.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				cursor = cr.query(queryUri, null, null, null, "display_name asc");
			}else{
				cursor = cr.query(queryUri, null, null, null, "sort_key asc");
			}
			
			String name, mobile;
			// optional country code, optional area code in brackets, then the number itself
			Pattern pattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
					+ "(\\([0-9]+\\)[\\- \\.]*)?"
					+ "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("display_name"));
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				
				Uri dataUri = Uri.parse("content://com.android.contacts/data/phones");
				// data2 is the phone type; 1 and 2 select home and mobile numbers of this contact.
				String selection = "contact_id = ? and data2 in (1,2)";
				String[] selectionArgs = new String[]{id};
				
				Cursor cursorSingle = cr.query(dataUri, new String[]{"data1"}, selection, selectionArgs, null);
				
				// Contacts without such a number are skipped, and their cursor is closed first.
				if (cursorSingle.getCount() == 0) {
					LogUtils.d(getClass(), "can't find mobile");
					cursorSingle.close();
					continue;
				}
				while (cursorSingle.moveToNext()) {
					mobile = cursorSingle.getString(0);
					if (!StringUtils.isBlank(name) && !StringUtils.isBlank(mobile)) {
						// At most one number per contact is kept: the first that matches the
						// pattern, for example "+86 13800138000". If that number is already loaded
						// the contact is dropped.
						if (pattern.matcher(mobile).matches()) {
							if (mobileList.contains(mobile)) {
								break;
							}
							nameList.add(name);
							mobileList.add(mobile);
							break;
						}
					} else {
						continue;
					}
				}
				cursorSingle.close();
			}
		}
		cursor.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SHOW_ADDRESS_BOOK results are handled; a cancelled pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SHOW_ADDRESS_BOOK:
				if (data != null) {
					ContentResolver cr = getContentResolver();
					Uri uri = data.getData();
					Cursor cursor = cr.query(uri, null, null, null, null);
					String name, mobile;
					while (cursor.moveToNext()) {
						// Older platforms read name and number from the returned row; newer ones
						// look up the contact's type 2 (mobile) phone, without the home type the
						// loader also accepts.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
							name = cursor.getString(cursor.getColumnIndex("name"));
							String userId = cursor.getString(cursor.getColumnIndex("_id"));
							mobile = cursor.getString(cursor.getColumnIndex("number"));
						} else {
							name = cursor.getString(cursor.getColumnIndex("display_name"));
							String id = cursor.getString(cursor.getColumnIndex("_id"));
							
							Uri dataUri = Uri.parse("content://com.android.contacts/data/phones");
							String selection = "contact_id = ? and data2 = ?";
							String[] selectionArgs = new String[]{id, "2"};
							
							cursor =  cr.query(dataUri, null, selection, selectionArgs, null);
							
							if (cursor.getCount() == 0) {
								LogUtils.d(getClass(), "can't find mobile");
								return;
							}
							cursor.moveToNext();
							mobile = cursor.getString(cursor.getColumnIndex("data1"));
						}
						cursor.close();
						// A blank name or number, or a mobile already in the list, ends handling;
						// a duplicate also shows a toast.
						if (!StringUtils.isBlank(name) && !StringUtils.isBlank(mobile)) {
							if (!checkIsExist(mobile)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", name);
								map.put("mobile", mobile);
								ListViewUtil.hidFootView(emptyView);
								persionDataList.add(map);
								adapter.notifyDataSetChanged();
								persionList.setSelection(persionDataList.size() - 1);
							} else {
								DialogUtils.showToastMsg(this, "手机号已经存在分项列表中");
								return;
							}
						} else {
							return;
						}
					}
				}
				break;
			}
		}
	}
}
