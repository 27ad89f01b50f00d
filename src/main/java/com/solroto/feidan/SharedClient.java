/*
 * Lets the user build a list of recipients and share a fixed text with them. Recipients come from
 * three places: a typed number, a multi-choice dialog over the device contacts, or a contact
 * returned to onActivityResult. On submit, a worker thread sends one request with an entry per
 * recipient, texts each recipient, then posts a message. Worker threads report only through the
 * handler, which runs the dialogs on the main thread and closes the progress dialog.
 * persionDataList is shared by the adapter, the duplicate check and the worker. nameList and
 * mobileList are loaded once and reused by later dialogs.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 软件分享
 */
public class SharedClient extends BaseActivity {
    /**
     * INIT_ADDRESS_LIST is posted by the contact loader thread; SHOW_ADDRESS_BOOK is the request
     * code onActivityResult matches.
     */
    private static final int                INIT_ADDRESS_LIST                                    = 101;                                            //初始化通话录列表
    private static final int                SHOW_ADDRESS_BOOK                                    = 100;                                            //调用系统联系人列表

    private Button                          addPerson;
    private Button                          submit;
    private Button                          add;

    private TextView                        title;

    private ListView                        persionList;
    private EditText                        addMobile;
    private EditText                        content;

    private View                            emptyView;

    /**
     * Each map holds a "name" and a "mobile" key. The same list instance is given to the adapter,
     * so every change must be followed by notifyDataSetChanged to show.
     */
    private List<Map<String, String>>       persionDataList;
    /**
     * nameList and mobileList are index aligned: entry i of each comes from the same contact. An
     * empty nameList makes the add button run the loader again.
     */
    private List<String>                    nameList;                                                                                              // 名字列表
    private List<String>                    mobileList;                                                                                            // 电话列表
    /**
     * Holds the dialog indices currently checked, in click order. It is cleared by both dialog
     * buttons so the next dialog starts from nothing.
     */
    private List<Integer>                   checkList;                                                                                             // 选择列表
    private ShareAdatper                    adapter;

    /**
     * Starts as the resource text and is replaced with the edited content on submit. It is then
     * read by the worker thread for the log and each SMS.
     */
    private String                          sharedText;

    /**
     * Created anew on each submit by the worker thread and filled by the request. The SHARED case
     * reads it afterwards on the main thread.
     */
    private BaseDefaultHandler              xmlHandler;

    /**
     * Message codes checked in the handler's switch.
     */
    private final static int                SHARED                                               = 1;

    private final static int                SEND_SMS                                             = 2;

    private static final String             url                                                  = "  http://203.0.113.10/fdwap/OFDMPUB2/3016001.dow";

    /**
     * Built while the activity is constructed, so it is tied to the main thread's looper and its
     * cases may touch views and dialogs.
     */
    private Handler                         handler                                              = new Handler() {
                                                                                                     @Override
                                                                                                     public void handleMessage(Message msg) {
                                                                                                         // Whatever the case, the progress dialog is closed
                                                                                                         // after the switch, so a refused share also clears
                                                                                                         // the spinner.
                                                                                                         switch (msg.what) {
                                                                                                             case SHARED:
                                                                                                                 // A share the server refused shows its error and keeps the screen open.
                                                                                                                 if (!xmlHandler.checkData(SharedClient.this)) {
                                                                                                                     break;
                                                                                                                 }
                                                                                                                 DialogUtils.showAlertMsg(SharedClient.this, "提示", "分享成功",
                                                                                                                         new DialogInterface.OnClickListener() {
                                                                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                                                                                 finish();
                                                                                                                             }
                                                                                                                         });
                                                                                                                 break;
                                                                                                             // Same dialog pattern as a successful share:
                                                                                                             // confirming the message ends the activity.
                                                                                                             case SEND_SMS:
                                                                                                                 DialogUtils.showAlertMsg(SharedClient.this, "提示", "发送完成",
                                                                                                                         new DialogInterface.OnClickListener() {
                                                                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                                                                                 finish();
                                                                                                                             }
                                                                                                                         });
                                                                                                                 break;
                                                                                                             // The contact lists are filled by now, so the picker
                                                                                                             // can be built from them.
                                                                                                             case INIT_ADDRESS_LIST:
                                                                                                                 closeCurrentProgressDialog();
                                                                                                                 showList();
                                                                                                                 break;
                                                                                                         }
                                                                                                         closeCurrentProgressDialog();
                                                                                                     }
                                                                                                 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared);
        addPerson = (Button) this.findViewById(R.id.addPerson);
        submit = (Button) this.findViewById(R.id.submit);
        add = (Button) this.findViewById(R.id.add);
        addMobile = (EditText) this.findViewById(R.id.addMobile);
        content = (EditText) this.findViewById(R.id.content);
        persionList = (ListView) this.findViewById(R.id.personList);
        title = (TextView) this.findViewById(R.id.title);
        title.setText("软件分享");
        persionDataList = new ArrayList<Map<String, String>>();
        nameList = new ArrayList<String>();
        mobileList = new ArrayList<String>();
        checkList = new ArrayList<Integer>();
        // Footer row telling the user the list is empty; it is hidden when the first recipient is
        // added.
        emptyView = ListViewUtil.preFootView(this, "尚未添加联系人");
        adapter = new ShareAdatper(this, persionDataList);
        persionList.setAdapter(adapter);
        bindEvent();
        // The content box is prefilled with the default share text, which the user may edit before
        // submitting.
        sharedText = getResources().getString(R.string.softshared);
        content.setText(sharedText);
        ListViewUtil.showFootView(emptyView);
    }

    /**
     * Wires row removal, contact picking, submit, manual add and back.
     */
    private void bindEvent() {

        persionList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row's position is captured when the row is tapped and used when the user
                // confirms. Removal only happens on the confirm button; the second button only
                // closes the dialog.
                DialogUtils.showAlertMsg(SharedClient.this, "提示", "将 " + persionDataList.get(position).get("name") + " 从分享列表中移除？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                persionDataList.remove(position);
                                adapter.notifyDataSetChanged();

                            }
                        }, "取消");
            }

        });
        addPerson.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Contacts are read on a worker thread only the first time. Later taps reuse the
                // cached lists, so contacts added meanwhile are not seen.
                if (nameList.size() == 0) {
                    initThread(); // 初始化通信录列表
                } else {
                    showList();
                }
            }

        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: at least one recipient, then non-blank text. Only when
                // both pass does the worker start.
                if (persionDataList.size() == 0) {
                    persionDataList.clear();
                    DialogUtils.showToastMsg(SharedClient.this, "请选择要分享的联系人");
                } else {
                    // The text is read at submit time so that the user's edits, not the resource
                    // default, are sent.
                    sharedText = content.getText().toString();
                    if (StringUtils.isBlank(sharedText)) {
                        DialogUtils.showToastMsg(SharedClient.this, "分享内容不能为空");
                    } else {
                        thread();
                    }
                }
            }

        });

        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is checked for blank, then for format, then for presence in the list.
                // A number that passes all three is added under a fixed placeholder name.
                String value = addMobile.getText().toString();
                if (StringUtils.isBlank(value)) {
                    DialogUtils.showToastMsg(SharedClient.this, "分享手机号不能为空");
                } else if (!FeidanUtils.isMobile(value)) {
                    DialogUtils.showToastMsg(SharedClient.this, "输入手机号不合法");
                } else if (checkIsExist(value)) {
                    DialogUtils.showToastMsg(SharedClient.this, "手机号已经在分享对象列表中");
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", "好友");
                    map.put("mobile", value);
                    LogUtils.d(this.getClass(), "add mobile:" + value);
                    ListViewUtil.hidFootView(emptyView);
                    persionDataList.add(map);
                    adapter.notifyDataSetChanged();
                    addMobile.setText("");
                    // Scrolls to the new last row so the added entry is visible.
                    persionList.setSelection(persionDataList.size() - 1);
                }
            }
        });

        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示通信录列表
     */
    private void showList() {
        // The names are copied into an array for the dialog. Passing null as the checked state
        // makes every item start unchecked, matching the empty checkList.
        if (nameList.size() != 0) {
            CharSequence[] dataList = new CharSequence[nameList.size()];
            for (int i = 0; i < nameList.size(); i++) {
                dataList[i] = nameList.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择收件人");
            builder.setMultiChoiceItems(dataList, null, new OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // checkList.get(i) == which unboxes the Integer, so values are compared. For
                    // example, checking 3 then 5, then unchecking 3, leaves [5].
                    if (!isChecked) {
                        for (int i = 0; i < checkList.size(); i++) {
                            if (checkList.get(i) == which) {
                                checkList.remove(i);
                                LogUtils.d(this.getClass(), "unchecked:" + which);
                                break;
                            }
                        }
                    } else {
                        // Indices are appended in click order, so recipients are later added in
                        // that order.
                        checkList.add(which);
                        LogUtils.d(this.getClass(), "checked:" + which);
                    }
                    LogUtils.d(this.getClass(), "checkList size:" + checkList.size());
                }

            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {
                    // For each checked index, the name and number at that index are added unless
                    // the number is already listed. The empty footer is hidden and the list
                    // scrolls down as each entry is added.
                    for (int i = 0; i < checkList.size(); i++) {
                        if (mobileList.size() > i && !(checkIsExist(mobileList.get(checkList.get(i))))) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", nameList.get(checkList.get(i)));
                            map.put("mobile", mobileList.get(checkList.get(i)));
                            ListViewUtil.hidFootView(emptyView);
                            persionDataList.add(map);
                            persionList.setSelection(persionDataList.size() - 1);
                        }
                    }
                    // The adapter is notified once after the loop, and checkList is cleared so the
                    // next dialog starts empty.
                    adapter.notifyDataSetChanged();
                    checkList.clear();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkList.clear();
                }
            });
            builder.show();
        } else {
            DialogUtils.showToastMsg(this, "通讯录为空");
        }
    }

    /**
     * 检测手机号是否已在分享列表中
     */
    private boolean checkIsExist(String mobile) {
        boolean isExist = false;
        for (Map<String, String> map : persionDataList) {
            if (map.containsValue(mobile)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Builds one request entry per recipient and sends it on the single worker thread. Then it
     * texts every recipient and posts SHARED, whose dialog closes the screen, or shows the server's
     * error.
     */
    private void thread() {
        // The progress dialog opens on the main thread before the work is queued; the handler
        // closes it.
        updateProgressDialog(null, "分享内容正在发送中...");
        Tools.singleThreadRun(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(this.getClass(), "sharedText:" + sharedText);
                final Map<String, String> head = new HashMap<String, String>();
                Map<String, String> body = new HashMap<String, String>();
                final List<Map<String, String>> bodyList = new ArrayList<Map<String, String>>();

                // Fixed transaction code plus the session and the current user's number, all taken
                // from global app data.
                head.put("TXNCD", "202620");
                head.put("SESSIONID", getAppGlobalData().getSessionId());
                head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());

                // TOTNUM is the recipient count as text, so it equals the number of entries built
                // below.
                body.put("TOTNUM", persionDataList.size() + "");
                for (Map<String, String> map : persionDataList) {
                    Map<String, String> numMap = new HashMap<String, String>();
                    // Each entry carries the app's version name, the recipient's number and name,
                    // the sender's number, and fixed type and title values.
                    numMap.put("INFO_ID", FeidanUtils.getCurrentVersionName(SharedClient.this));
                    numMap.put("RECV_MBL_NO", map.get("mobile"));
                    numMap.put("RECV_NM", map.get("name"));
                    numMap.put("SEND_MBL_NO", getAppGlobalData().getCurrentUser().getMobnum());
                    numMap.put("INFO_TYP", "00000");
                    numMap.put("INFO_NM", "软件分享");
                    bodyList.add(numMap);
                }

                xmlHandler = new BaseDefaultHandler();

                // Runs on this worker thread before the SMS loop. The server's answer is judged
                // only later, in the handler.
                Tools.requestToParse(head, body, bodyList, xmlHandler);

                // Every listed number is texted whatever the request produced.
                for (int i = 0; i < persionDataList.size(); i++) {
                    FeidanUtils.sendSmsMsg(persionDataList.get(i).get("mobile"), sharedText);
                }
                // Posting after the assignment of xmlHandler above lets the SHARED case read the
                // handler this run created.
                handler.sendEmptyMessage(SHARED);
            }
        });
    }

    private void initThread() {
        // A waiting dialog covers the load; the message is posted only after both lists are
        // filled.
        startWaitingProgressDialog();
        Tools.singleThreadRun(new Runnable() {
            @Override
            public void run() {
                initUserAddressList();
                handler.sendEmptyMessage(INIT_ADDRESS_LIST);
            }
        });
    }

    /**
     * 初始化通信录
     */
    @SuppressWarnings("deprecation")
    private void initUserAddressList() {
        // 获得内容处理者
        ContentResolver cr = getContentResolver();
        // Two query paths are chosen by SDK level. Each fills nameList and mobileList in sorted
        // contact order, skips numbers already present, and closes its cursors.
        Cursor cursor;
        // 根据这个Uri路径获取手机通信录信息
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            // The old People table gives one row per person with a number column, sorted by name.
            Uri uri = Contacts.People.CONTENT_URI;
            cursor = cr.query(uri, null, null, null, "name asc");
            // 循环得到所有名字以及电话号码
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String mobile = cursor.getString(cursor.getColumnIndex("number"));

                // Blank names or numbers are dropped, and a number seen before keeps its first
                // name.
                if (!StringUtils.isBlank(name) && !StringUtils.isBlank(mobile) && !mobileList.contains(mobile)) {
                    nameList.add(name);
                    mobileList.add(mobile);
                }

            }
        } else {
            // 联系人的Uri 
            Uri contractUri = Uri.parse("content://com.android.contacts/contacts");
            // Sorting is by display_name up to ECLAIR_MR1 and by sort_key on later versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                cursor = cr.query(contractUri, null, null, null, "display_name asc");
            } else {
                cursor = cr.query(contractUri, null, null, null, "sort_key asc");
            }
            // The pattern allows an optional "+digits" prefix and an optional parenthesised group,
            // each followed by dashes, spaces or dots. Then comes a run of at least three
            // characters of digits or separators that begins and ends with a digit. matches()
            // needs the whole string, e.g. "+12 (34) 567-890" passes and "12" fails.
            Pattern pattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
                    + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
            while (cursor.moveToNext()) {
                // 得到名字
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                // 得到聯繫人 ID
                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                // 查询条件
                String where = "contact_id = ? and data2 in (1,2)";
                // 条件参数
                String[] whereValue = { contactId };
                // Phone.CONTENT_URI:查询电话号码
                Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");// 获取phone表
                // For each contact, its phone rows whose data2 is 1 or 2 are fetched, reading only
                // the data1 column.
                Cursor cursorSingle = cr.query(phoneUri, new String[] { "data1" }, where, whereValue, null);

                // A contact with no such phone row adds nothing; the inner cursor is closed before
                // moving on.
                if (cursorSingle.getCount() == 0) {
                    LogUtils.d(this.getClass(), "can't find mobile");
                    cursorSingle.close();
                    continue;
                }
                // Both branches break once a number matches the pattern. At most one number per
                // contact is taken, and if that number is already listed the contact adds nothing.
                while (cursorSingle.moveToNext()) {
                    String mobile = cursorSingle.getString(0);// 得到第一属性的值

                    // A blank name skips every phone row of that contact.
                    if (StringUtils.isBlank(name) || StringUtils.isBlank(mobile)) {
                        continue;
                    } else {
                        if (pattern.matcher(mobile).matches()) {
                            if (mobileList.contains(mobile)) {
                                break;
                            } else {
                                nameList.add(name);
                                mobileList.add(mobile);
                                break;
                            }
                        }
                    }
                }
                // Each per-contact cursor is closed before the next contact is read.
                cursorSingle.close();
            }
        }
        // The outer cursor is closed after either path has read all its rows.
        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying data is handled; it is read as the picked contact's
        // URI.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SHOW_ADDRESS_BOOK:
                    if (data != null) {
                        ContentResolver cr = getContentResolver();
                        Uri contactData = data.getData();
                        Cursor cursor = cr.query(contactData, null, null, null, null);
                        while (cursor.moveToNext()) {

                            String name, mobile;
                            // Before ECLAIR the number sits in the picked row itself; later
                            // versions need a second query on the phone table.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                                name = cursor.getString(cursor.getColumnIndex("name"));
                                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                                mobile = cursor.getString(cursor.getColumnIndex("number"));
                            } else {
                                // 得到名字
                                name = cursor.getString(cursor.getColumnIndex("display_name"));
                                // 得到聯繫人 ID
                                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                                // 查询条件
                                String where = "contact_id = ? and data2 = ?";
                                // 条件参数
                                String[] whereValue = { contactId, "2" };
                                // Phone.CONTENT_URI:查询电话号码

                                Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");// 获取phone表
                                // Asks for the contact's phone rows whose data2 equals "2".
                                cursor = cr.query(phoneUri, null, where, whereValue, null);

                                // With no matching phone the method returns and nothing is added.
                                if (cursor.getCount() == 0) {
                                    LogUtils.d(this.getClass(), "can't find mobile");
                                    return;
                                } else {
                                    // Only the first matching phone row is used.
                                    cursor.moveToNext();
                                    mobile = cursor.getString(cursor.getColumnIndex("data1"));
                                }
                            }
                            cursor.close();
                            // A blank name or number ends the method without a message.
                            if (StringUtils.isBlank(name) || StringUtils.isBlank(mobile)) {
                                return;
                            } else {
                                // A number already in the list is reported by a toast and not
                                // added again.
                                if (checkIsExist(mobile)) {
                                    DialogUtils.showToastMsg(this, "手机号已经存在分项列表中");
                                    return;
                                }
                                Map<String, String> map = new HashMap<String, String>();

                                map.put("name", name);
                                map.put("mobile", mobile);
                                // The footer is hidden, the recipient is appended, the adapter is
                                // refreshed, and the list scrolls to the new row.
                                ListViewUtil.hidFootView(emptyView);
                                persionDataList.add(map);
                                adapter.notifyDataSetChanged();
                                persionList.setSelection(persionDataList.size() - 1);

                            }
                        }
                    }
            }
        }
    }
}
