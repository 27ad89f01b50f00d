/*
 * Background service that, 60 s after it is created and then 10 minutes after each check ends,
 * looks in the local database for the current user's activity, coupon and new-goods notices and
 * unanswered surveys, and posts a notification for each kind that has any. Each of the four checks
 * is its own Runnable on a four-thread scheduled pool, so the checks run independently. Every
 * check reads the user's mobile number from AppGlobalData, so a current user must be set while the
 * service is running. onDestroy shuts the pool down.
 */
package com.solroto.feidan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.solroto.feidan.NotificeListActivity;
import com.solroto.feidan.NotificeListCoupon;
import com.solroto.feidan.NotificeListGoods;
import com.solroto.feidan.Question;
import com.solroto.feidan.Survey;
import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.QuestionBean;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 查询本地库中是否有最新的活动通知、优惠卷通知、新品通知、问卷调查提醒消息
 * id:2为活动提示的id 
 */
public class ActivityNotificeService extends Service {

	private Runnable activityNotifice;
	private Runnable couponNotifice;
	private Runnable goodsNotifice;
	private Runnable questionNotifice;
	/**
	 * Four threads, one per check, so a slow query does not hold up the other checks.
	 */
	private ScheduledExecutorService service;
	private AppGlobalData appGlobalData;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The app's Application object must be an AppGlobalData, or this cast throws and the
		// service fails to start.
		appGlobalData = (AppGlobalData)getApplication();
		service = Executors.newScheduledThreadPool(4);
		couponNotifice = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(getClass(),"ActivityNotificeService checkCouponNotifice method run");
				checkCouponNotifice();
			}
		};
		
		activityNotifice = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(getClass(),"ActivityNotificeService checkActivityNotifice method run");
				checkActivityNotifice();
			}
		};
		
		goodsNotifice = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(getClass(),"ActivityNotificeService checkGoodsNotifice method run");
				checkGoodsNotifice();
			}
		};
		
		questionNotifice = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(getClass(),"ActivityNotificeService checkQuestionNotifice method run");
				checkQuestionNotifice();
			}
		};
		
		//各类通知每隔10分钟轮讯一次
		service.scheduleWithFixedDelay(couponNotifice, 60, 600, TimeUnit.SECONDS);
		// With a fixed delay, the next run starts 600 s after the previous run finishes. If a
		// check throws, the executor suppresses all of that check's later runs.
		service.scheduleWithFixedDelay(activityNotifice, 60, 600, TimeUnit.SECONDS);
		service.scheduleWithFixedDelay(goodsNotifice, 60, 600, TimeUnit.SECONDS);
		service.scheduleWithFixedDelay(questionNotifice, 60, 600, TimeUnit.SECONDS);
		LogUtils.d(getClass(),"ActivityNotificeService start");
	}
	
	/**
	 * 查询本地库中是否有最新的活动通知提醒
	 */
	private void checkActivityNotifice(){
		// The Vector is passed through putExtra's Serializable overload, so the list screen gets
		// the notices themselves, and every element must be serializable.
		Vector<NoticeBean> list = NoticeDB.getNotificeList(this, appGlobalData.getCurrentUser().getMobnum(), NoticeBean.ACTIVITY);
		LogUtils.d(getClass(),"checkActivityNotifice notifice size:"+list.size());
		if (list.size() > 0) {
			Intent intent = new Intent(this, NotificeListActivity.class);
			// NEW_TASK is required to start an activity from a Service context. CLEAR_TOP reuses
			// an open list screen and removes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "活动");
			intent.putExtra("dataList", list);
			FeidanUtils.notification(this, intent,AppGlobalData.ACTIVITY_NOTIFICATIONID,"千惠集新活动提醒","活动提醒","你有新的千惠集活动通知未查看，点击进行查看");
		}
	}
	
	/**
	 * 查询本地库中是否有最新的优惠卷通知提醒
	 */
	private void checkCouponNotifice(){
		// Same pattern as the activity check, with the coupon notice type, screen and notification
		// ID.
		Vector<NoticeBean> list = NoticeDB.getNotificeList(this, appGlobalData.getCurrentUser().getMobnum(), NoticeBean.COUPON);
		LogUtils.d(getClass(),"checkCouponNotifice notifice size:"+list.size());
		if (list.size() > 0) {
			Intent intent = new Intent(this, NotificeListCoupon.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "优惠券");
			intent.putExtra("dataList", list);
			FeidanUtils.notification(this, intent,AppGlobalData.COUPON_NOTIFICATIONID,"千惠集新优惠券提醒","优惠券提醒","商户发行了新的优惠信息,赶快查看吧，点击进行查看");
		}
	}

	/**
	 * 查询本地库中是否有最新的新品通知提醒
	 */
	private void checkGoodsNotifice(){
		// Same pattern again, for the new-goods notice type.
		Vector<NoticeBean> list = NoticeDB.getNotificeList(this, appGlobalData.getCurrentUser().getMobnum(), NoticeBean.GOODS);
		LogUtils.d(getClass(),"checkGoodsNotifice notifice size:"+list.size());
		if (list.size() > 0) {
			Intent intent = new Intent(this, NotificeListGoods.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "新品");
			intent.putExtra("dataList", list);
			FeidanUtils.notification(this, intent,AppGlobalData.GOODS_NOTIFICATIONID,"千惠集新商品提醒","新品提醒","商户有新的商品出售,赶快查看吧，点击进行查看");
		}
	}
	
	/**
	 * 查询本地库中是否有未做的调查问卷
	 */
	private void checkQuestionNotifice(){
		// With exactly one unanswered survey, the notification opens that survey's questions
		// directly. With more than one, it opens the survey list.
		List<SurveyBean> list = SurveyDB.getSurveyBeanList(this, appGlobalData.getCurrentUser().getMobnum(), SurveyBean.ANSWER_NO);
		LogUtils.d(getClass(),"checkQuestionNotifice notifice size:"+list.size());
		if (list.size() > 0) {
			if(list.size() == 1){
				List<QuestionBean> beanList = SurveyDB.getQuestionBeanList(this, appGlobalData.getCurrentUser().getMobnum(), list.get(0).getNo());
				// A single survey with no stored questions gets no notification at all, only a
				// warning in the log.
				if(beanList.size() == 0){
					LogUtils.w(getClass(), "QuestionBean list is empty:"+list.get(0).getNo());
					return;
				}
				Vector<QuestionBean> vs = new Vector<QuestionBean>(list.size());
				for(QuestionBean bean:beanList){
					vs.add(bean);
				}
				// The Question screen receives both the survey bean and its questions as
				// serializable extras.
				Bundle bundle = new Bundle();
				bundle.putSerializable("survey", list.get(0));
				bundle.putSerializable("questionList", vs);
				Intent intent = new Intent(this, Question.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FeidanUtils.notification(this, intent,AppGlobalData.QUESTION_NOTIFICATIONID,"千惠集问卷调查提醒","问卷提醒","你有未回答的问卷调查，点击进行查看");
			} else {
				// The list screen gets no extras and shares the notification ID used for a single
				// survey.
				Intent intent = new Intent(this, Survey.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FeidanUtils.notification(this, intent,AppGlobalData.QUESTION_NOTIFICATIONID,"千惠集问卷调查提醒","问卷提醒","你有未回答的问卷调查，点击进行查看");
			}
		}
	}
	
	/**
	 * Scheduling happens only in onCreate, so calling startService again on a running instance
	 * adds no extra checks.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After shutdown the periodic checks are cancelled. A check already running may still
		// finish.
		service.shutdown();
		LogUtils.d(getClass(),"ActivityNotificeService destroy");
	}
}
