/*
 * Keeps surveys and their questions in a local SQLite database opened through an SQLiteOpenHelper,
 * with every survey and question row carrying a mobile number that the lookups filter on. save
 * inserts one survey and its ordered questions in a single transaction, skipping a survey already
 * stored for that mobile. The update overloads later record answers and mark a survey answered
 * with a timestamp. The query methods read rows back into beans, and delete removes a survey
 * together with its questions. Each static method builds its own helper, opens the database and
 * closes it before returning, so no connection is shared between calls; all but delete log and
 * swallow exceptions instead of throwing.
 */
package com.solroto.feidan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroto.feidan.Constants;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.QuestionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SurveyDB  extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "survey.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops and recreates both
	 * tables, so every stored survey and answer is lost.
	 */
	private static final int DATABASE_VERSION = 8;
	
	/** 调查问卷表 */
	private static final String TABLE_SURVEY = "survey";
	
	/** 调查问卷中问题 */
	private static final String TABLE_QUESTION = "question";
	
	public SurveyDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The survey table has no primary key or unique constraint, so one row per mobile and
		// survey number depends only on the check in save. receve and answerTime receive
		// millisecond values from Date.getTime; an int column in SQLite has INTEGER affinity and
		// stores up to eight bytes, so these values fit.
		StringBuffer sb = new StringBuffer();
		sb.append("create table ");
		sb.append(TABLE_SURVEY);
		sb.append(" (");
		sb.append("no nvarchar(255) NOT NULL,");
		sb.append("svyname nvarchar(255) NULL,");
		sb.append("svystr nvarchar(255) NULL,");
		sb.append("svyend nvarchar(255) NULL,");
		sb.append("mobile nvarchar(255) NULL,");
		sb.append("merclogo nvarchar(255) NULL,");
		sb.append("rwdId nvarchar(255) NULL,");
		sb.append("rwdDsc nvarchar(255) NULL,");
		sb.append("mercid nvarchar(255) NULL,");
		sb.append("isAnswer int DEFAULT '0',");
		sb.append("receve int DEFAULT '0',");
		sb.append("answerTime int DEFAULT '0'");
		sb.append(");");
		db.execSQL(sb.toString());
		
		// A question is tied to its survey only by surveyNo together with mobile, and quesOrder
		// records its position in the list given to save.
		sb = new StringBuffer();
		sb.append("create table ");
		sb.append(TABLE_QUESTION);
		sb.append(" (");
		sb.append("quesno nvarchar(255) NOT NULL,");
		sb.append("questxt nvarchar(255) NULL,");
		sb.append("questyp nvarchar(255) NULL,");
		sb.append("quesrst nvarchar(255) NULL,");
		sb.append("answer nvarchar(255) NULL,");
		sb.append("mobile nvarchar(255) NULL,");
		sb.append("surveyNo nvarchar(255) NULL,");
		sb.append("quesOrder int DEFAULT '0'");
		sb.append(");");
		db.execSQL(sb.toString());
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each upgrade, whatever oldVersion is, discards both tables rather than migrating them,
		// then recreates them through onCreate.
		db.execSQL("drop table if exists "+TABLE_SURVEY);
		db.execSQL("drop table if exists "+TABLE_QUESTION);
		onCreate(db);
		LogUtils.d(getClass(), "table(survey,question) create OK!");
	}
	
	/**
	 * 保存调查问卷及其问题
	 * @param context
	 * @param surveyBean
	 * @param list
	 */
	public static void save(Context context,SurveyBean surveyBean,List<QuestionBean> list){
		// The duplicate check runs on its own connection before the write transaction starts. A
		// match on mobile and survey number makes the whole call do nothing, so the questions are
		// not written either.
		SurveyBean queryBean = getSurveyBean(context,surveyBean.getMobile(),surveyBean.getNo());
		if(queryBean != null){
			LogUtils.d(SurveyDB.class,"save SurveyBean fail,no:"+ surveyBean.getNo()+ ", already exist!");
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = new SurveyDB(context).getWritableDatabase();
			db.beginTransaction();//开始事务
			
			//save Survey
			ContentValues cv = new ContentValues();
			cv.put("no", surveyBean.getNo());
			cv.put("svyname", surveyBean.getSvyname());
			cv.put("svystr", surveyBean.getSvystr());
			cv.put("svyend", surveyBean.getSvyend());
			cv.put("mobile", surveyBean.getMobile());
			// receve is the local save time in milliseconds, and getSurveyBeanList orders surveys
			// newest first on it.
			cv.put("receve", new Date().getTime());
			cv.put("isAnswer", SurveyBean.ANSWER_NO);
			cv.put("merclogo", surveyBean.getMerclogo());
			cv.put("mercid", surveyBean.getMercid());
			cv.put("rwdDsc", surveyBean.getRwdDsc());
			cv.put("rwdId", surveyBean.getRwdId());
			// answerTime stays 0 until one of the survey update overloads stamps it.
			cv.put("answerTime", 0);
			db.insert("survey", "", cv);
			LogUtils.d(SurveyDB.class,"save SurveyBean ok,no:"+ surveyBean.getNo()+",mobile:"+surveyBean.getMobile() + ",rwdId:" + cv.getAsString("rwdId"));
			
			//save Question
			for(int i=0;i<list.size();i++){
				QuestionBean questionBean = list.get(i);
				cv = new ContentValues();
				cv.put("quesno", questionBean.getQuesno());
				cv.put("questxt", questionBean.getQuestxt());
				cv.put("questyp", questionBean.getQuestyp());
				cv.put("quesrst", questionBean.getQuesrst());
				cv.put("answer", questionBean.getAnswer());
				cv.put("mobile", questionBean.getMobile());
				cv.put("surveyNo", surveyBean.getNo());
				cv.put("quesOrder", i);
				db.insert("question", "", cv);
				LogUtils.d(SurveyDB.class,"save QuestionBean ok,quesno:"+ questionBean.getQuesno()+",surveyNo:"+surveyBean.getNo()+",type:"+ questionBean.getQuestyp()+",mobile:"+surveyBean.getMobile());
			}
			
			db.setTransactionSuccessful();//调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
			LogUtils.d(SurveyDB.class,"save SurveyBean and List<QuestionBean>:OK");
		} catch (Exception e) {
			// The stack trace is printed only when Constants.DEVELOP is set. The exception is
			// logged and not rethrown, and because setTransactionSuccessful was never reached,
			// endTransaction rolls back the survey insert and every question insert.
			if(Constants.DEVELOP){
				e.printStackTrace();
			}
			LogUtils.ex(SurveyDB.class, e);
		}finally{
			// db stays null when opening the database threw, and then there is no transaction to
			// end. endTransaction has to run before close.
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * SurveyBean
	 * @param context
	 * @param mobile
	 * @param surveyNo
	 * @return
	 */
	public static SurveyBean getSurveyBean(Context context,String mobile,String surveyNo){
		LogUtils.d(SurveyDB.class,"getSurveyBeanList,mobile="+mobile+",surveyNo="+surveyNo);
		Cursor c = null;
		SQLiteDatabase db = null;
		String selection = "mobile = ? and no = ?";
		String[] selectionArgs = new String[]{mobile,surveyNo};
		SurveyBean surveyBean = null;
		try{
			db = new SurveyDB(context).getWritableDatabase();
			c = db.query("survey", null, selection, selectionArgs, null, null, null);
			
			// When several rows match, each one overwrites the bean built from the row before, so
			// the last row wins. With no match, the result stays null.
			while(c.moveToNext()){	
				surveyBean = new SurveyBean();
				surveyBean.setNo(c.getString(c.getColumnIndex("no")));
				surveyBean.setSvyname(c.getString(c.getColumnIndex("svyname")));
				surveyBean.setAnswerTime(c.getLong(c.getColumnIndex("answerTime")));
				surveyBean.setIsAnswer(c.getInt(c.getColumnIndex("isAnswer")));
				surveyBean.setMobile(c.getString(c.getColumnIndex("mobile")));
				surveyBean.setReceve(c.getLong(c.getColumnIndex("receve")));
				surveyBean.setSvyend(c.getString(c.getColumnIndex("svyend")));
				surveyBean.setSvystr(c.getString(c.getColumnIndex("svystr")));
				surveyBean.setMercid(c.getString(c.getColumnIndex("mercid")));
				surveyBean.setMerclogo(c.getString(c.getColumnIndex("merclogo")));
				surveyBean.setRwdDsc(c.getString(c.getColumnIndex("rwdDsc")));
				surveyBean.setRwdId(c.getString(c.getColumnIndex("rwdId")));
			}
			// Returning here still runs the finally block, so the cursor and database are closed
			// first. The return after the block is reached only after an exception and gives back
			// null or a partly filled bean.
			return surveyBean;
		}catch(Exception e){
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}
		return surveyBean;
	}
	
	/**
	 * 答完某道题，
	 * @param context
	 * @param bean
	 */
	public static void update(Context context,String mobile,QuestionBean bean){
		SQLiteDatabase db = null;
		try {
			db = new SurveyDB(context).getWritableDatabase();
			ContentValues cv = new ContentValues();;
			//更细说明文件(QuestionBean)
			cv = new ContentValues();
			cv.put("answer", bean.getAnswer());
			// The match includes the survey number, so a question number shared by two surveys of
			// the same mobile gets this answer only in the question's own survey.
			db.update(TABLE_QUESTION, cv, "quesno = ? and mobile = ? and surveyNo = ?", new String[]{bean.getQuesno(),mobile,bean.getSurveyNo()});
			LogUtils.d(SurveyDB.class,"update table +question, answer="+ bean.getAnswer()+",where quesno="+bean.getQuesno()+" and mobile="+mobile);
		} catch (Exception e) {
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 答完所有题，进行调查反馈时update
	 * @param context
	 */
	public static void update(Context context,String mobile,SurveyBean bean){
		SQLiteDatabase db = null;
		try {
			db = new SurveyDB(context).getWritableDatabase();
			ContentValues cv = new ContentValues();;
			//更细说明文件(SurveyBean)
			cv = new ContentValues();
			// Both columns are set together, so a survey marked answered here also carries the
			// time of marking. The mobile used to match comes from the argument, not from the
			// bean.
			cv.put("answerTime", new Date().getTime());
			cv.put("isAnswer", SurveyBean.ANSWER_YES);
			db.update(TABLE_SURVEY, cv, "no = ? and mobile = ?", new String[]{bean.getNo(),mobile});
			LogUtils.d(SurveyDB.class,"update table +survey, isAnswer=1,where no="+bean.getNo()+" and mobile="+mobile);
		} catch (Exception e) {
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 答完所有题，进行调查反馈时update
	 * @param context
	 */
	public static void update(Context context,SurveyBean bean,List<QuestionBean> beanList){
		SQLiteDatabase db = null;
		try {
			db = new SurveyDB(context).getWritableDatabase();
			// The answered flag and all answers share one transaction. An exception partway
			// through rolls back the flag as well as any answers already written.
			db.beginTransaction();
			ContentValues cv = new ContentValues();;
			//更细说明文件(SurveyBean)
			cv = new ContentValues();
			cv.put("answerTime", new Date().getTime());
			cv.put("isAnswer", SurveyBean.ANSWER_YES);
			// Here the mobile comes from bean.getMobile(), and each question below is matched with
			// that mobile and bean.getNo().
			db.update(TABLE_SURVEY, cv, "no = ? and mobile = ?", new String[]{bean.getNo(),bean.getMobile()});
			
			for (Iterator<QuestionBean> iterator = beanList.iterator(); iterator.hasNext();) {
				QuestionBean questionBean =  iterator.next();
				//必须新建cv
				cv = new ContentValues();
				// The fresh ContentValues holds only the answer column. Reusing the survey values
				// would also send answerTime and isAnswer, which the question table does not have.
				cv.put("answer", questionBean.getAnswer());
				// As in the single-question update, the match is within this survey.
				db.update(TABLE_QUESTION, cv, "quesno = ? and mobile = ? and surveyNo = ?", new String[]{questionBean.getQuesno(),bean.getMobile(),bean.getNo()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Exceptions are not caught here and reach the caller. The survey row is deleted first, then
	 * its questions, and both deletes match on the same mobile and survey number.
	 */
	public static void delete(Context context,String mobile,String surveyNo){
		SQLiteDatabase db = new SurveyDB(context).getWritableDatabase();
		db.execSQL("delete from "+TABLE_SURVEY+" where mobile = ? and no = ?", new Object[]{mobile,surveyNo});
		db.execSQL("delete from "+TABLE_QUESTION+" where mobile = ? and surveyNo = ?", new Object[]{mobile,surveyNo});
		LogUtils.d(SurveyDB.class,"delete from "+TABLE_SURVEY+" where mobile = " + mobile + " and no = "+surveyNo);
		LogUtils.d(SurveyDB.class,"delete from "+TABLE_QUESTION+" where mobile = " + mobile + " and surveyNo = "+surveyNo);
		db.close();
	}
	
	/**
	 * 查询所以已回答或未回答的调查问卷
	 * @param context
	 * @param mobile
	 * @param isAnswer 
	 * @return
	 */
	public static List<SurveyBean> getSurveyBeanList(Context context,String mobile,int isAnswer){
		LogUtils.d(SurveyDB.class,"getSurveyBeanList,mobile="+mobile+",isAnswer="+isAnswer);
		Cursor c = null;
		SQLiteDatabase db = null;
		String selection = "mobile = ?";
		String[] selectionArgs = new String[]{mobile};
		// A negative isAnswer drops the answered filter, so -1 lists every survey of the mobile.
		// For 0 or more, the value is bound as text, and SQLite converts it to a number because
		// the isAnswer column has INTEGER affinity.
		if(isAnswer>=0){
			selection = "mobile = ? and isAnswer = ?";
			selectionArgs = new String[]{mobile,isAnswer+""};
		}
		try{
			db = new SurveyDB(context).getWritableDatabase();
			// Ordering by receve descending puts the most recently saved surveys first.
			c = db.query("survey", null, selection, selectionArgs, null, null, "receve desc");
			// The cursor's row count gives the initial capacity, so the list does not need to grow
			// while it is filled.
			List<SurveyBean> list = new ArrayList<SurveyBean>(c.getCount());
			while(c.moveToNext()){
				SurveyBean surveyBean = new SurveyBean();
				surveyBean.setNo(c.getString(c.getColumnIndex("no")));
				surveyBean.setSvyname(c.getString(c.getColumnIndex("svyname")));
				surveyBean.setAnswerTime(c.getLong(c.getColumnIndex("answerTime")));
				surveyBean.setIsAnswer(c.getInt(c.getColumnIndex("isAnswer")));
				surveyBean.setMobile(c.getString(c.getColumnIndex("mobile")));
				surveyBean.setReceve(c.getLong(c.getColumnIndex("receve")));
				surveyBean.setSvyend(c.getString(c.getColumnIndex("svyend")));
				surveyBean.setSvystr(c.getString(c.getColumnIndex("svystr")));
				surveyBean.setMercid(c.getString(c.getColumnIndex("mercid")));
				surveyBean.setMerclogo(c.getString(c.getColumnIndex("merclogo")));
				surveyBean.setRwdDsc(c.getString(c.getColumnIndex("rwdDsc")));
				surveyBean.setRwdId(c.getString(c.getColumnIndex("rwdId")));
				list.add(surveyBean);
			}
			return list;
		}catch(Exception e){
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}
		// Reached only after an exception. The caller then gets an empty list and cannot tell a
		// failure apart from a mobile with no surveys.
		return new ArrayList<SurveyBean>();
	}
	
	/**
	 * 查询某个调查问卷的所有问题
	 * @param context
	 * @param mobile
	 * @param surveyNo 
	 * @return
	 */
	public static List<QuestionBean> getQuestionBeanList(Context context,String mobile,String surveyNo){
		LogUtils.d(SurveyDB.class, "getQuestionBeanList,mobile:" + mobile + ",surveyNo" + surveyNo);
		Cursor c = null;
		SQLiteDatabase db = null;
		String selection = "mobile = ? and surveyNo = ?";
		String[] selectionArgs = new String[]{mobile,surveyNo};
		try{
			db = new SurveyDB(context).getWritableDatabase();
			// Ascending quesOrder gives back the questions in the order they had in the list
			// passed to save.
			c = db.query(TABLE_QUESTION, null, selection, selectionArgs, null, null, "quesOrder asc");
			List<QuestionBean> list = new ArrayList<QuestionBean>(c.getCount());
			while(c.moveToNext()){
				QuestionBean questionBean = new QuestionBean();
				questionBean.setAnswer(c.getString(c.getColumnIndex("answer")));
				questionBean.setMobile(c.getString(c.getColumnIndex("mobile")));
				questionBean.setQuesno(c.getString(c.getColumnIndex("quesno")));
				questionBean.setQuesOrder(c.getInt(c.getColumnIndex("quesOrder")));
				questionBean.setQuesrst(c.getString(c.getColumnIndex("quesrst")));
				questionBean.setQuestxt(c.getString(c.getColumnIndex("questxt")));
				questionBean.setQuestyp(c.getString(c.getColumnIndex("questyp")));
				questionBean.setSurveyNo(c.getString(c.getColumnIndex("surveyNo")));
				list.add(questionBean);
			}
			LogUtils.d(SurveyDB.class, "getQuestionBeanList ok,mobile:" + mobile + ",surveyNo" + surveyNo+",size"+list.size());
			return list;
		}catch(Exception e){
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}
		// As with the survey list, a failed query yields an empty list rather than null.
		return new ArrayList<QuestionBean>();
	}
	
	/**
	 * Writes every question row, across all mobiles and surveys, to standard output as one
	 * {column=value,...} line per row. Rows are sorted by quesOrder alone, so questions from
	 * different surveys interleave.
	 */
	public static void printAllQuestion(Context context){
		Cursor c = null;
		SQLiteDatabase db = null;
		try{
			db = new SurveyDB(context).getWritableDatabase();
			c = db.query(TABLE_QUESTION, null, null, null, null, null, "quesOrder asc");
			while(c.moveToNext()){
				System.out.print("{");
				for(int i=0;i<c.getColumnCount();i++){
					if(i>0){
						System.out.print(",");
					}
					System.out.print(c.getColumnName(i));
					System.out.print("=");
					// getString renders integer columns such as quesOrder as text, and a NULL
					// column prints as the word null.
					System.out.print(c.getString(i));
				}
				
				System.out.println("}");
			}
		}catch(Exception e){
			LogUtils.ex(SurveyDB.class.getClass(), e);
		}finally{
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
}
