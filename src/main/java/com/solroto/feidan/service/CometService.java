/*
 * Polls the server in the background for the current user's notifications and stores them locally.
 * onCreate builds one Runnable and runs it on a single-thread scheduler. Each run sends
 * transaction 202330 with the user's mobile number and session id, read from the application
 * object, and passes a checked response to notifyToUser. Coupon, activity and goods notices are
 * inserted into NoticeDB together, bill notices are only logged, and each survey notice triggers a
 * second request, 202350, whose survey and questions go to SurveyDB. All network and database work
 * here runs on the scheduler thread, and binding is not supported.
 */
package com.solroto.feidan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.NotificationHandler;
import com.solroto.feidan.xml.QuestionBean;
import com.solroto.feidan.xml.QuestionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Name：CometService.java. <br />
 * Function：The Comet server.<br />
 */
public class CometService extends Service
{
    /**
     * Single-thread scheduler created in onCreate; with one thread and a fixed delay, a poll and
     * the survey requests it triggers never overlap with the next poll.
     */
    private ScheduledExecutorService executorService;

    /**
     * The Application object cast in onCreate. Every request reads the user's mobile number and
     * session id from it at the moment of the call, so a change there shows up in the next poll.
     */
    private AppGlobalData appGlobalData;

    /**
     * The poll task, created once in onCreate and run repeatedly by the executor.
     */
    private Runnable work;

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the repeating poll so no new run starts after the service is gone;
        // executorService is set in onCreate, so it is non-null here.
        executorService.shutdown();

        LogUtils.d(getClass(), "CometService destroy!");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        executorService = Executors.newScheduledThreadPool(1);
        work = new Runnable()
        {
            @Override
            public void run()
            {
                // Without network the run ends early; the fixed delay still applies, so the next
                // attempt comes askitv seconds later.
                if (!Tools.isAccessNetwork(CometService.this))
                {
                    LogUtils.d(getClass(), "work interrupt:no network");
                    return;
                }
                LogUtils.d(
                        getClass(),
                        "mobile:" + appGlobalData.getCurrentUser().getMobnum());

                // head carries the transaction code, the user's mobile number and the session id;
                // body stays empty for this request.
                Map<String, String> head = new HashMap<String, String>();
                Map<String, String> body = new HashMap<String, String>();
                head.put("TXNCD", "202330");
                head.put("MBLNO", appGlobalData
                        .getCurrentUser().getMobnum());
                head.put("SESSIONID", appGlobalData.getSessionId());
                NotificationHandler xmlHandler = new NotificationHandler();
                // The transaction code is passed both here and in head; the parsed response is
                // read back from xmlHandler afterwards.
                Tools.requestToParse("202330",
                        Tools.createData(head, body, null), xmlHandler);
                // A response that fails checkData ends this run without touching the database.
                if (!xmlHandler.checkData(CometService.this, false))
                {
                    LogUtils.d(CometService.this.getClass(),
                            "get Notification error.");
                    return;
                }
                notifyToUser(xmlHandler);
            }
        };
        // The first poll comes 10 seconds after creation, then askitv seconds after each poll
        // ends. The task reads appGlobalData, which is set before the task is scheduled, so the
        // executor's thread sees it.
        appGlobalData = (AppGlobalData) getApplication();
        executorService.scheduleWithFixedDelay(work, 10, AppGlobalData.askitv,
                TimeUnit.SECONDS);

        LogUtils.d(getClass(), "CometService start!");
    }

    /**
     * Sorts the polled notices by type: those kept for the user are saved in one batch, bills are
     * only logged, and surveys are fetched in full.
     */
    private void notifyToUser(NotificationHandler xmlHandler)
    {
    	List<NoticeBean> beanList = xmlHandler.getBeanList();
        List<NoticeBean> notifiBeanList = new ArrayList<NoticeBean>(
                beanList.size());
        for (NoticeBean bean : beanList)
        {
            // One notice with a blank type or number ends the whole method, so none of this
            // response's notices are saved, including ones already collected in notifiBeanList.
            if (StringUtils.isBlank(bean.getType())
                    || StringUtils.isBlank(bean.getNo()))
            { // error!
                LogUtils.w(getClass(), "error nodtyp or nodno");
                return;
            }
            // Each notice is stamped with the owner's mobile number and its receive time in
            // milliseconds before it is sorted.
            bean.setMobile(appGlobalData.getCurrentUser().getMobnum());
            bean.setDate(new Date().getTime());
            // Types other than the five checked here fall through every branch and are dropped
            // without a log line.
            if (NoticeBean.COUPON.equals(bean.getType()))
            {
                LogUtils.d(getClass(), "receive coupon:type=01,no="
                        + bean.getNo());
                notifiBeanList.add(bean);
            }
            else if (NoticeBean.ACTIVITY.equals(bean.getType()))
            {
                LogUtils.d(getClass(), "receive activity:type=02,no="
                        + bean.getNo());
                notifiBeanList.add(bean);
            }
            else if (NoticeBean.GOODS.equals(bean.getType()))
            {
                LogUtils.d(getClass(), "receive goods:type=03,no="
                        + bean.getNo());
                notifiBeanList.add(bean);
            }
            else if (NoticeBean.BILL.equals(bean.getType()))
            {
                // Bill notices are logged but not added to notifiBeanList, so they are never
                // stored.
                LogUtils.d(getClass(), "receive bill:type=98,no="
                        + bean.getNo());
            }
            else if (NoticeBean.SURVEY.equals(bean.getType()))
            {
                LogUtils.d(getClass(), "receive survey:type=99,no="
                        + bean.getNo());
                // The survey request runs here, on the poll thread, one per survey notice, before
                // the loop moves on.
                getQuestionNotification(bean.getNo());
            }
        }
        if (notifiBeanList.size() > 0)
        {
            LogUtils.d(getClass(), "save to notifice table,size:"
                    + notifiBeanList.size());
            // Written only when at least one coupon, activity or goods notice arrived, so a poll
            // without them makes no database call.
            NoticeDB.insert(this, notifiBeanList);
        }
    }

    /**
     * Fetches one survey by its notice number and saves it with its questions as unanswered.
     */
    private void getQuestionNotification(String nodno)
    {
        Map<String, String> head = new HashMap<String, String>();
        Map<String, String> body = new HashMap<String, String>();
        head.put("SESSIONID", appGlobalData.getSessionId());
        head.put("TXNCD", "202350");
        head.put("MBLNO", appGlobalData.getCurrentUser()
                .getMobnum());
        body.put("SVYNO", nodno);
        QuestionHandler questionHandler = new QuestionHandler();
        // Unlike the poll, this call passes no separate transaction code; 202350 travels only in
        // head.
        Tools.requestToParse(head, body, questionHandler);
        // Both the transport-level response code and the server's rspcd must report success;
        // either failure goes to the log branch.
        if (questionHandler.getResponseCode() == BaseDefaultHandler.responseCode_ok
                && BaseDefaultHandler.SUCCESS_RSPCD.equals(questionHandler.getRspcd()))
        {
            SurveyBean surveyBean = questionHandler.getSurveyBean();
            // The survey starts as unanswered and is tied to the current user and to the number
            // from the notice.
            surveyBean.setIsAnswer(SurveyBean.ANSWER_NO);
            surveyBean.setMobile(appGlobalData.getCurrentUser().getMobnum());
            surveyBean.setNo(nodno);
            surveyBean.setSvyend(questionHandler.getSvyend());
            surveyBean.setSvystr(questionHandler.getSvystr());
            surveyBean.setMerclogo(questionHandler.getMercLogo());
            surveyBean.setRwdDsc(questionHandler.getRwdDsc());
            List<QuestionBean> beanList = questionHandler.getQuestionList();
            // A survey with no questions is not saved at all.
            if (beanList != null && beanList.size() != 0)
            {
                for (QuestionBean bean : beanList)
                {
                    bean.setMobile(appGlobalData.getCurrentUser().getMobnum());
                    bean.setSurveyNo(nodno);
                    // Each question is linked back to its survey by nodno and stored with an empty
                    // answer.
                    bean.setAnswer("");
                }
                SurveyDB.save(this, surveyBean, beanList);
            }
            else
            {
                LogUtils.d(getClass(), "questionList is empty");
            }
        }
        else
        {
            LogUtils.d(
                    getClass(),
                    "get question error.responseCode:"
                            + questionHandler.getResponseCode() + ",info:"
                            + questionHandler.getErrorInfo());
        }
    }
}
