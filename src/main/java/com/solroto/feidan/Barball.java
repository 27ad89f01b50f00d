/*
 * Runs a screen with four collapsible lists (coupons, new goods, activities and a merged member
 * list) above a rotating strip of poster images. Tapping a title expands that list, hides the
 * other lists and the poster strip, and loads data if the list is empty. Data comes from offline
 * storage or from a request that a worker runnable parses; the worker then posts a message to the
 * handler, which updates the UI on the main thread. The three paged lists share per-list page
 * counters with the scroll listener, which asks for the next page once the end is visible and
 * scrolling stops. A four-step popup guide can run on start, and the back key closes the guide or
 * collapses an open list before leaving.
 */
package com.solroto.feidan;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solroto.feidan.adapter.BarBallCouponAdatper;
import com.solroto.feidan.adapter.BarBallNewAdatper;
import com.solroto.feidan.adapter.MemberAdatper;
import com.solroto.feidan.adapter.ShopActivityAdapter;
import com.solroto.feidan.db.OffLineData;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.ImageUtil;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.view.MyViewGroup;
import com.solroto.feidan.xml.MemberBean;
import com.solroto.feidan.xml.NewGoodsBean;
import com.solroto.feidan.xml.NewGoodsHandler;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopActivityHandler;
import com.solroto.feidan.xml.ShopCouponBean;
import com.solroto.feidan.xml.ShopCouponHandler;
import com.solroto.feidan.xml.ShopPosterBean;
import com.solroto.feidan.xml.ShopPosterHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base activity for the toolbar, the offline-login check, the current user, the
 * session id, the progress dialog and starting other screens; each request below reads the user's
 * mobile number from it.
 */
public class Barball extends BaseNavigationActivity {

    /**
     * Key passed to LocalAccessor.isFirstShow so the guide is offered only when that key reports a
     * first showing.
     */
    public String          BARBALL_POPUP         = "barball_popup";

    /**
     * Slide-to-right animation loaded in onCreate; played on the poster area when posters first
     * appear, and cleared in toggle while still running.
     */
    private Animation      anim;

    /**
     * Guide popup; null means no guide is on screen, which both the poster update in the handler
     * and the back key test before acting.
     */
    private PopupWindow    pw;

    /**
     * Full-screen backdrop shown behind the guide popup; created, dismissed and cleared together
     * with pw.
     */
    private PopupWindow    pwBg;

    /**
     * Set in onStart; the guide's close button uses it to turn help off for later visits.
     */
    private LocalAccessor  la;

    /**
     * Step of the guide being shown, from 0 to 3; also picks whether the popup is shown at once or
     * after a delay.
     */
    private int            currentPopupIndex     = 0;

    // 优惠券列表
    private ListView       couponListView;

    // 最新商品列表
    private ListView       newGoodsListView;

    // 活动列表
    private ListView       activityListView;

    // 店铺会员列表
    private ListView       memberListView;

    /**
     * Lists in fixed order: 0 coupons, 1 new goods, 2 activities, 3 members. The same index is
     * used in titleViews and imageViews, in toggle, and in the scroll listener's switch, so the
     * four arrays must keep this order.
     */
    private ListView[]     listViews;

    // 店铺活动列表
    private View           activityTitle;

    // 优惠券
    private View           couponTitle;

    // 最新商品
    private View           newGoodsTitle;

    // 店铺会员
    private View           memberTitle;

    /**
     * Title rows in the same order as listViews; they act as toggle buttons and as anchors for the
     * guide steps.
     */
    private View[]         titleViews;

    // 优惠券列表适配器
    private BarBallCouponAdatper couponListAdatper;

    // 最新商品列表适配器
    private BarBallNewAdatper     newGoodsListAdatper;

    // 活动列表适配器
    private ShopActivityAdapter    activityListAdatper;

    // 店铺会员列表适配器
    private MemberAdatper    memberListAdatper;

    // 优惠券向下箭头
    private ImageView      couponImage;

    // 最新商品向下箭头
    private ImageView      newGoodsImage;

    // 店铺活动箭头
    private ImageView      activityImage;

    // 店铺会员箭头
    private ImageView      memberImage;

    /**
     * Arrow icons in the same order as listViews; set to the down arrow when a list opens and the
     * right arrow when it closes.
     */
    private ImageView[]    imageViews;

    // 广告图片布局
    private View           adImage;

    // 图片布局
    private MyViewGroup    viewGroup;

    // 大会员列表
    private List<MemberBean> beanList;

    // 广告列表
    private List<ShopPosterBean> advertBeanList;

    /**
     * Last page count above zero reported for coupons; a response with a count of zero or less
     * leaves it unchanged.
     */
    private int            totalPageCoupon;

    /**
     * Last page count above zero reported for new goods, kept the same way as totalPageCoupon.
     */
    private int            totalPagenewGoods;

    /**
     * Last page count above zero reported for activities, kept the same way as totalPageCoupon.
     */
    private int            totalPageActivity;

    /**
     * 优惠券请求页数
     */
    private int            couponPage            = 1;

    /**
     * 最新商品请求页数
     */
    private int            newgoodsPage          = 1;

    /**
     * 活动请求页数
     */
    private int            activityPage          = 1;

    /**
     * Each of these parser fields is replaced by a worker runnable before it sends its message,
     * and the handler then reads the results from the field, so the field holds the latest
     * finished request.
     */
    private NewGoodsHandler newGoodsHandler;

    private ShopCouponHandler shopCouponHandler;

    private ShopActivityHandler shopActivityHandler;

    /**
     * Loads poster pictures asynchronously and calls back with the drawable; see LoadImage.
     */
    private AsyncImageLoader asyncImageLoader;

    private ShopPosterHandler shopPosterHandler;

    /**
     * True while the last row of the list being scrolled is visible; the scroll listener only asks
     * for more data when this is true as scrolling stops.
     */
    private boolean loadData = false;

    // 成员列表更多按钮
    private View memberFootView;

    // 会员列表的提示
    private String memberToast;

    /**
     * Message codes a worker sends to the handler once its request has been parsed; each selects
     * one case in handleMessage.
     */
    private static final int GET_COUPON_DATA   = 1;

    private static final int GET_NESGOODS_DATA = 2;

    private static final int GET_ACTIVITY_DATA = 3;

    private static final int GET_IMAGE_LIST    = 4;
    
    private static final int GET_MEMBER_LIST   = 5;

    /**
     * Created on the main thread as an activity field, so handleMessage runs there and may touch
     * views and adapters that the worker runnables must not.
     */
    private Handler        handler               = new Handler() {

                                                     @Override
                                                     public void handleMessage(Message msg) {
                                                         // Done for every message so the dialog that a
                                                         // request started is closed when its result arrives;
                                                         // the poster request starts none, so this is a no-op
                                                         // for it.
                                                         closeCurrentProgressDialog();
                                                         switch (msg.what) {
                                                             case GET_COUPON_DATA:
                                                                 // On a failed check nothing is added and the page
                                                                 // counter does not move, so the next scroll asks for
                                                                 // the same page again.
                                                                 if (shopCouponHandler.checkData(Barball.this)) {
                                                                     updateCouponListData(shopCouponHandler.getShopCouponBeanList());
                                                                     // 如果不是离线登录,则更新数据库
                                                                     if (!isOfflineLogin()) {
                                                                         // couponPage still holds the page just requested
                                                                         // because it only advances after this block, so the
                                                                         // first page and later pages pass different flags to
                                                                         // the offline store. Keep the counter update below
                                                                         // this write.
                                                                         if (couponPage == 1) {
                                                                             OffLineData.updateOfflineCouponList(Barball.this,
                                                                                                                 getAppGlobalData().getCurrentUser()
                                                                                                                                   .getMobnum(),
                                                                                                                 shopCouponHandler.getShopCouponBeanList(),
                                                                                                                 false);
                                                                         } else {
                                                                             OffLineData.updateOfflineCouponList(Barball.this,
                                                                                                                 getAppGlobalData().getCurrentUser()
                                                                                                                                   .getMobnum(),
                                                                                                                 shopCouponHandler.getShopCouponBeanList(),
                                                                                                                 true);
                                                                         }
                                                                     }

                                                                     // A count of zero or less keeps the earlier total,
                                                                     // so the next-page calculation still has a bound.
                                                                     if (shopCouponHandler.getPagcnt() > 0) {
                                                                         totalPageCoupon = shopCouponHandler.getPagcnt();
                                                                     }
                                                                     // getNextRequestPage turns the requested page and
                                                                     // the total into the page the next scroll will
                                                                     // request; the scroll listener only requests again
                                                                     // while the value is 1 or more.
                                                                     couponPage = shopCouponHandler.getNextRequestPage(couponPage,
                                                                                                                       totalPageCoupon);
                                                                 }
                                                                 break;
                                                             case GET_NESGOODS_DATA:
                                                                 // Same flow as the coupon case: add the rows, store
                                                                 // them offline unless logged in offline, keep a
                                                                 // positive page count and move the page counter
                                                                 // last.
                                                                 if (newGoodsHandler.checkData(Barball.this)) {
                                                                     updateNewGoodsListData(newGoodsHandler.getNewGoodsBeanList());
                                                                     if (!isOfflineLogin()) {
                                                                         if (newgoodsPage == 1) {
                                                                             OffLineData.updateOfflineGoodsList(Barball.this,
                                                                                                                getAppGlobalData().getCurrentUser()
                                                                                                                                  .getMobnum(),
                                                                                                                newGoodsHandler.getNewGoodsBeanList(),
                                                                                                                false);
                                                                         } else {
                                                                             OffLineData.updateOfflineGoodsList(Barball.this,
                                                                                                                getAppGlobalData().getCurrentUser()
                                                                                                                                  .getMobnum(),
                                                                                                                newGoodsHandler.getNewGoodsBeanList(),
                                                                                                                true);
                                                                         }
                                                                     }

                                                                     if (newGoodsHandler.getPagcnt() > 0) {
                                                                         totalPagenewGoods = newGoodsHandler.getPagcnt();
                                                                     }
                                                                     newgoodsPage = newGoodsHandler.getNextRequestPage(newgoodsPage,
                                                                                                                       totalPagenewGoods);
                                                                 }
                                                                 break;
                                                             case GET_ACTIVITY_DATA:
                                                                 // Same flow as the coupon case, for the activity
                                                                 // list and its page counter.
                                                                 if (shopActivityHandler.checkData(Barball.this)) {
                                                                     updateActivityListData(shopActivityHandler.getShopActivityBeanList());
                                                                     if (!isOfflineLogin()) {
                                                                         if (activityPage == 1) {
                                                                             OffLineData.updateOfflineActivityList(Barball.this,
                                                                                                                   getAppGlobalData().getCurrentUser()
                                                                                                                                     .getMobnum(),
                                                                                                                   shopActivityHandler.getShopActivityBeanList(),
                                                                                                                   false);
                                                                         } else {
                                                                             OffLineData.updateOfflineActivityList(Barball.this,
                                                                                                                   getAppGlobalData().getCurrentUser()
                                                                                                                                     .getMobnum(),
                                                                                                                   shopActivityHandler.getShopActivityBeanList(),
                                                                                                                   true);
                                                                         }
                                                                     }

                                                                     if (shopActivityHandler.getPagcnt() > 0) {
                                                                         totalPageActivity = shopActivityHandler.getPagcnt();
                                                                     }
                                                                     activityPage = shopActivityHandler.getNextRequestPage(activityPage,
                                                                                                                           totalPageActivity);
                                                                 }
                                                                 break;
                                                             case GET_IMAGE_LIST:
                                                                 // The false argument differs from the paged cases,
                                                                 // which call checkData with only the activity.
                                                                 if (shopPosterHandler.checkData(Barball.this, false)) {
                                                                     if (!isOfflineLogin()) {
                                                                         OffLineData.updateOfflineAdList(Barball.this,
                                                                                                         getAppGlobalData().getCurrentUser()
                                                                                                                           .getMobnum(),
                                                                                                         shopPosterHandler.getBarBallShopPosterBeanList(),
                                                                                                         false, 0);
                                                                     }
                                                                     // The poster strip is rebuilt only while no guide
                                                                     // popup is open (pw is null); otherwise these
                                                                     // posters are stored offline but not shown.
                                                                     if (pw == null){
                                                                     updateShopCouponsList(shopPosterHandler.getBarBallShopPosterBeanList());
                                                                     }
                                                                 }
                                                                 break;
                                                             case GET_MEMBER_LIST:
                                                             	// memberListAdatper was replaced by the worker
                                                             	// before this message, so the count here is that of
                                                             	// the freshly merged list.
                                                             	if(memberListAdatper.getCount() == 0){
                                                             		memberFootView.setVisibility(ListView.VISIBLE);
                                                             		ListViewUtil.showFootView(memberFootView);
                                                             		// A blank error text from the last request falls
                                                             		// back to a generic message that the list is empty.
                                                             		if(StringUtils.isBlank(memberToast)){
                                                             			DialogUtils.showToastMsg(Barball.this, "当前列表还没有内容");
                                                             		} else {
                                                             			DialogUtils.showToastMsg(Barball.this, memberToast);
                                                             		}
                                                             	} else {
                                                             		memberFootView.setVisibility(ListView.GONE);
                                                             		ListViewUtil.hidFootView(memberFootView);
                                                             		// The adapter is set again because getMemberData
                                                             		// replaced the object the list was bound to in
                                                             		// onCreate.
                                                             		memberListView.setAdapter(memberListAdatper);
                                                             	}
                                                             	// beanList is the merged list built by the online
                                                             	// worker; offline logins skip this write, so the
                                                             	// offline branch's local list never reaches it.
                                                             	if(!isOfflineLogin()) {
                                                             		OffLineData.updateOfflineMemberList(Barball.this, getAppGlobalData()
                                                                                                          .getCurrentUser().getMobnum(), beanList, false);
                                                             	}
                                                             default:
                                                                 break;
                                                         }
                                                     }
                                                 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, and bindEvent runs only once all three arrays,
        // the ad view and viewGroup are filled, because it indexes all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barball);
        initToolBar(BARBALL);
        // The member list's footer is shown when the list is empty and hidden when it has rows; it
        // is added here, before any adapter is set, as ListView needs on older platform versions.
        memberFootView = ListViewUtil.preFootView(Barball.this);
        // 绑定列表
        listViews = new ListView[4];
        // 优惠券
        couponListView = (ListView) findViewById(R.id.couponList);
        // 最新商品
        newGoodsListView = (ListView) findViewById(R.id.newGoodsList);
        // 活动
        activityListView = (ListView) findViewById(R.id.activityList);
        // 店铺会员
        memberListView = (ListView) findViewById(R.id.memberList);
        memberListView.addFooterView(memberFootView);
        listViews[0] = couponListView;
        listViews[1] = newGoodsListView;
        listViews[2] = activityListView;
        listViews[3] = memberListView;

        // 绑定title
        titleViews = new View[4];

        couponTitle = findViewById(R.id.barcoupon);
        // 最新商品
        newGoodsTitle = findViewById(R.id.newGoods);
        // 活动
        activityTitle = findViewById(R.id.activity);
        // 店铺会员
        memberTitle = findViewById(R.id.member);
        titleViews[0] = couponTitle;
        titleViews[1] = newGoodsTitle;
        titleViews[2] = activityTitle;
        titleViews[3] = memberTitle;

        // Each adapter starts with an empty list, so the first toggle of a title sees a count of
        // zero and triggers the first fetch.
        couponListAdatper = new BarBallCouponAdatper(Barball.this, new ArrayList<ShopCouponBean>());
        activityListAdatper = new ShopActivityAdapter(Barball.this, new ArrayList<ShopActivityBean>());
        newGoodsListAdatper = new BarBallNewAdatper(Barball.this, new ArrayList<NewGoodsBean>());
        memberListAdatper = new MemberAdatper(Barball.this, new ArrayList<MemberBean>());

        imageViews = new ImageView[4];
        // 优惠券
        couponImage = (ImageView) findViewById(R.id.couponImage);
        // 最新商品
        newGoodsImage = (ImageView) findViewById(R.id.newGoodsImage);
        // 活动
        activityImage = (ImageView) findViewById(R.id.activityImage);
        // 店铺会员
        memberImage = (ImageView) findViewById(R.id.memberImage);
        imageViews[0] = couponImage;
        imageViews[1] = newGoodsImage;
        imageViews[2] = activityImage;
        imageViews[3] = memberImage;

        // 获取广告图片布局
        adImage = findViewById(R.id.adImage);

        // 设置适配器
        couponListView.setAdapter(couponListAdatper);
        newGoodsListView.setAdapter(newGoodsListAdatper);
        activityListView.setAdapter(activityListAdatper);
        memberListView.setAdapter(memberListAdatper);

        viewGroup = (MyViewGroup) findViewById(R.id.myViewGroup);
        // Loaded once and reused each time the poster area is revealed.
        anim = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);

        // Must exist before getShopCoupons, whose result reaches LoadImage through
        // updateShopCouponsList.
        asyncImageLoader = new AsyncImageLoader();
        bindEvent();
        // 启动优惠券线程
        getShopCoupons();
        
        // A launching intent carrying a showCoupon extra opens the coupon list straight away and
        // requests its data.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("showCoupon")) {
            toggle(0);
            getCouponData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up on every start so the guide state is read fresh each time the screen comes
        // back.
        la = LocalAccessor.getInstance(this);
        // 如果需要显示引导,则判断该页面是否已经显示过
        if (la.isNeedShowHelp()) {
            if (la.isFirstShow(BARBALL_POPUP)) {
                // The first guide step points at the coupon title, drawn 25 pixels above its
                // normal drop-down position.
                showPopupHelp(R.layout.popup_barball_first, titleViews[0], 0, -25);
            }
        }
    }

    /**
     * 显示引导
     * @param layoutId
     *            引导的layout布局
     * @param parent
     *            显示到哪个控件的下方
     */
    private void showPopupHelp(final int layoutId, final View parent, final int x, final int y) {

        // Guide content and full-screen backdrop are two separate non-focusable popups; taps on
        // either one step to the next guide, and only the backdrop's button ends the guide.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        // 引导的按钮
        pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextHelp();
            }
        });

        View layoutBg = LayoutInflater.from(this).inflate(R.layout.popup_barball_bg, null);
        // view is reused to hold the close button inside the backdrop layout.
        view = layoutBg.findViewById(R.id.popupButton);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns help off for later visits, then drops both references so the null checks
                // elsewhere see that no guide is open.
                la.setNotNeedShowHelp();
                pw.dismiss();
                pwBg.dismiss();
                pw = null;
                pwBg = null;
            }
        });
        // 引导的背景,点击所有除引导之外的区域都将显示下一个引导
        layoutBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextHelp();
            }
        });
        pwBg = new PopupWindow(layoutBg, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
        // Steps after the first are shown at once, since the screen is already on display when the
        // user taps through them.
        if (currentPopupIndex > 0) {
            pwBg.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            pw.showAsDropDown(parent, x, y);
        } else {
            // The first step is shown 1000 ms later through the handler; if showing fails, pw is
            // cleared so the back key and the poster update act as if no guide is open.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        pwBg.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                        pw.showAsDropDown(parent, x, y);
                    } catch (Exception e) {
                        pw = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * 显示下一个引导
     */
    private void nextHelp() {

        // Both popups are dismissed first because each showPopupHelp call creates a fresh pair and
        // overwrites the fields.
        pw.dismiss();
        pwBg.dismiss();
        // Each step raises currentPopupIndex by one and anchors the next popup under the next
        // title: 0 to 1 under new goods, 1 to 2 under activities, 2 to 3 under members. At 3 no
        // popup is made and both references are cleared.
        if (currentPopupIndex == 0) {
            currentPopupIndex++;
            showPopupHelp(R.layout.popup_barball_second, titleViews[1], 0, -25);
        } else if (currentPopupIndex == 1) {
            currentPopupIndex++;
            showPopupHelp(R.layout.popup_barball_third, titleViews[2], 0, -25);
        } else if (currentPopupIndex == 2) {
            currentPopupIndex++;
            showPopupHelp(R.layout.popup_barball_four, titleViews[3], 0, -25);
        } else {
            pw = null;
            pwBg = null;
        }
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {

        // The loop index becomes the list index each listener uses, which ties the titles, lists
        // and arrows together by position.
        for (int i = 0; i < titleViews.length; i++) {
            bindOnClickListener(i, titleViews[i]);
        }

        for (int i = 0; i < listViews.length; i++) {
            bindOnItemClickListener(i, listViews[i]);
            bindOnScrollListener(i, listViews[i]);
        }
        
        // Called by the rotating poster group with the index of the tapped poster, which is looked
        // up in advertBeanList, the list the group's image views were built from.
        viewGroup.setCurrentIndexCallback(new MyViewGroup.OnClickListener() {

            @Override
            public void callback(int currentIndex) {
                LogUtils.d(getClass(),"currentIndex:" + currentIndex);
                ShopPosterBean bean = advertBeanList.get(currentIndex);
                LogUtils.d(getClass(),"WebView load URL:" + bean.getUrl() + ",no:" + bean.getNo() + ",dsc:" + bean.getDsc());
                
                Bundle bundle = new Bundle();
                
                // Preset to "1" but overwritten with the poster's own value in each of the three
                // branches; posters of any other type open nothing.
                bundle.putString("CPLFLG", "1");
                // The poster type picks the detail screen: "01" opens the coupon view, "02" the
                // activity view and "03" the new goods view, each with the keys that screen reads.
                if("01".equals(bean.getType())) {
                    bundle.putString("PRMNO", bean.getNo());
                    bundle.putString("PRMNAME", bean.getDsc());
                    bundle.putString("URL", bean.getUrl());
                    bundle.putString("CPLFLG", bean.getCplflg());
                    bundle.putString("MERCNO", bean.getMercno());
                    startOtherActivity(WebViewShowCoupon.class, bundle, false);
                } else if("02".equals(bean.getType())){
                    bundle.putString("ITEMNO", bean.getNo());
                    bundle.putString("SUBJECT", bean.getDsc());
                    bundle.putString("CLSNO", bean.getClsno());
                    bundle.putString("URL", bean.getUrl());
                    bundle.putString("CPLFLG", bean.getCplflg());
                    bundle.putString("MERCNO", bean.getMercno());
                    startOtherActivity(WebViewShowActivity.class, bundle, false);
                } else if("03".equals(bean.getType())){
                    bundle.putString("GDSNO", bean.getNo());
                    bundle.putString("GDSNAME", bean.getDsc());
                    bundle.putString("URL", bean.getUrl());
                    bundle.putString("CPLFLG", bean.getCplflg());
                    bundle.putString("MERCNO", bean.getMercno());
                    startOtherActivity(WebViewShowNewGoods.class, bundle, false);
                } 
            }
            
        });

    }

    /**
     * 滚动监听
     */
    private void bindOnScrollListener(final int index, ListView listView) {
        // Paging runs only in onScrollStateChanged, which fires after onScroll has set loadData
        // for the last scroll position.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 处理分页的功能
                if (Tools.isAccessNetwork(Barball.this) && loadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    switch (index) {
                        case 0:
                            // A page counter below 1 (set to -1 when offline) stops paging. Index
                            // 3, the member list, has no case, so it never pages.
                            if (couponPage >= 1){
                                getCouponData();
                            }
                            break;
                        case 1:
                            if (newgoodsPage >= 1){
                                getNewgoodsData();
                            }
                            break;
                        case 2:
                            if (activityPage >= 1) {
                                getActivityData();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with rows 5 to 9 visible, firstVisibleItem 5 plus visibleItemCount 5
                // gives 10, which reaches totalItemCount 10, so loadData becomes true. Any header
                // or footer view counts in totalItemCount.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadData = true;
                } else {
                    loadData = false;
                }
            }
        });
    }

    /**
     * 绑定点击事件
     */
    private void bindOnItemClickListener(final int index, ListView listView) {
        // One listener serves all four lists; index is not used, and the row's own type decides
        // the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(getClass(), "click positon:" + position);
            	// Each row is a MemberBean subtype (coupon, activity or new goods bean), so the
            	// cast holds for all four lists and getType picks the subtype to cast to.
            	MemberBean bean = (MemberBean) parent.getItemAtPosition(position);
            	if(bean == null){
            		LogUtils.d(getClass(), "memberBean is null");
            	} else {
            		// Type 1 is cast to a coupon bean, 2 to an activity bean and 3 to a new goods
            		// bean; any other type opens nothing.
            		switch (bean.getType()){
            		case 1:
            			LogUtils.d(getClass(), "start COUPON detail");
            			Bundle bundle = new Bundle();
            			bundle.putString("URL", ((ShopCouponBean) bean).getUrl());
            			bundle.putString("PRMNO", ((ShopCouponBean) bean).getPrmno());
            			bundle.putString("PRMNAME", ((ShopCouponBean) bean).getPrmname());
            			bundle.putString("TICKETDES", ((ShopCouponBean) bean).getTicketdes());
            			bundle.putString("VCHERNO", ((ShopCouponBean) bean).getVcherno());
            			bundle.putString("CPLFLG", "1");
            			bundle.putString("MERCNO", ((ShopCouponBean) bean).getMercno());
            			startOtherActivity(WebViewShowCoupon.class, bundle, false);
            			break;
            		case 2:
            			LogUtils.d(getClass(), "start ACTIVITY detail");
            			bundle = new Bundle();
            			bundle.putString("URL", ((ShopActivityBean) bean).getUrl());
            			bundle.putString("ITEMNO", ((ShopActivityBean) bean).getItemno());
            			bundle.putString("SUBJECT", ((ShopActivityBean) bean).getSubject());
            			bundle.putString("CLSNO", ((ShopActivityBean) bean).getClsno());
            			bundle.putString("CPLFLG", "1");
            			bundle.putString("MERCNO", ((ShopActivityBean) bean).getMercno());
            			startOtherActivity(WebViewShowActivity.class, bundle, false);
            			break;
            		case 3:
            			LogUtils.d(getClass(), "start NEWGOODS detail");
            			bundle = new Bundle();
            			bundle.putString("URL", ((NewGoodsBean) bean).getUrl());
            			bundle.putString("GDSNO", ((NewGoodsBean) bean).getGdsno());
            			bundle.putString("GDSNAME", ((NewGoodsBean) bean).getGdsname());
            			bundle.putString("CPLFLG", "1");
            			bundle.putString("MERCNO", ((NewGoodsBean) bean).getMercno());
            			startOtherActivity(WebViewShowNewGoods.class, bundle, false);
            			break;
            		}
            	}
            }
        });

    }

    /**
     * 绑定控件点击事件
     */
    private void bindOnClickListener(final int index, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured index is the title's position in titleViews, so tapping a title
                // toggles the list at the same position.
                toggle(index);
            }
        });
    }

    /**
     * 开关页面
     */
    private void toggle(int index) {
        // Stops the poster slide-in if it is still playing, so the area can be hidden or shown
        // without the animation still running on it.
        if (!anim.hasEnded()) {
            adImage.clearAnimation();
        }
        // isShown is true only if the list and all its parents are visible, so after a collapse it
        // turns false and the ad area returns.
        if (listViews[index].isShown()) {
            hideCurrentList(index);
            showAdList();
        } else {
            showCurrentList(index);
            hideAdList();
        }
        LogUtils.d(getClass(), "current listView index:" + index);
        LogUtils.d(getClass(), "current listView isShow:" + listViews[index].isShown());
        // Checked again after the toggle so data is fetched only when the list has just opened.
        // Example: tapping the activity title while collapsed shows list 2, and an empty activity
        // adapter calls getActivityData; tapping again collapses it with no request.
        if (listViews[index].isShown()) {
            // 如果当前列表显示
            switch (index) {
                case 0:
                    LogUtils.d(getClass(), "current listView size:" + couponListAdatper.getCount());
                    if (couponListAdatper.getCount() == 0) {
                        getCouponData();
                    }
                    break;
                case 1:
                    LogUtils.d(getClass(), "current listView size:" + newGoodsListAdatper.getCount());
                    if (newGoodsListAdatper.getCount() == 0) {
                        getNewgoodsData();
                    }
                    break;
                case 2:
                    LogUtils.d(getClass(), "current listView size:" + activityListAdatper.getCount());
                    if (activityListAdatper.getCount() == 0) {
                        getActivityData();
                    }
                    break;
                case 3:
                	LogUtils.d(getClass(), "current listView size:" + memberListAdatper.getCount());
                	if(memberListAdatper.getCount() == 0) {
                		getMemberData();
                	}
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示当前列表
     */
    private void showCurrentList(int index) {
        // Hides every other title and list, leaving only the chosen title and its list, so one
        // section fills the screen at a time.
        for (int i = 0; i < 4; i++) {
            if (i != index) {
                titleViews[i].setVisibility(View.GONE);
                listViews[i].setVisibility(View.GONE);
                LogUtils.d(getClass(), "view gone:" + i);
            }
        }
        // Turns the chosen arrow downward; hideCurrentList turns it back to the right.
        imageViews[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_red));
        listViews[index].setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏当前列表
     */
    private void hideCurrentList(int index) {
        // Only the closing list's arrow is reset, since the other lists were hidden with their
        // arrows still pointing right.
        imageViews[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_right_red));

        // Restores all four titles and hides all lists, undoing showCurrentList for every index at
        // once.
        for (int i = 0; i < 4; i++) {
            listViews[i].setVisibility(View.GONE);
            titleViews[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline, the stored list is shown at once on the calling thread; online, a worker fetches
     * the page held in couponPage and the result is applied in the handler.
     */
    private void getCouponData() {
        if (isOfflineLogin()) {
            List<ShopCouponBean> beanList = OffLineData.getOfflineCouponList(Barball.this, getAppGlobalData().getCurrentUser()
                                                                                                       .getMobnum());
            // -1 marks the list as fully loaded, so the scroll listener's couponPage >= 1 check
            // never asks for another page while offline.
            couponPage = -1;
            updateCouponListData(beanList);
        } else if (Tools.checkNetWorkAndAlert(Barball.this)) {

            startWaitingProgressDialog();
            Tools.singleThreadRun(new Runnable() {

                @Override
                public void run() {

                    // Fresh maps per request: the head holds the transaction code, session and
                    // mobile number, and the body holds the page number and VIPFLG "0", which the
                    // member list request sends as "1".
                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();
                    head.put("TXNCD", "202290");
                    head.put("SESSIONID", getAppGlobalData().getSessionId());
                    head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                    body.put("PAGNO", couponPage + "");
                    body.put("VIPFLG", "0");

                    // A new parser is assigned to the shared field before the message is sent, so
                    // the handler reads this request's result.
                    shopCouponHandler = new ShopCouponHandler();
                    Tools.requestToParse(head, body, shopCouponHandler);
                    handler.sendEmptyMessage(GET_COUPON_DATA);
                }
            });
        }
    }

    /**
     * 更新优惠券数据
     */
    private void updateCouponListData(List<ShopCouponBean> beanList) {

        // An empty list leaves the adapter as it was; otherwise rows are appended, so successive
        // pages build up one after another.
        if (FeidanUtils.checkListIsEmpty(beanList, Barball.this)) {
            return;
        }

        for (int i = 0; i < beanList.size(); i++) {
            couponListAdatper.add(beanList.get(i));
        }
    }

    /**
     * 获取最新商品数据
     */
    private void getNewgoodsData() {

        // Same offline and online flow as getCouponData, for new goods and newgoodsPage.
        if (isOfflineLogin()) {
            List<NewGoodsBean> beanList = OffLineData.getOfflineGoods(Barball.this, getAppGlobalData().getCurrentUser().getMobnum());
            // -1 stops the scroll listener from paging while offline.
            newgoodsPage = -1;
            updateNewGoodsListData(beanList);
        } else if (Tools.checkNetWorkAndAlert(Barball.this)) {

            startWaitingProgressDialog();

            Tools.singleThreadRun(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();
                    head.put("TXNCD", "202440");
                    head.put("SESSIONID", getAppGlobalData().getSessionId());
                    head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                    body.put("PAGNO", newgoodsPage + "");
                    body.put("VIPFLG", "0");

                    newGoodsHandler = new NewGoodsHandler();
                    Tools.requestToParse(head, body, newGoodsHandler);
                    handler.sendEmptyMessage(GET_NESGOODS_DATA);
                }
            });
        }
    }

    /**
     * 更新最新商品列表数据
     */
    private void updateNewGoodsListData(List<NewGoodsBean> beanList) {
        if (FeidanUtils.checkListIsEmpty(beanList, Barball.this)) {
            return;
        }

        for (int i = 0; i < beanList.size(); i++) {
            newGoodsListAdatper.add(beanList.get(i));
        }
    }

    /**
     * 获取活动列表
     */
    private void getActivityData() {
        // Same offline and online flow as getCouponData, for activities and activityPage.
        if (isOfflineLogin()) {
            List<ShopActivityBean> beanList = OffLineData.getOfflineActivity(Barball.this, getAppGlobalData().getCurrentUser()
                                                                                                             .getMobnum());
            // -1 stops the scroll listener from paging while offline.
            activityPage = -1;
            updateActivityListData(beanList);
        } else if (Tools.checkNetWorkAndAlert(Barball.this)) {

            startWaitingProgressDialog();
            Tools.singleThreadRun(new Runnable() {

                @Override
                public void run() {

                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();
                    head.put("TXNCD", "202250");
                    head.put("SESSIONID", getAppGlobalData().getSessionId());
                    head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                    body.put("PAGNO", activityPage + "");
                    body.put("VIPFLG", "0");

                    shopActivityHandler = new ShopActivityHandler();
                    Tools.requestToParse(head, body, shopActivityHandler);
                    handler.sendEmptyMessage(GET_ACTIVITY_DATA);
                }
            });
        }
    }

    /**
     * 更新活动数据
     */
    private void updateActivityListData(List<ShopActivityBean> beanList) {

        // Appends in order after the rows already present, like the coupon update.
        if (FeidanUtils.checkListIsEmpty(beanList, Barball.this)) {
            return;
        }

        for (int i = 0; i < beanList.size(); i++) {
            System.out.println(beanList.get(i).getSubject());
            activityListAdatper.add(beanList.get(i));
        }
    }
    
    /**
     * 获取会员列表
     */
    public void getMemberData() {
    	// Both branches end by replacing memberListAdatper and sending GET_MEMBER_LIST, so the
    	// handler applies the offline and online results the same way.
    	if (isOfflineLogin()) {
    		// This local list shadows the beanList field, so offline the field keeps whatever it
    		// held before.
    		List<MemberBean> beanList = OffLineData.getOfflineMemberList(Barball.this, getAppGlobalData().getCurrentUser()
    																					 .getMobnum());
    		memberListAdatper = new MemberAdatper(Barball.this, beanList);
    		handler.sendEmptyMessage(GET_MEMBER_LIST);
    	}  else {
    		LogUtils.d(getClass(), "getMemberData method run");
    		if(Tools.checkNetWorkAndAlert(Barball.this)) {
    			startWaitingProgressDialog();
    			// No page counter is used here; each call rebuilds the whole list from scratch.
    			Tools.singleThreadRun(new Runnable() {

					@Override
					public void run() {
						// The field is replaced at the start of each run so rows from a previous
						// call are not kept.
						beanList = new ArrayList<MemberBean>();
						Map<String, String> head = new HashMap<String, String>();
						Map<String, String> body = new HashMap<String, String>();
						// First of three requests, each with VIPFLG "1" and all merged into
						// beanList in order: coupon rows, then activity rows, then new goods rows.
						head.put("TXNCD", "202290");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						// The members list is not paged: each request asks for the first page, not
						// the page the coupon, activity or new goods list has reached.
						body.put("PAGNO", "1");
						body.put("VIPFLG", "1");

						shopCouponHandler = new ShopCouponHandler();
						Tools.requestToParse(head, body, shopCouponHandler);
						// The false argument is passed to all three checks; a request that fails
						// its check adds nothing and the merge goes on with the next one.
						if(shopCouponHandler.checkData(Barball.this, false)) {
							for(ShopCouponBean shopCouponBean : shopCouponHandler.getShopCouponBeanList()) {
								beanList.add(shopCouponBean);
							}
						}
						
						// Cleared before the second request; the third needs no clear because it
						// rewrites the same four keys.
						head.clear();
						body.clear();
						head.put("TXNCD", "202250");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						body.put("PAGNO", "1");
						body.put("VIPFLG", "1");

						shopActivityHandler = new ShopActivityHandler();
						Tools.requestToParse(head, body, shopActivityHandler);
						if(shopActivityHandler.checkData(Barball.this, false)) {
							for(ShopActivityBean shopActivityBean : shopActivityHandler.getShopActivityBeanList()) {
								beanList.add(shopActivityBean);
							}
						}
						
						head.put("TXNCD", "202440");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						body.put("PAGNO", "1");
						body.put("VIPFLG", "1");

						newGoodsHandler = new NewGoodsHandler();
						Tools.requestToParse(head, body, newGoodsHandler);
						if(newGoodsHandler.checkData(Barball.this, false)) {
							for(NewGoodsBean newGoodsBean : newGoodsHandler.getNewGoodsBeanList()) {
								beanList.add(newGoodsBean);
							}
						}
						// Built on the worker thread but only bound to the list in the handler,
						// after the message arrives.
						memberListAdatper = new MemberAdatper(Barball.this, beanList);
						// Only the new goods request's error text is kept; the handler shows it
						// when the merged list ends up empty.
						memberToast = newGoodsHandler.getErrorInfo();
						handler.sendEmptyMessage(GET_MEMBER_LIST);
					}
				});
    		}
    	}
    }

    /**
     * Starts an async load of the poster's picture into view; until the callback arrives the view
     * keeps its placeholder and loading animation.
     */
    private void LoadImage(final ImageView view, ShopPosterBean bean) {

        if (asyncImageLoader == null) {
            LogUtils.d(getClass(), "asyncImageLoader is null");
        } else {
            // 这里调用了异步加载类，参数一是从数据对象中取出的图片URL，参数二是加载需要用到的一个接口类，当图片加载完成后调用该接口，并将图片绑定到对应的imageview上
            asyncImageLoader.loadDrawable(bean.getPic(), new AsyncImageLoader.ImageCallback() {

                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    // A null drawable leaves the placeholder and its animation in place.
                    if (imageDrawable != null) {
                        // Rounds the corners with a radius of 8; if that gives no bitmap, the
                        // plain drawable is shown instead.
                        Bitmap bmp = ImageUtil.getRoundedCornerBitmap(imageDrawable, 8.0F);
                        view.clearAnimation();
                        if (bmp != null) {
                            view.setImageBitmap(bmp);
                        } else {
                            view.setImageDrawable(imageDrawable);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the poster list for the current city: offline from storage with index 0, online
     * through a worker that sends GET_IMAGE_LIST. No progress dialog is started, since the handler
     * closes one for every message anyway.
     */
    private void getShopCoupons() {
    	if (isOfflineLogin()) {
    		List<ShopPosterBean> beanList = OffLineData.getOfflineAdList(Barball.this, getAppGlobalData().getCurrentUser().getMobnum(), 0);
    		// Offline the strip is built at once, without the pw == null check that the online
    		// path applies.
    		updateShopCouponsList(beanList);
    	}else {
    		if (Tools.checkNetWorkAndAlert(Barball.this)) {
    			Tools.singleThreadRun(new Runnable() {
    				public void run() {
    					Map<String, String> head = new HashMap<String, String>();
    					Map<String, String> body = new HashMap<String, String>();
    					head.put("TXNCD", "202610");
    					head.put("SESSIONID", getAppGlobalData().getSessionId());
    					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
    					// The body carries only the city number, unlike the paged requests, which
    					// send a page number.
    					body.put("CITYCD", getAppGlobalData().getCityNo());

    					shopPosterHandler = new ShopPosterHandler();
    					Tools.requestToParse(head, body, shopPosterHandler);
    					handler.sendEmptyMessage(GET_IMAGE_LIST);
    				}
    			});
    		}
    	}

    }

    /**
     * Reveals the poster area only when posters exist, so an empty strip never takes up space.
     */
    private void showAdList() {
        if (advertBeanList == null || advertBeanList.size() == 0){
            return;
        }else{
            adImage.setVisibility(View.VISIBLE);
       }
    }

    private void hideAdList() {
       adImage.setVisibility(View.GONE);
    }

    /**
     * Plays the slide-in each time posters are rebuilt while no list is open.
     */
    private void startShowtAnimation() {
        adImage.setAnimation(anim);
        adImage.startAnimation(anim);
    }

    /**
     * An empty list returns early and keeps any posters already shown. Otherwise rotation is
     * paused and the views are rebuilt from the new list, which keeps advertBeanList and the view
     * group's children index-aligned for the tap callback.
     */
    public void updateShopCouponsList(List<ShopPosterBean> beanList) {
        if(beanList.size() == 0){
            return;
        }else{
        
            advertBeanList = beanList;
            viewGroup.pauseRotate();
            viewGroup.removeAllViews();
            for (ShopPosterBean bean : advertBeanList) {
                ImageView imageView = new ImageView(this);
                // Each view gets its own animation instance and a placeholder, which LoadImage
                // replaces once the picture arrives.
                Animation imageAnim = AnimationUtils.loadAnimation(this, R.anim.image_loading);
                imageView.setAnimation(imageAnim);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.roundness_loading));
                imageView.startAnimation(imageAnim);
                LoadImage(imageView, bean);
                viewGroup.addView(imageView);
            }
    
            // The poster area is shown only when no list is expanded; if one is open, the new
            // posters wait until toggle or the back key reveals the area.
            boolean show = true;
            for (int i = 0; i < listViews.length; i++) {
                if (listViews[i].isShown()) {
                    show = false;
                    break;
                }
            }
            if (show) {
                showAdList();
                startShowtAnimation();
            }
    
            // The rotation interval comes from the shared AppGlobalData.picitv value and is set
            // before rotation restarts.
            viewGroup.setSeconds(AppGlobalData.picitv);
    
            viewGroup.startRotate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First back press with the guide open closes both popups and is consumed, so the
            // screen stays.
            if (pw != null) {
                pw.dismiss();
                pwBg.dismiss();
                pw = null;
                pwBg = null;
                return true;
            } else {
                // isShown is read before each list is hidden in the same pass, so noListShown
                // records whether any list was open before this press.
                boolean noListShown = true;
                for (int i = 0; i < listViews.length; i++) {
                    if (listViews[i].isShown()) {
                        noListShown = false;
                    }
                    listViews[i].setVisibility(View.GONE);
                    imageViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_right_red));
                    titleViews[i].setVisibility(View.VISIBLE);
                }
                // Restores the poster area only when posters exist, matching showAdList.
                if (advertBeanList == null || advertBeanList.size() == 0){
                    adImage.setVisibility(View.GONE);
                } else {
                    adImage.setVisibility(View.VISIBLE);
                }

                // A press that collapsed an open list is consumed; only a press with every list
                // already collapsed reaches the default back handling.
                if (!noListShown) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
