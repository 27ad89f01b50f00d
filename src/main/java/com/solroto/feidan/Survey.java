/*
 * Lists the current user's surveys and opens the question page for the survey that is tapped.
 * thread() shows a progress dialog and hands the database query to Tools.singleThreadRun. That
 * task sends the resulting list back through handler, whose handleMessage closes the dialog and
 * then either appends each entry to the adapter or shows the footer message when nothing is
 * loaded. onRestart clears the adapter before reloading, so returning to the page does not list
 * entries twice.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroto.feidan.adapter.SurveyAdapter;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.QuestionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

//问卷调查页面
public class Survey extends BaseNavigationActivity{
	
	private ListView surveyList;
	private SurveyAdapter adapter;
	private View emptyView;	
	/**
	 * Created together with the activity, so it dispatches on the UI thread, where the adapter and
	 * footer may be changed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeCurrentProgressDialog();
			@SuppressWarnings("unchecked")
			List<SurveyBean> list = (List<SurveyBean>)msg.obj;
			
			//测试用
			if(Constants.TEST){
				SurveyBean bean = new SurveyBean();
				bean.setSvystr("问卷的卷首语");
				bean.setReceve(new Date().getTime());
				list.add(bean);
			}
			
			// The footer message is shown only when both the new result and the adapter are empty;
			// with entries already listed, nothing is appended and the footer is left as it is.
			if(list.size() == 0 && adapter.getCount() == 0){
				ListViewUtil.showFootView(emptyView);
			}else{
				for(SurveyBean bean : list){
					adapter.add(bean);
				}
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey);
		
		initToolBar(INTEGRAL);

		surveyList = (ListView)findViewById(R.id.surveyList);		
		emptyView = ListViewUtil.preFootView(this, "暂时未收到问卷信息！");
		// The footer is added before setAdapter, the order that older ListView versions require
		// for footer views.
		surveyList.addFooterView(emptyView);		
		adapter = new SurveyAdapter(this, new ArrayList<SurveyBean>());  
        surveyList.setAdapter(adapter);
        
        bindEvent();
        thread();
	}
	
	private void bindEvent(){
		surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){				
								
				//没有任何列表数据,不处理点击事件
				if(adapter.getCount() == 0){
					return;
				}
				
				Bundle bundle = new Bundle();				
				// addFooterView(view) gives the footer no data, so a tap on it yields null here
				// and the click is only logged.
				SurveyBean survey = (SurveyBean) parent.getItemAtPosition(position);
				if(survey != null){
					LogUtils.d(getClass(), "rwdId:"+survey.getRwdId());
					
					//将当前选择的Survey存入bundle
					bundle.putSerializable("survey", survey);					

					//根据surveyNo，从数据库查询与该调查相关的问题,并将该调查相关的问题集合存入Bundle					
					List<QuestionBean> list = SurveyDB.getQuestionBeanList(Survey.this, getAppGlobalData().getCurrentUser().getMobnum(), survey.getNo());
					
					//由于Bundle不支持List类型存储，所以先转成Vector
					Vector<QuestionBean> vs = new Vector<QuestionBean>(list.size());
					for(QuestionBean bean: list){
						vs.add(bean);
					}
					bundle.putSerializable("questionList", vs);
				
					// When the survey has no questions, the bundle is filled but discarded and no
					// page is opened.
					if(list.size() == 0){
						LogUtils.w(getClass(), "QuestionBeanList  empty");
						return ;
					}
					
					LogUtils.d(getClass(), "start Question,surveyNo:" + survey.getNo()+",size:"+vs.size());
					
					//打开问卷调查详细页面
					startOtherActivity(Question.class, bundle, false);					
																						
				}else{
					LogUtils.d(getClass(), "click positon survey null:"+position);
				}			
			}
		});
	}
	

	private void thread() {
		//从数据库加载问卷列表
		startWaitingProgressDialog();
		
		Tools.singleThreadRun(new Runnable(){
			@Override
			public void run() {
				// Queries the database by the logged-in user's mobile number; the list travels as
				// msg.obj and handleMessage casts it back.
				List<SurveyBean> list = SurveyDB.getSurveyBeanList(Survey.this, getAppGlobalData().getCurrentUser().getMobnum(), -1);
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}});

	}	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//每次返回本页面时，需要刷新一下数据
		refresh();
	}
	
	private void refresh(){
		// Without clearing first, the reload would append every survey a second time.
		adapter.clear();
		thread();
	}
	
}
