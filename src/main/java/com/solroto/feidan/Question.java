/*
 * Walks the user through a survey one question per screen, starting on an intro view and ending on
 * a closing view, then submits every answer to the server. Survey data arrives in intent extras.
 * showNextStep and showPreStep swap which of the stacked views is visible: initShowView fills the
 * view for the current question, and checkCurrentStepData saves the typed or picked answer into
 * that question and into SurveyDB before moving on. Submission and coupon lookup run on a
 * background thread. Each stores its parser in a field and posts a message, and the main-thread
 * handler reads that parser to show the result.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.CouponDetailHandler;
import com.solroto.feidan.xml.QuestionBean;
import com.solroto.feidan.xml.ShopCouponBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Question extends BaseActivity {

	/**
	 * Question type codes are matched against QuestionBean.getQuestyp() in initShowView and
	 * checkCurrentStepData. A type matching none of them gets no view and is skipped.
	 */
	private final static String SHORT_QUESTION = "xxx";
	private final static String CHECKBOX_QUESTION = "3";
	private final static String RAIDO_QUESTION = "1";
	private final static String LONG_QUESTION = "5";
	/**
	 * These are message codes for the handler. GET_COUPON_DETAIL is also the request code for the
	 * coupon page, which onActivityResult checks.
	 */
	private final static int SUMBIT_QUESTION = 0;
	private final static int GET_COUPON_DETAIL = 1;

	private String svyno;
	private String svystr;
	private String svyend;
	private String logo;
	private String couponNo;
	/**
	 * Position in the walk: 0 is the intro view, n from 1 to size means question n-1 is shown, and
	 * size+1 means the closing view is shown. With 3 questions the values run 0,1,2,3,4, and a
	 * Next click at 4 submits.
	 */
	private int currentStep;
	private int lastStep;
	/**
	 * This is the single visible view. hideCurrentView and showCurrentView act on it, so it must
	 * not be null when they run.
	 */
	private View currentView;
	private List<QuestionBean> questionList;
	private SurveyBean survey;
	private RadioButton radioButton;
	private CheckBox checkBox;
	private ViewGroup.LayoutParams radioButtonLayoutParams;
	private ViewGroup.LayoutParams checkBoxLayoutParams;
	/**
	 * Choice widgets built for the question now on screen are kept here so checkCurrentStepData
	 * can read their checked state. They are rebuilt each time a choice question is shown.
	 */
	private List<RadioButton> radioButtonList;
	private List<CheckBox> checkBoxList;
	private View startQuestion;
	private View endQuestion;
	private View shortQuestion;
	private View longQuestion;
	private View radioQuestion;
	private View checkBoxQuestion;
	private TextView shortQuestionText;
	private TextView longQuestionText;
	private TextView radioQuestionText;
	private TextView checkBoxQuestionText;
	private TextView questionStep;
	private TextView questionStart;
	private TextView questionEnd;
	private RadioGroup radioQuestionAnswer;
	private LinearLayout checkBoxQuestionAnswer;
	private EditText shortQuestionAnswer;
	private EditText longQuestionAnswer;
	private Button lookUpCoupon;
	private Button nextStep;
	private Button back;
	private Button quit;
	private ImageView shopLogo;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The worker thread sets these just before sending the handler message, and the handler then
	 * reads them on the main thread.
	 */
	private BaseDefaultHandler xmlHandler;
	private CouponDetailHandler couponDetailHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);

		// Values from the extras win. Each missing one is filled from the survey bean when that
		// bean is present.
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			svyno = extras.getString("svyno");
			questionList = (List<QuestionBean>) extras.getSerializable("questionList");
			survey = (SurveyBean) extras.getSerializable("survey");
			svystr = extras.getString("svystr");
			svyend = extras.getString("svyend");
			logo = extras.getString("logo");
			couponNo = extras.getString("couponNo");

			if (null == svyno && null != survey) {
				svyno = survey.getNo();
			}

			if (null == svystr && null != survey) {
				svystr = survey.getSvystr();
			}

			if (null == svyend && null != survey) {
				svyend = survey.getSvyend();
			}

			if (null == logo && null != survey) {
				logo = survey.getMerclogo();
			}

			if (null == couponNo && null != survey) {
				couponNo = survey.getRwdId();
			}
		} else {
			// Without extras there are no questions, so the first Next goes straight to the
			// closing view and the next click submits. logo and couponNo stay null in this case.
			svyno = "";
			svystr = "";
			svyend = "";
			questionList = new ArrayList<QuestionBean>();
			survey = new SurveyBean();
		}

		LogUtils.d(getClass(), "Question show,svyno:" + svyno + ",questionList size:" + questionList.size());

		asyncImageLoader = new AsyncImageLoader();
		startQuestion = findViewById(R.id.startQuestion);
		endQuestion = findViewById(R.id.endQuestion);
		shortQuestion = findViewById(R.id.shortQuestion);
		longQuestion = findViewById(R.id.longQuestion);
		radioQuestion = findViewById(R.id.radioQuestion);
		checkBoxQuestion = findViewById(R.id.checkBoxQuestion);
		radioQuestionAnswer = (RadioGroup) findViewById(R.id.radioQuestionAnswer);
		checkBoxQuestionAnswer = (LinearLayout) findViewById(R.id.checkBoxQuestionAnswer);
		shortQuestionText = (TextView) findViewById(R.id.shortQuestionText);
		longQuestionText = (TextView) findViewById(R.id.longQuestionText);
		radioQuestionText = (TextView) findViewById(R.id.radioQuestionText);
		checkBoxQuestionText = (TextView) findViewById(R.id.checkBoxQuestionText);
		questionStep = (TextView) findViewById(R.id.questionStep);
		questionStart = (TextView) findViewById(R.id.questionStart);
		questionEnd = (TextView) findViewById(R.id.questionEnd);
		shortQuestionAnswer = (EditText) findViewById(R.id.shortQuestionAnswer);
		longQuestionAnswer = (EditText) findViewById(R.id.longQuestionAnswer);
		lookUpCoupon = (Button) findViewById(R.id.lookUpCoupon);
		nextStep = (Button) findViewById(R.id.questionNextStep);
		back = (Button) findViewById(R.id.back);
		quit = (Button) findViewById(R.id.quit);
		shopLogo = (ImageView) findViewById(R.id.shopLogo);
		radioButtonLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		checkBoxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		radioButtonList = new ArrayList<RadioButton>();
		checkBoxList = new ArrayList<CheckBox>();

		// The activity starts on the intro view with the survey's opening and closing texts
		// already set.
		currentStep = 0;
		lastStep = 0;
		currentView = startQuestion;

		questionStart.setText(svystr);
		questionEnd.setText(svyend);

		bindEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key steps back one screen instead of closing the activity. At the intro view,
		// showPreStep asks whether to quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPreStep();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void bindEvent() {
		quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Confirming goes home for a normal login and to the login screen otherwise.
				DialogUtils.showAlertMsg(Question.this, "提示", "是否退出此调查问卷？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN) {
							forwardToHome();
						} else {
							redirectToLogin();
						}
					}
				}, "取消");
			}
		});

		lookUpCoupon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getCouponDetail();
			}
		});

		nextStep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// At size+1 the closing view is shown, so Next submits. On a question, Next saves
				// the answer first and stays put if checkCurrentStepData rejects it. From the
				// intro view, it just advances.
				if (currentStep == questionList.size() + 1) {
					submitAnswer();
				} else if (currentStep > 0) {
					if (checkCurrentStepData()) {
						showNextStep();
					}
				} else {
					showNextStep();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPreStep();
			}
		});

		// The shop logo is replaced only if a drawable comes back.
		asyncImageLoader.loadDrawable(logo, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (null != imageDrawable) {
					shopLogo.setImageDrawable(imageDrawable);
				}
			}
		});
	}

	private void getCouponDetail() {
		// Without a coupon number no request is made and an error alert is shown.
		if (StringUtils.isBlank(couponNo)) {
			LogUtils.w(getClass(), "couponNo is empty");
			DialogUtils.showAlertMsg(this, "优惠券编号错误");
		} else {
			startWaitingProgressDialog();
			Tools.singleThreadRun(new Runnable() {
				@Override
				public void run() {
					Map<String, String> headParamMap = new HashMap<String, String>();
					Map<String, String> bodyParamMap = new HashMap<String, String>();
					headParamMap.put("TXNCD", "202295");
					// The default mobile number is sent unless a normal login is active. In that
					// case the user's number and session id replace it.
					headParamMap.put("MBLNO", Constants.DEFAULT_MOBILE);
					if (getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN) {
						headParamMap.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						headParamMap.put("SESSIONID", getAppGlobalData().getSessionId());
					}
					bodyParamMap.put("NO", couponNo);
					couponDetailHandler = new CouponDetailHandler();
					Tools.requestToParse(headParamMap, bodyParamMap, couponDetailHandler);
					// The progress dialog started above is closed by the handler when this message
					// arrives.
					handler.sendEmptyMessage(GET_COUPON_DETAIL);
				}
			});
		}
	}

	private void showNextStep() {
		hideCurrentView();
		lookUpCoupon.setVisibility(View.GONE);

		QuestionBean curQuestion = null;
		// Past the last question curQuestion stays null, which initShowView turns into the closing
		// view.
		if (questionList.size() > currentStep) {
			curQuestion = questionList.get(currentStep);
		}
		currentView = initShowView(curQuestion);

		// Questions of an unknown type are skipped forward one at a time. If the skipping runs
		// past the end of the list, the loop stops with no view and the error dialog closes the
		// activity.
		while (null == currentView) {
			lastStep = currentStep;
			LogUtils.w(getClass(), "currentView is null,question type:" + curQuestion.getQuestyp());
			currentStep++;
			if (currentStep >= questionList.size()) {
				break;
			}
			currentView = initShowView(questionList.get(currentStep));
		}

		if (null == currentView) {
			DialogUtils.showAlertMsg(this, "提示", "问卷出错了！", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			showCurrentView();
			// currentStep now counts the shown question, so the label reads 2/5 while the second
			// of five questions is on screen.
			currentStep++;
			if (currentView == endQuestion) {
				nextStep.setText("提交");
				questionStep.setText("");
			} else {
				questionStep.setText(currentStep + "/" + questionList.size());
				nextStep.setText("下一步");
			}
		}
	}

	private void showPreStep() {
		if (currentStep != 0) {
			if (currentView == endQuestion) {
				nextStep.setText("下一步");
			}

			hideCurrentView();

			QuestionBean curQuestion = null;
			// From step 1 the intro view returns. Otherwise the previous question is at index
			// currentStep-2: step 3 (question index 2 on screen) goes back to index 1, and the
			// closing view at size+1 goes back to the last question.
			if (currentStep == 1) {
				currentView = startQuestion;
			} else {
				curQuestion = questionList.get(currentStep - 2);
				currentView = initShowView(curQuestion);
			}

			// Unknown-type questions are skipped backward until a known one or the intro view is
			// reached.
			while (null == currentView) {
				lastStep = currentStep;
				LogUtils.w(getClass(), "currentView is null,question type:" + curQuestion.getQuestyp());
				currentStep--;
				if (currentStep == 1) {
					currentView = startQuestion;
				} else {
					currentView = initShowView(questionList.get(currentStep - 2));
				}
			}

			if (null == currentView) {
				DialogUtils.showAlertMsg(this, "提示", "问卷出错了！", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			} else {
				showCurrentView();
				// currentStep drops to the number of the question now shown, or to 0 at the intro
				// view.
				currentStep--;
				if (currentView == startQuestion) {
					nextStep.setText("开始");
					questionStep.setText("");
				} else {
					questionStep.setText(currentStep + "/" + questionList.size());
					nextStep.setText("下一步");
				}
			}
		} else {
			// At the intro view, back offers to close the survey instead.
			DialogUtils.showAlertMsg(this, "提示", "是否退出此调查问卷？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, "取消");
		}
	}

	private void showSpecStep(int step) {

	}

	/**
	 * Fills and returns the view for a question, or the closing view for null, and returns null
	 * when the type matches no known code. Stored answers are put back, so going back shows what
	 * was entered before.
	 */
	private View initShowView(QuestionBean curQuestion) {
		View questionView = null;
		if (curQuestion == null) {
			questionView = endQuestion;
		} else if (SHORT_QUESTION.equals(curQuestion.getQuestyp())) {
			shortQuestionText.setText(curQuestion.getQuestxt());
			if (StringUtils.isBlank(curQuestion.getAnswer())) {
				shortQuestionAnswer.setText("");
			} else {
				shortQuestionAnswer.setText(curQuestion.getAnswer());
			}
			shortQuestionAnswer.requestFocus();
			questionView = shortQuestion;
		} else if (LONG_QUESTION.equals(curQuestion.getQuestyp())) {
			longQuestionText.setText(curQuestion.getQuestxt());
			if (StringUtils.isBlank(curQuestion.getAnswer())) {
				longQuestionAnswer.setText("");
			} else {
				longQuestionAnswer.setText(curQuestion.getAnswer());
			}
			longQuestionAnswer.requestFocus();
			questionView = longQuestion;
		} else if (RAIDO_QUESTION.equals(curQuestion.getQuestyp())) {
			radioQuestionText.setText(curQuestion.getQuestxt());

			radioQuestionAnswer.removeAllViews();
			radioButtonList.clear();
			// Options come as one string split on '|'. Blank parts give no button, so "A||B"
			// yields two options.
			String[] quesrst = curQuestion.getQuesrst().split("\\|");
			for (String anwser : quesrst) {
				if (!StringUtils.isBlank(anwser)) {
					radioButton = new RadioButton(this);
					radioButton.setText(anwser);
					radioButton.setTextColor(Color.parseColor("#5B5B5B"));
					radioButton.setLayoutParams(radioButtonLayoutParams);
					radioButtonList.add(radioButton);
					radioQuestionAnswer.addView(radioButton);
					// The option whose text equals the stored answer is checked.
					if (anwser.equals(curQuestion.getAnswer())) {
						radioButton.setChecked(true);
					}
				}
			}
			questionView = radioQuestion;
		} else if (CHECKBOX_QUESTION.equals(curQuestion.getQuestyp())) {
			checkBoxQuestionText.setText(curQuestion.getQuestxt());

			checkBoxQuestionAnswer.removeAllViews();
			checkBoxList.clear();
			String[] quesrst = curQuestion.getQuesrst().split("\\|");
			for (String anwser : quesrst) {
				if (!StringUtils.isBlank(anwser)) {
					checkBox = new CheckBox(this);
					checkBox.setText(anwser);
					checkBox.setTextColor(Color.parseColor("#5B5B5B"));
					checkBox.setLayoutParams(checkBoxLayoutParams);
					checkBoxList.add(checkBox);
					checkBoxQuestionAnswer.addView(checkBox);
					if (!StringUtils.isBlank(curQuestion.getAnswer())) {
						// A multi-choice answer is stored as the checked texts joined by '|'. For
						// example, "A|C" rechecks options A and C.
						String[] answers = curQuestion.getAnswer().split("\\|");
						for (String s : answers) {
							if (anwser.equals(s)) {
								checkBox.setChecked(true);
							}
						}
					}
				}
			}
			questionView = checkBoxQuestion;
		}

		return questionView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the login that submitAnswer asked for, the survey is submitted. After the coupon
		// page, it advances one step.
		if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_FOR_RESULT) {
			submitAnswer();
		} else if (resultCode == Activity.RESULT_OK && requestCode == GET_COUPON_DETAIL) {
			showNextStep();
		}
	}

	private void submitAnswer() {
		// Nothing is sent without a network connection and a normal login.
		if (Tools.checkNetWorkAndAlert(this)) {
			if (checkNomalLogin()) {
				updateProgressDialog("请稍等", "问卷提交中...");

				Tools.singleThreadRun(new Runnable() {
					@Override
					public void run() {
						Map<String, String> headParamMap = new HashMap<String, String>();
						Map<String, String> bodyParamMap = new HashMap<String, String>();
						List<Map<String, String>> otherBodyParamMapList = new ArrayList<Map<String, String>>();

						headParamMap.put("TXNCD", "202340");
						headParamMap.put("SESSIONID", getAppGlobalData().getSessionId());
						headParamMap.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());

						bodyParamMap.put("SVYNO", svyno);
						// Each question is sent as its own QUESNO/ANSWER entry, in list order.
						for (int i = 0; i < questionList.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("QUESNO", questionList.get(i).getQuesno());
							map.put("ANSWER", questionList.get(i).getAnswer());
							otherBodyParamMapList.add(map);
						}

						xmlHandler = new BaseDefaultHandler();
						Tools.requestToParse(headParamMap, bodyParamMap, otherBodyParamMapList, xmlHandler);

						handler.sendEmptyMessage(SUMBIT_QUESTION);
					}
				});
			}
		}
	}

	/**
	 * Validates the answer for the shown question at index currentStep-1. A valid answer is stored
	 * in the bean and in SurveyDB under the user's mobile number, and the method returns true. A
	 * blank entry or no choice shows an alert and returns false, as does an unmatched type.
	 */
	private boolean checkCurrentStepData() {
		QuestionBean curQuestion = questionList.get(currentStep - 1);
		boolean answered = false;

		if (SHORT_QUESTION.equals(curQuestion.getQuestyp())) {
			String answer = shortQuestionAnswer.getText().toString();
			if (StringUtils.isBlank(answer)) {
				DialogUtils.showAlertMsg(this, "请填写答案后继续！");
			} else {
				curQuestion.setAnswer(answer);
				SurveyDB.update(this, getAppGlobalData().getCurrentUser().getMobnum(), curQuestion);
				LogUtils.d(getClass(), "index:" + (currentStep - 1) + ",question:" + curQuestion.getQuestxt()
						+ ",answer:" + curQuestion.getAnswer());

				answered = true;
			}
		} else if (LONG_QUESTION.equals(curQuestion.getQuestyp())) {
			String answer = longQuestionAnswer.getText().toString();
			if (StringUtils.isBlank(answer)) {
				DialogUtils.showAlertMsg(this, "请填写答案后继续！");
			} else {
				curQuestion.setAnswer(answer);
				SurveyDB.update(this, getAppGlobalData().getCurrentUser().getMobnum(), curQuestion);
				LogUtils.d(getClass(), "index:" + (currentStep - 1) + ",question:" + curQuestion.getQuestxt()
						+ ",answer:" + curQuestion.getAnswer());

				answered = true;
			}
		} else if (RAIDO_QUESTION.equals(curQuestion.getQuestyp())) {
			String answer = null;
			// If several buttons report checked, the last one's text wins.
			for (int i = 0; i < radioButtonList.size(); i++) {
				if (radioButtonList.get(i).isChecked()) {
					answer = radioButtonList.get(i).getText().toString();
				}
			}

			if (StringUtils.isBlank(answer)) {
				DialogUtils.showAlertMsg(this, "请选择一个答案后继续！");
			} else {
				curQuestion.setAnswer(answer);
				SurveyDB.update(this, getAppGlobalData().getCurrentUser().getMobnum(), curQuestion);
				LogUtils.d(getClass(), "index:" + (currentStep - 1) + ",question:" + curQuestion.getQuestxt()
						+ ",answer:" + curQuestion.getAnswer());

				answered = true;
			}
		} else if (CHECKBOX_QUESTION.equals(curQuestion.getQuestyp())) {
			List<String> anwesrList = new ArrayList<String>();
			for (int i = 0; i < checkBoxList.size(); i++) {
				if (checkBoxList.get(i).isChecked()) {
					anwesrList.add(checkBoxList.get(i).getText().toString());
				}
			}

			if (anwesrList.size() == 0) {
				DialogUtils.showAlertMsg(this, "请选择一个答案后继续！");
			} else {
				// Checked texts are joined with '|', the form that initShowView splits to recheck
				// them.
				curQuestion.setAnswer(StringUtils.join(anwesrList,"|"));
				SurveyDB.update(this, getAppGlobalData().getCurrentUser().getMobnum(), curQuestion);
				LogUtils.d(getClass(), "index:" + (currentStep - 1) + ",question:" + curQuestion.getQuestxt()
						+ ",answer:" + curQuestion.getAnswer());

				answered = true;
			}
		}

		return answered;
	}

	private void hideCurrentView() {
		currentView.setVisibility(View.GONE);
	}

	private void showCurrentView() {
		currentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the main thread. Every message first closes the progress dialog, then reads the
	 * parser the worker stored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeCurrentProgressDialog();
			switch (msg.what) {
			case SUMBIT_QUESTION:
				// On success the locally saved answers for this survey are deleted. The server's
				// reward text, or a default thank-you, is then shown before going home.
				if (xmlHandler.checkData(Question.this)) {
					SurveyDB.delete(Question.this, getAppGlobalData().getCurrentUser().getMobnum(), svyno);
					String rwd_cont = xmlHandler.getRwd_cont();
					if (StringUtils.isBlank(rwd_cont)) {
						rwd_cont = "提交成功，非常感谢你的支持！";
					}
					DialogUtils.showAlertMsg(Question.this, "提示", rwd_cont, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							forwardToHome();
						}
					});
				}
				break;
			case GET_COUPON_DETAIL:
				if(couponDetailHandler.checkData(Question.this, true)){
					ShopCouponBean prm = couponDetailHandler.getShopCouponBean();
					// Only a coupon with a URL is opened. A missing bean or URL gives an error
					// alert instead.
					if (null != prm && !StringUtils.isBlank(prm.getUrl())) {
						Bundle bundle = new Bundle();
						bundle.putString("PRMNO", prm.getPrmno());
						bundle.putString("PRMNAME", prm.getDsc());
						bundle.putString("URL", prm.getUrl());
						startOtherActivity(WebShowQuestionCoupon.class, bundle, GET_COUPON_DETAIL);
					} else {
						LogUtils.w(getClass(), "get Coupon_detail error,ShopCouponBean null");
						DialogUtils.showAlertMsg(Question.this, "优惠券信息错误");
					}
				}
				break;
			}
		}
	};
}
