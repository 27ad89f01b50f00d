/*
 * Shows the merchants of one category, received from the previous screen along with a city code,
 * in a list that grows page by page. It also lets the user search merchants by name within the
 * same category and city. thread() and searchShop() each build a request on a single background
 * runner, parse the reply into the shared xmlhandler field and post a message. handler then runs
 * on the main thread: it closes the progress dialog, updates the total and page fields and appends
 * rows through updatelist(). When the list comes to rest at its end, the scroll listener asks for
 * the next page of whichever mode currentShowContent names, and tapping a row opens ShopMain for
 * that merchant.
 */
package com.solroto.feidan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroto.feidan.adapter.ShopListAdapter;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.ShopListHandler;
import com.solroto.feidan.xml.ShopListItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户列表查询
 * ClassName: ShopList
 */
public class ShopList extends BaseNavigationActivity {

    /**
     * Key under which LocalAccessor records that the help popup has already been shown on this
     * screen.
     */
    public String SHOPLIST_POPUP = "shoplist_popup";
    /*================                start : Handler消息标识码  ==================*/
    private static final int LOAD_SHOP = 333;
    /**
     * LOAD_SHOP and this code tell handler which request the shared xmlhandler answers, and so
     * which empty-result message to show.
     */
    private static final int SEARCH_SHOP = 444;
    /*================                end : Handler消息标识码  ========================*/

    /*==============                 start : 界面组件  ============================*/
    private Button shoplistback;
    private ListView shoplist;
    private TextView title;
    private TextView totalNum;
    /**
     * Written by the background runnable of the latest request and read by handler when its
     * message arrives; both request paths share this one field.
     */
    private ShopListHandler xmlhandler;
    private ShopListAdapter adapter;
    private Button searchButton;
    private EditText searchText;
    /*==============                 end : 界面组件  ============================*/


    private List<ShopListItemBean> shopListItemBeanList = new ArrayList<ShopListItemBean>();
    /**
     * 接收上一个界面传过来的一级类别编号、一级类别名称、城市cd参数
     */
    private String mclsno, mclsnm, pro;

    /**
     * 0.按类别加载商户 1.按名称搜索商户
     */
    private int currentShowContent = 0;
    /**
     * 当前加载的页码
     */
    private int currentPage = 1;
    /**
     * 总共查询到的页数
     */
    private int totalPage;
    /**
     * 是否可以查询后面页面的数据
     */
    private boolean loadData = false;

    /**
     * popup
     */
    private PopupWindow pw;

    /**
     * Set each time showPopupHelp() runs; the popup button's callback uses it to switch help off.
     */
    private LocalAccessor la;

    /*===================                   start : Override 方法  =========================*/

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoplist);
        initToolBar(COUPON);
        shoplist = (ListView) findViewById(R.id.shoplist);
        shoplistback = (Button) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        totalNum = (TextView) findViewById(R.id.totalNum);

        // Extras come from ShopSearch; without them mclsno, mclsnm and pro stay null, so the title
        // is set to null and the requests carry null category and city values.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mclsno = bundle.getString("MCLSNO");
            mclsnm = bundle.getString("MCLSNM");
            pro = bundle.getString("PRO");
        }
        searchText = (EditText) findViewById(R.id.searchText);
        searchButton = (Button) findViewById(R.id.searchButton);

        title.setText(mclsnm);

        // The adapter is given shopListItemBeanList, the same list updatelist() appends to before
        // calling notifyDataSetChanged().
        adapter = new ShopListAdapter(this, shopListItemBeanList, getAppGlobalData());
        shoplist.setAdapter(adapter);
        bindEvent();
        // The first category page loads at once, with currentShowContent at 0 and currentPage at
        // 1.
        thread();
    }

    /*===================                   end : Override 方法  ===========================*/

    /*===================                   start : InitView 方法  =========================*/
    private void bindEvent() {
        shoplistback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopList.this.finish();
            }
        });

        shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ShopListItemBean bean = (ShopListItemBean) parent.getItemAtPosition(position);
                if (bean != null) {
                    Intent intent = new Intent(ShopList.this, ShopMain.class);
                    intent.putExtra("MERCNO", bean.getId());
                    intent.putExtra("MERCNM", bean.getTitle());
                    intent.putExtra("TINTYP", bean.getTintyp());
                    intent.putExtra("VIPFLG", bean.getVipflg());
                    // A blank city code means no city was chosen, so ShopMain gets an empty code
                    // with the nationwide label; otherwise the label is forwarded from this
                    // screen's own intent.
                    if (StringUtils.isBlank(pro)) {
                        intent.putExtra("CITY_NO", "");
                        intent.putExtra("CITY_NAME", "全国");
                    } else {
                        intent.putExtra("CITY_NO", pro);
                        intent.putExtra("CITY_NAME", getIntent().getStringExtra("CITY_NAME"));
                    }
                    startActivity(intent);
                }
            }
        });
        shoplist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when the last row was visible on the latest
                // scroll callback and the list has stopped moving; it is fetched in the mode
                // currently shown.
                if (loadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // currentPage holds the page handler computed for the next request; a value
                    // below 1 stops further loads from here.
                    if (currentPage >= 1) {
                        if (currentShowContent == 0) {
                            thread();
                        } else {
                            searchShop();
                        }
                        LogUtils.d(getClass(), "start loadData method,currentPage:" + currentPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 10 plus 8 visible rows gives 18, equal to 18 items
                // in total, so the end is reached and loadData becomes true.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadData = true;
                } else {
                    loadData = false;
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search drops all rows and restarts at page 1, so later scroll loads page
                // through the search results rather than the category.
                adapter.clear();
                currentPage = 1;
                searchShop();
            }
        });

    }

    /**
     * The popup appears only when help is enabled and this screen's key has not been shown yet; it
     * covers the whole window, and pw stays non-null while it is up.
     */
    private void showPopupHelp() {
        la = LocalAccessor.getInstance(this);

        if (la.isNeedShowHelp() && la.isFirstShow(SHOPLIST_POPUP)) {
            View popupView = LayoutInflater.from(this).inflate(
                    R.layout.popup_shoplist, null);
            pw = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere closes it for now; clearing pw lets onKeyDown pass Back
                    // through again.
                    pw.dismiss();
                    pw = null;
                }
            });

            View button = popupView.findViewById(R.id.popupButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button also turns help off through LocalAccessor before closing.
                    la.setNotNeedShowHelp();
                    pw.dismiss();
                    pw = null;
                }
            });

            pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help popup is showing, Back closes it and the key is consumed instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && pw != null) {
            pw.dismiss();
            pw = null;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*===================                   end : InitView 方法  ===========================*/


    /*===================                   start : 加载数据 方法 =========================*/
    public void thread() {
        LogUtils.d(getClass(), "thread() run,currentShowContent:" + currentShowContent + ",currentPage:" + currentPage);
        // If the network check fails nothing happens, and no dialog is started, so handler has
        // nothing to close.
        if (Tools.checkNetWorkAndAlert(this)) {
            startWaitingProgressDialog();
            // When coming from search mode, the shown rows and page belong to the search, so they
            // are dropped and category paging restarts at page 1.
            if (currentShowContent == 1) {
                adapter.clear();
                currentPage = 1;
                currentShowContent = 0;
            }

            Tools.singleThreadRun(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();

                    head.put("TXNCD", "202135");
                    head.put("SESSIONID", getAppGlobalData().getSessionId());
                    head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                    body.put("MCLSNO", mclsno);
                    // currentPage is read when the runnable runs, which is after the reset above.
                    body.put("PAGNO", currentPage + "");
                    body.put("CITYCD", pro);

                    // A fresh parser is made for each request; handler reaches it through the
                    // field after the message arrives.
                    xmlhandler = new ShopListHandler();
                    Tools.requestToParse(head, body, xmlhandler);
                    // Posted once requestToParse returns; handler then judges the parsed result
                    // with checkData.
                    handler.sendEmptyMessage(LOAD_SHOP);
                }
            });
        }

    }

    /*===================                   end : 加载数据 方法 =========================*/


    /*===================                   start : 方法  =========================*/
    private void searchShop() {
        // No network check precedes this request, and the search text is sent as typed.
        startWaitingProgressDialog();
        // Switching to mode 1 makes scroll loads continue the search; rows already shown are kept
        // unless the caller cleared them, as the search button does.
        currentShowContent = 1;

        Tools.singleThreadRun(new Runnable() {
            @Override
            public void run() {
                Map<String, String> head = new HashMap<String, String>();
                Map<String, String> body = new HashMap<String, String>();

                head.put("TXNCD", "202150");
                head.put("SESSIONID", getAppGlobalData().getSessionId());
                head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                body.put("MERCCNM", searchText.getEditableText().toString());
                body.put("PAGNO", currentPage + "");
                body.put("CITYCD", pro);
                // The search stays inside the category and city this screen was opened with.
                body.put("MCLSNO", mclsno);

                xmlhandler = new ShopListHandler();
                Tools.requestToParse(head, body, xmlhandler);
                handler.sendMessage(handler.obtainMessage(SEARCH_SHOP));
            }
        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog opened by either request is closed first, whatever the reply
            // holds.
            closeCurrentProgressDialog();
            switch (msg.what) {
                case LOAD_SHOP:
                    boolean loadOk = xmlhandler.checkData(ShopList.this);
                    if (loadOk) {
                        if (xmlhandler.getShoplistitemList() == null
                                || xmlhandler.getShoplistitemList().isEmpty()) {
                            // An empty page shows an alert and leaves the list, the total and the
                            // page number unchanged.
                            DialogUtils.showAlertMsg(ShopList.this, "提示", "没有商铺信息");
                            break;
                        } else {
                            if (xmlhandler.getTotrecnum() > 0) {
                                totalNum.setText("共有" + xmlhandler.getTotrecnum() + "家商户");
                            }
                            // A page count of 0 or less keeps the previous totalPage.
                            if (xmlhandler.getPagcnt() > 0) {
                                totalPage = xmlhandler.getPagcnt();
                            }
                            // The parser derives the next page to ask for from the page just
                            // loaded and totalPage, and the scroll listener uses that value for
                            // the next load.
                            currentPage = xmlhandler.getNextRequestPage(currentPage, totalPage);
                            updatelist(xmlhandler.getShoplistitemList());
                        }
                    }
                    break;
                case SEARCH_SHOP:
                    boolean searchOk = xmlhandler.checkData(ShopList.this);
                    if (searchOk) {
                        if (xmlhandler.getShoplistitemList() == null
                                || xmlhandler.getShoplistitemList().isEmpty()) {
                            // The search branch mirrors LOAD_SHOP but has its own empty-result
                            // message.
                            DialogUtils.showAlertMsg(ShopList.this, "提示", "未搜索到商铺信息");
                        } else {
                            if (xmlhandler.getTotrecnum() > 0) {
                                totalNum.setText("共有" + xmlhandler.getTotrecnum() + "家商户");
                            }
                            if (xmlhandler.getPagcnt() > 0) {
                                totalPage = xmlhandler.getPagcnt();
                            }
                            currentPage = xmlhandler.getNextRequestPage(currentPage, totalPage);
                            updatelist(xmlhandler.getShoplistitemList());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void updatelist(List<ShopListItemBean> beanList) {
        // Rows are appended only when FeidanUtils.checkListIsEmpty, which also receives this
        // activity, reports the list as not empty.
        if (!FeidanUtils.checkListIsEmpty(beanList, this)) {
            for (int i = 0; i < beanList.size(); i++) {
                shopListItemBeanList.add(beanList.get(i));
            }
            adapter.notifyDataSetChanged();
            // Once any rows are shown, the one-time help popup may be offered; showPopupHelp
            // decides whether it actually appears.
            if (shopListItemBeanList.size() > 0) {
                showPopupHelp();
            }
        }
    }


    /*===================                   end : 方法  =========================*/


}
