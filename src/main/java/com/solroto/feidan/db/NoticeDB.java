/*
 * Stores push notices in a local SQLite table and exposes static helpers that each open a fresh
 * helper, run their statement or query, and close the database in finally. insert writes a batch
 * of NoticeBean rows in one transaction. getNotificeList first purges expired rows through
 * deleteLoseEfficacy, then returns the currently visible rows for a mobile and type, pushing their
 * begin time a day ahead and counting a retry. The count and delete helpers work on rows flagged
 * 'G' for one mobile and mercno. Every static helper logs and swallows exceptions, so failures
 * show up as zero counts, empty lists or no-ops.
 */
package com.solroto.feidan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 推送类
 */
public class NoticeDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "notifi.db";
	private static final String TABLE_NAME = "notice";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
	 * notice.
	 */
	private static final int VERSION = 9;

	public NoticeDB(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();

		// begin, end and date default to 0, so a row inserted without them counts as already begun
		// and already ended. retry defaults to 0 because insert never sets it.
		sql.append("create table ").append(TABLE_NAME).append(" (")

		.append("_id integer PRIMARY KEY AUTOINCREMENT,")
		// 推送id，或者是服务端的批次号
				.append("no nvarchar(255) NULL,")
				// 推送名称
				.append("name nvarchar(255) NULL,")
				// 推送类型 99,课程小票 以及问卷
				.append("type nvarchar(255) NULL,")
				// 图片标识
				.append("pic nvarchar(255) NULL,")
				// 课程号
				.append("clsno nvarchar(255) NULL,")
				// 课程名称
				.append("clsnm nvarchar(255) NULL,")
				// 会员专属标识 0-非会员可使用 1-会员专属
				.append("vipflg nvarchar(255) NULL,")
				// 是否为礼品券
				.append("cplflg nvarchar(255) NULL,")
				// G-收藏 T-关注
				.append("grpflg nvarchar(255) NULL,")
				// 链接地址（外部网站）
				.append("url nvarchar(255) NULL,")
				// 推送id，根据type的不同展示不同的页面可以用这个id查询服务端以获取数据. 或者为{@link #type=99}时该值为详细地址
				.append("dsc nvarchar(255) NULL,")
				// 有效期
				.append("begin long DEFAULT '0',").append("end long DEFAULT '0',")
				// 记录产生的时间
				.append("date long DEFAULT '0',")
				.append("retry int DEFAULT '0',")
				.append("mercno nvarchar(255) NULL,")
				.append("mobile nvarchar(255) NULL").append(");");

		db.execSQL(sql.toString());
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped rather than migrated, so every existing row is lost when the
		// version changes.
		db.execSQL("drop table if exists " + TABLE_NAME);

		onCreate(db);
		LogUtils.d(getClass(), "update table notice,OK");
	}

	/**
	 * 获取推送消息个数 FIXME
	 * 
	 * @param context
	 * @param mobile
	 * @param mercno
	 * @return
	 */
	public static int getShopLogoNotificeSize(Context context, String mobile, String mercno) {
		// A blank mercno or mobile returns 0 without opening the database.
		if (StringUtils.isBlank(mercno) || StringUtils.isBlank(mobile)) {
			return 0;
		}

		int size = 0;
		SQLiteDatabase db = null;

		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getReadableDatabase();

			// The three matched types are the values of NoticeBean.COUPON, ACTIVITY and GOODS, and
			// 'G' is NoticeBean.FOLLOW.
			String sql = "select count(*) from " + TABLE_NAME
					+ " where grpflg = 'G' and mobile = ? and mercno = ? and (type = '01' or type = '02' or type = '03')";

			String[] args = { mobile, mercno };

			Cursor cursor = db.rawQuery(sql, args);
			LogUtils.d(NoticeDB.class, "select count(*) from " + TABLE_NAME + " where grpflg = 'G' and mobile = "
					+ mobile + " and mercno = " + mercno + " and (type = '01' or type = '02' or type = '03')");
			// count(*) yields exactly one row, so reading column 0 after moveToFirst is enough;
			// when no rows match, the count is 0.
			cursor.moveToFirst();
			size = cursor.getInt(0);
			cursor.close();

		} catch (Exception e) {
			// On failure, size stays 0 and is returned as if no rows had matched.
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return size;

	}

	/**
	 * 删除收藏的记录数 FIXME
	 * 
	 * @param context
	 * @param mobile
	 * @param mercno
	 * @param type
	 * @param vipflg
	 */
	public static void deleteShopNotifice(Context context, String mobile, String mercno,
			String type, String vipflg) {
		// As in the count helpers, a blank mercno or mobile makes this a silent no-op.
		if (StringUtils.isBlank(mercno) || StringUtils.isBlank(mobile)) {
			return;
		}

		SQLiteDatabase db = null;

		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getReadableDatabase();

			// Only rows that match all four values exactly are removed, so a call whose vipflg
			// differs from the stored one deletes nothing.
			String sql = "delete from " + TABLE_NAME
					+ " where grpflg = 'G' and mobile = ? and mercno = ? and type = ? and vipflg = ?";

			String[] args = { mobile, mercno, type, vipflg };

			db.execSQL(sql, args);
			LogUtils.d(NoticeDB.class, "delete from " + TABLE_NAME + " where grpflg = 'G' and mobile = " + mobile
					+ " and mercno = " + mercno + " and type = " + type + " and vipflg = " + vipflg);
		} catch (Exception e) {
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取记录数
	 * 
	 * @param context
	 * @param mobile
	 * @param mercno
	 * @param type
	 *            ,01:优惠券以及会员卡，02:活动，03:商品信息
	 * @param vipflg
	 *            : 0-优惠券，1-会员卡
	 * @return
	 */
	public static int getNotificeSize(Context context, String mobile, String mercno,
			String type, String vipflg) {
		if (StringUtils.isBlank(mercno) || StringUtils.isBlank(mobile)) {
			return 0;
		}

		int size = 0;
		SQLiteDatabase db = null;

		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getReadableDatabase();

			// Narrower than getShopLogoNotificeSize: it matches one exact type plus vipflg instead
			// of the three types, under the same 'G' group flag.
			String sql = "select count(*) from " + TABLE_NAME
					+ " where grpflg = 'G' and mobile = ? and mercno = ? and type = ? and vipflg = ? ";

			String[] args = { mobile, mercno, type, vipflg };

			Cursor cursor = db.rawQuery(sql, args);
			LogUtils.d(NoticeDB.class, "select count(*) from " + TABLE_NAME + " where grpflg = 'G' and mobile = "
					+ mobile + " and mercno = '" + mercno + "' and type = '" + type + "' and vipflg = '" + vipflg
					+ "'");
			cursor.moveToFirst();
			size = cursor.getInt(0);
			cursor.close();

		} catch (Exception e) {
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return size;
	}

	public static void delete(Context context, List<NoticeBean> beanList, String mobile) {
		SQLiteDatabase db = null;
		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getReadableDatabase();
			// One transaction covers the whole list. An exception on any id skips
			// setTransactionSuccessful, so endTransaction rolls back every delete in the batch.
			db.beginTransaction();

			for (NoticeBean noticeBean : beanList) {
				String sql = "delete from " + TABLE_NAME + " where _id = ?";
				// Rows are matched by _id alone, so each bean must carry the row id, for example
				// one read by getNotificeList.
				String[] args = { noticeBean.getId() + "" };

				db.execSQL(sql, args);

				LogUtils.d(NoticeDB.class, "delete from " + TABLE_NAME + " where _id = " + noticeBean.getId());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除失效的推送信息(已重试2次并且重试时间已经过期)
	 * 
	 * @param context
	 * @param date
	 */
	public static void deleteLoseEfficacy(Context context, Date date) {
		SQLiteDatabase db = null;
		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getWritableDatabase();

			// A row is purged only when both conditions hold: retry >= 2, meaning getNotificeList
			// has returned it at least twice, and its end is at or before the given time. For
			// example, retry 2 with end 1000 and date 1500 is deleted, while retry 1 with the same
			// end is kept.
			String sql = "delete from " + TABLE_NAME + " where retry >= 2 and end <= ?";
			String[] args = { date.getTime() + "" };
			db.execSQL(sql, args);
			LogUtils.d(NoticeDB.class, "delete from " + TABLE_NAME + " where retry >= 2 and end <= " + date.getTime());

		} catch (Exception e) {
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 
	 * 尚未过期的信息
	 * 
	 * @param context
	 * @return
	 */
	public static Vector<NoticeBean> getNotificeList(Context context, String mobile, String type) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		Vector<NoticeBean> noticList = new Vector<NoticeBean>();

		/*
		 * 默认第二天显示
		 */
		Date d = new Date();
		long currentTime = d.getTime();

		// Only notices already begun and not yet ended; end is compared as deleteLoseEfficacy does.
		String selection = "grpflg = ? and mobile = ? and type = ? and begin <= ? and end > ?";
		// These arguments capture the time before the one-day shift below, so both the query and
		// the later update compare against the current time.
		String[] selectionArgs = { NoticeBean.POLL, mobile, type, currentTime + "", currentTime + "" };
		// One day in milliseconds: 24*60*60*1000 = 86,400,000.
		long time = 24 * 60 * 60 * 1000;

		currentTime = currentTime + time;

		// The purge runs before the read, with its own open and close of the database, so a row
		// with retry >= 2 whose end has passed is never returned.
		deleteLoseEfficacy(context, d);
		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getWritableDatabase();

			cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

			noticList = new Vector<NoticeBean>(cursor.getCount());

			while (cursor.moveToNext()) {
				NoticeBean bean = new NoticeBean();
				bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setNo(cursor.getString(cursor.getColumnIndex("no")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setClsnm(cursor.getString(cursor.getColumnIndex("clsnm")));
				bean.setClsno(cursor.getString(cursor.getColumnIndex("clsno")));
				bean.setCplflg(cursor.getString(cursor.getColumnIndex("cplflg")));
				bean.setGrpflg(cursor.getString(cursor.getColumnIndex("grpflg")));
				bean.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				bean.setDsc(cursor.getString(cursor.getColumnIndex("dsc")));
				// mobile comes from the argument rather than the column; the query already
				// requires the two to be equal.
				bean.setMobile(mobile);
				bean.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				bean.setType(cursor.getString(cursor.getColumnIndex("type")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				bean.setVipflg(cursor.getString(cursor.getColumnIndex("vipflg")));

				bean.setBegin(cursor.getLong(cursor.getColumnIndex("begin")));

				bean.setEnd(cursor.getLong(cursor.getColumnIndex("end")));

				bean.setRetry(cursor.getInt(cursor.getColumnIndex("retry")));

				bean.setMercno(cursor.getString(cursor.getColumnIndex("mercno")));

				noticList.add(bean);
			}

			// The update reuses the same selection and arguments, so the rows just read get
			// retry+1 and begin set to now plus one day. For example, a row read at T gets begin
			// T+86,400,000. A call before that no longer matches begin <= now, so the notice stays
			// hidden until the next day.
			String sql = "update " + TABLE_NAME
					+ " set retry=retry+1,begin=" + currentTime + " where " + selection;

			db.execSQL(sql, selectionArgs);
			LogUtils.d(NoticeDB.class, "update " + TABLE_NAME + " set retry=retry+1,begin=" + currentTime
					+ " where grpflg = 'T' and mobile = '" + mobile + "' and type = " + type);

			LogUtils.d(NoticeDB.class, "getNotificeList size:" + noticList.size() + ",mobile:" + mobile + ",type:"
					+ type);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.ex(NoticeDB.class, e);

			// Any failure, including one in the update after rows were read, returns an empty list
			// and drops whatever was collected.
			noticList = new Vector<NoticeBean>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return noticList;
	}

	public static void insert(Context context, List<NoticeBean> beanList) {
		SQLiteDatabase db = null;
		try {
			db = new NoticeDB(context).getWritableDatabase();
			db.beginTransaction();
			// One ContentValues is reused across beans and cleared on each pass, so no value
			// carries over from the previous row.
			ContentValues cv = new ContentValues();

			for (NoticeBean noticeBean : beanList) {

				cv.clear();

				cv.put("no", noticeBean.getNo());
				cv.put("name", noticeBean.getName());
				cv.put("type", noticeBean.getType());
				cv.put("pic", noticeBean.getPic());
				cv.put("clsno", noticeBean.getClsno());
				cv.put("clsnm", noticeBean.getClsnm());
				cv.put("vipflg", noticeBean.getVipflg());
				cv.put("cplflg", noticeBean.getCplflg());
				cv.put("grpflg", noticeBean.getGrpflg());
				cv.put("url", noticeBean.getUrl());
				cv.put("dsc", noticeBean.getDsc());

				// _id and retry are not put: AUTOINCREMENT assigns _id, and retry takes its
				// default of 0.
				cv.put("begin", noticeBean.getBegin());

				cv.put("end", noticeBean.getEnd());

				// 本地的时间
				cv.put("date", noticeBean.getDate());

				cv.put("mobile", noticeBean.getMobile());
				cv.put("mercno", noticeBean.getMercno());
				db.insert(TABLE_NAME, "", cv);
				LogUtils.d(NoticeDB.class, "insert NoticeDB OK. no:" + noticeBean.getNo());
			}
			// Rows are committed only after the whole list is inserted, and an exception thrown in
			// the loop rolls back the full batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Dumps every row of the table to standard output with no filter, one line per row of
	 * name=value pairs.
	 */
	public static void printlnAllNotice(Context context) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			NoticeDB noticeDB = new NoticeDB(context);
			db = noticeDB.getWritableDatabase();

			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			int columnCount = cursor.getColumnCount();

			System.out.println("======================");

			while (cursor.moveToNext()) {

				for (int i = 0; i < columnCount; i++) {

					if (i > 0) {
						System.out.print(",");
					}

					System.out.print(cursor.getColumnName(i));
					System.out.print("=");

					// begin and end are shown as yyyy-MM-dd HH:mm:ss dates, while date and all
					// other columns print as raw strings.
					if ("end".equals(cursor.getColumnName(i)) || "begin".equals(cursor.getColumnName(i))) {
						System.out.print(FeidanUtils.formatDateFromNumber(cursor.getLong(i),
								"yyyy-MM-dd HH:mm:ss"));
					} else {
						System.out.print(cursor.getString(i));
					}

				}

				System.out.println();
			}
			System.out.println("======================");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.ex(NoticeDB.class, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}
}
