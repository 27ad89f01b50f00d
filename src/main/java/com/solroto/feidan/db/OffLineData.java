/*
 * Keeps per-user offline copies of list data in two stores: whole lists serialized into private
 * app files named by a prefix plus the mobile key, and per-shop activity, coupon and goods rows in
 * the SQLite database "offline.db". Each file-backed pair has a getter that deserializes the list
 * and an updater that overwrites the file or, when appending, first reads the stored list and
 * writes back the old items followed by the new ones. The table-backed methods filter rows by
 * mobile, mercno and an isMember flag, so member and non-member data for the same shop never mix.
 * The shop member methods split a mixed MemberBean list by its type code into the three tables and
 * join them again. Every public method catches and logs its own exceptions and returns an empty
 * list or nothing.
 */
package com.solroto.feidan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.CouponShopItemBean;
import com.solroto.feidan.xml.MemberBean;
import com.solroto.feidan.xml.NewGoodsBean;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopCouponBean;
import com.solroto.feidan.xml.ShopPosterBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides creating the schema, the class serves as the helper that each table-backed static method
 * builds for itself with new OffLineData(context) and closes before returning; no instance is kept
 * between calls.
 */
public class OffLineData extends SQLiteOpenHelper {

	/**
	 * Name of the database file opened through SQLiteOpenHelper; all three offline tables live in
	 * it.
	 */
	private static final String DATABASE_NAME = "offline.db";

	private static final String TABLE_OFFLINE_FOLLOW_SHOP_COUPON = "offline_follow_shop_coupon";
	private static final String TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY = "offline_follow_coupon_activity";
	private static final String TABLE_OFFLINE_FOLLOW_SHOP_GOODS = "offline_follow_shop_goods";

	/**
	 * Stored as text in the isMember column and bound as a query argument, so readers and writers
	 * must use these same two strings for rows to match.
	 */
	public static final String IS_MEMBER_FALSE = "0";
	public static final String IS_MEMBER_TRUE = "1";

	public OffLineData(Context context) {
		// Schema version 5: opening a database saved with a lower version runs onUpgrade, which
		// discards all cached rows.
		super(context, DATABASE_NAME, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Activity rows; itemno is the only column declared NOT NULL, and mobile, mercno and
		// isMember are the lookup keys that every query and delete filters on.
		db.execSQL("create table " + TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY
				+ " (itemno nvarchar(255) NOT NULL,"
				+ "subject nvarchar(255) NULL," + "fansnum nvarchar(255) NULL,"
				+ "hotflg nvarchar(255) NULL," + "senddt nvarchar(255) NULL,"
				+ "duedate nvarchar(255) NULL," + "clsno nvarchar(255) NULL,"
				+ "clsnm nvarchar(255) NULL," + "vipflg nvarchar(255) NULL,"
				+ "strtm nvarchar(255) NULL," + "endtm nvarchar(255) NULL,"
				+ "pic nvarchar(255) NULL," + "dsc nvarchar(255) NULL,"
				+ "minnum nvarchar(255) NULL," + "maxnum nvarchar(255) NULL,"
				+ "url nvarchar(255) NULL," + "cplflg nvarchar(255) NULL,"
				+ "cre_dt nvarchar(255) NULL," + "cre_tm nvarchar(255) NULL,"
				+ "mobile nvarchar(255) NULL," + "isMember int DEFAULT '"
				+ IS_MEMBER_FALSE + "',"
				+ "mercno nvarchar(255) NULL);");
		// Coupon rows, keyed by the same mobile, mercno and isMember columns as the activity
		// table.
		db.execSQL("create table " + TABLE_OFFLINE_FOLLOW_SHOP_COUPON
				+ " (prmno nvarchar(255) NULL," + "prmname nvarchar(255) NULL,"
				+ "vipflg nvarchar(255) NULL," + "drawnum nvarchar(255) NULL,"
				+ "stcnum nvarchar(255) NULL," + "senddt nvarchar(255) NULL,"
				+ "usedstrdt nvarchar(255) NULL,"
				+ "usedendt nvarchar(255) NULL," + "clsno nvarchar(255) NULL,"
				+ "clsnm nvarchar(255) NULL," + "pic nvarchar(255) NULL,"
				+ "dsc nvarchar(255) NULL," + "url nvarchar(255) NULL,"
				+ "cplflg nvarchar(255) NULL," + "cre_dt nvarchar(255) NULL,"
				+ "cre_tm nvarchar(255) NULL," + "mobile nvarchar(255) NULL,"
				+ "isMember int DEFAULT '" + IS_MEMBER_FALSE + "',"
				+ "mercno nvarchar(255) NULL);");
		// Goods rows, keyed by the same three columns; unlike the activity table, no column here
		// has a NOT NULL constraint.
		db.execSQL("create table " + TABLE_OFFLINE_FOLLOW_SHOP_GOODS
				+ " (gdsno nvarchar(255) NULL," + "gdsname nvarchar(255) NULL,"
				+ "gdsprice nvarchar(255) NULL,"
				+ "gdsexpprice nvarchar(255) NULL,"
				+ "vipflg nvarchar(255) NULL," + "booknum nvarchar(255) NULL,"
				+ "hotflg nvarchar(255) NULL," + "enddt nvarchar(255) NULL,"
				+ "clsno nvarchar(255) NULL," + "clsnm nvarchar(255) NULL,"
				+ "pic nvarchar(255) NULL," + "dsc nvarchar(255) NULL,"
				+ "url nvarchar(255) NULL," + "cplflg nvarchar(255) NULL,"
				+ "cre_dt nvarchar(255) NULL," + "cre_tm nvarchar(255) NULL,"
				+ "mobile nvarchar(255) NULL," + "isMember int DEFAULT '"
				+ IS_MEMBER_FALSE + "',"
				+ "mercno nvarchar(255) NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any version change and ignores oldVersion and newVersion, so an upgrade keeps
		// no data, only a fresh schema.
		db.execSQL("drop table if exists " + TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY);
		db.execSQL("drop table if exists " + TABLE_OFFLINE_FOLLOW_SHOP_COUPON);
		db.execSQL("drop table if exists " + TABLE_OFFLINE_FOLLOW_SHOP_GOODS);
		// Recreates the empty tables right after the drops, so the helper never returns a database
		// that lacks them.
		onCreate(db);
		LogUtils.d(getClass(), "offline table rebuild OK!");
	}

	// 优惠券列表离线数据
	private static final String OFFLINE_COUPON_FILE = "offline_coupon";

	/**
	 * Saves the shop coupon list for one mobile key as a single serialized object, replacing the
	 * file or, with isAppend, extending the stored list.
	 */
	public static void updateOfflineCouponList(Context context, String mobile,
			List<ShopCouponBean> beanList, boolean isAppend) {
		// A blank mobile would give a file name of the prefix alone, so such calls write nothing.
		if (StringUtils.isBlank(mobile))
			return;
		try {
			// Appending is done as read, merge, rewrite: with 3 stored items and 2 new ones, the
			// file is rewritten with all 5, the old 3 first.
			if (isAppend) {
				List<ShopCouponBean> list = getOfflineCouponList(context,
						mobile);
				// The getter returns an empty list rather than null when no file exists, so on a
				// first append the merged list is just the new items.
				if (list != null) {
					// A null beanList throws here; the exception is caught below and the file is
					// left as it was.
					list.addAll(beanList);
					beanList = list;
				}
			}
			// The file name is the prefix plus the mobile key, e.g. "offline_coupon" + "m1" gives
			// "offline_couponm1"; MODE_PRIVATE truncates any existing file, so the write below
			// replaces its contents.
			FileOutputStream fos = context.openFileOutput(OFFLINE_COUPON_FILE
					+ mobile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// The whole list is written as one object, so the list and each ShopCouponBean in it
			// must be Serializable for the write to succeed.
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class, "updateOfflineCouponList OK,size:"
					+ beanList.size() + ",isAppend=" + isAppend);
		} catch (Exception e) {
			// Any I/O or serialization failure is logged and dropped; callers get no signal that
			// the cache was not updated.
			LogUtils.ex(OffLineData.class, e);
		}
	}

	/**
	 * Reads back the list written by updateOfflineCouponList for the same mobile key, or an empty
	 * list if nothing usable is stored.
	 */
	@SuppressWarnings("unchecked")
	public static List<ShopCouponBean> getOfflineCouponList(Context context,
			String mobile) {
		// Returns a new empty list instead of null, so callers and the append path can call addAll
		// or size without a null check.
		if (StringUtils.isBlank(mobile))
			return new ArrayList<ShopCouponBean>(0);
		try {
			// On the first run no file exists yet; openFileInput throws, the catch logs it, and an
			// empty list is returned.
			FileInputStream fis = context.openFileInput(OFFLINE_COUPON_FILE
					+ mobile);
			ObjectInputStream is = new ObjectInputStream(fis);
			// The cast is unchecked: a file holding some other object type fails here or later
			// with a ClassCastException, which is also caught and turns into an empty list.
			List<ShopCouponBean> list = (List<ShopCouponBean>) is
					.readObject();
			is.close();
			// A null list was stored when an updater wrote a null beanList without appending; it
			// is turned into an empty list here.
			if (list == null)
				list = new ArrayList<ShopCouponBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineCouponList OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<ShopCouponBean>(0);
	}

	// 商品列表离线数据
	private static final String OFFLINE_GOODS = "offline_goods";

	/**
	 * Same read pattern as getOfflineCouponList, but for goods lists under the "offline_goods"
	 * prefix.
	 */
	@SuppressWarnings("unchecked")
	public static List<NewGoodsBean> getOfflineGoods(Context context,
			String mobile) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<NewGoodsBean>(0);
		try {
			FileInputStream fis = context.openFileInput(OFFLINE_GOODS + mobile);
			ObjectInputStream is = new ObjectInputStream(fis);
			List<NewGoodsBean> list = (List<NewGoodsBean>) is.readObject();
			is.close();
			if (list == null)
				list = new ArrayList<NewGoodsBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineGoods OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<NewGoodsBean>(0);
	}

	/**
	 * Same overwrite-or-append pattern as updateOfflineCouponList, using the file that
	 * getOfflineGoods reads for this mobile key.
	 */
	public static void updateOfflineGoodsList(Context context, String mobile,
			List<NewGoodsBean> beanList, boolean isAppend) {
		if (StringUtils.isBlank(mobile))
			return;
		try {
			if (isAppend) {
				List<NewGoodsBean> list = getOfflineGoods(context, mobile);
				if (list != null) {
					list.addAll(beanList);
					beanList = list;
				}
			}
			FileOutputStream fos = context.openFileOutput(OFFLINE_GOODS
					+ mobile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class, "updateOfflineGoodsList OK,size:"
					+ beanList.size() + ",isAppend=" + isAppend);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
	}

	// 活动列表离线数据
	private static final String OFFLINE_ACTIVITY = "offline_activity";

	/**
	 * Reads the activity list file for a mobile key; this file is separate from the activity table
	 * used by getOfflineShopActivityList.
	 */
	@SuppressWarnings("unchecked")
	public static List<ShopActivityBean> getOfflineActivity(Context context,
			String mobile) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<ShopActivityBean>(0);
		try {
			FileInputStream fis = context.openFileInput(OFFLINE_ACTIVITY
					+ mobile);
			ObjectInputStream is = new ObjectInputStream(fis);
			List<ShopActivityBean> list = (List<ShopActivityBean>) is
					.readObject();
			is.close();
			if (list == null)
				list = new ArrayList<ShopActivityBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineActivity OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<ShopActivityBean>(0);
	}

	/**
	 * Writes the file read by getOfflineActivity, merging with its current contents first when
	 * isAppend is true.
	 */
	public static void updateOfflineActivityList(Context context,
			String mobile, List<ShopActivityBean> beanList, boolean isAppend) {
		if (StringUtils.isBlank(mobile))
			return;
		try {
			if (isAppend) {
				List<ShopActivityBean> list = getOfflineActivity(context,
						mobile);
				if (list != null) {
					list.addAll(beanList);
					beanList = list;
				}
			}
			FileOutputStream fos = context.openFileOutput(OFFLINE_ACTIVITY
					+ mobile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class, "updateOfflineActivityList OK,size:"
					+ beanList.size() + ",isAppend=" + isAppend);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
	}

	// 会员列表离线数据
	private static final String OFFLINE_MEMBER = "offline_member";

	/**
	 * Reads the serialized member list for a mobile key; these items are distinct from the
	 * isMember rows kept in the database tables.
	 */
	@SuppressWarnings("unchecked")
	public static List<MemberBean> getOfflineMemberList(Context context,
			String mobile) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<MemberBean>(0);
		try {
			FileInputStream fis = context.openFileInput(OFFLINE_MEMBER + mobile);
			ObjectInputStream is = new ObjectInputStream(fis);
			List<MemberBean> list = (List<MemberBean>) is.readObject();
			is.close();
			if (list == null)
				list = new ArrayList<MemberBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineMemberList OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<MemberBean>(0);
	}

	/**
	 * Writes the file read by getOfflineMemberList, replacing it or, with isAppend, adding the new
	 * items after the stored ones.
	 */
	public static void updateOfflineMemberList(Context context, String mobile,
			List<MemberBean> beanList, boolean isAppend) {
		if (StringUtils.isBlank(mobile))
			return;
		try {
			if (isAppend) {
				List<MemberBean> list = getOfflineMemberList(context, mobile);
				if (list != null) {
					list.addAll(beanList);
					beanList = list;
				}
			}
			FileOutputStream fos = context.openFileOutput(OFFLINE_MEMBER
					+ mobile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class, "updateOfflineMemberList OK,size:"
					+ beanList.size() + ",isAppend=" + isAppend);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
	}

	// 广告海报离线数据
	private static final String OFFLINE_AD_LIST = "offline_ad";

	/**
	 * Poster lists are also split by type, so each mobile key has one file per type value.
	 */
	@SuppressWarnings("unchecked")
	public static List<ShopPosterBean> getOfflineAdList(Context context,
			String mobile, int type) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<ShopPosterBean>(0);
		try {
			// For mobile "m1" and type 2 the file name is "offline_adm1_2"; the type must match
			// the one used when writing.
			FileInputStream fis = context.openFileInput(OFFLINE_AD_LIST
					+ mobile + "_" + type);
			ObjectInputStream is = new ObjectInputStream(fis);
			List<ShopPosterBean> list = (List<ShopPosterBean>) is.readObject();
			is.close();
			if (list == null)
				list = new ArrayList<ShopPosterBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineAdList OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<ShopPosterBean>(0);
	}

	/**
	 * The append path reads the list of the same type only, so merging never mixes posters of
	 * different types.
	 */
	public static void updateOfflineAdList(Context context, String mobile,
			List<ShopPosterBean> beanList, boolean isAppend, int type) {
		if (StringUtils.isBlank(mobile))
			return;
		try {
			if (isAppend) {
				List<ShopPosterBean> list = getOfflineAdList(context, mobile,
						type);
				if (list != null) {
					list.addAll(beanList);
					beanList = list;
				}
			}
			FileOutputStream fos = context.openFileOutput(OFFLINE_AD_LIST
					+ mobile + "_" + type, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class, "updateOfflineAdList OK,size:"
					+ beanList.size() + ",isAppend=" + isAppend);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
	}

	// 关注优惠券的列表离线数据
	private static final String OFFLINE_FOLLOW_COUPON_LIST = "offline_follow_coupon";

	/**
	 * Reads the followed-coupon list of shop items for a mobile key from its own file prefix.
	 */
	@SuppressWarnings("unchecked")
	public static List<CouponShopItemBean> getOfflineCouponShopList(
			Context context, String mobile) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<CouponShopItemBean>(0);
		try {
			FileInputStream fis = context.openFileInput(OFFLINE_FOLLOW_COUPON_LIST
					+ mobile);
			ObjectInputStream is = new ObjectInputStream(fis);
			List<CouponShopItemBean> list = (List<CouponShopItemBean>) is
					.readObject();
			is.close();
			if (list == null)
				list = new ArrayList<CouponShopItemBean>(0);
			LogUtils.d(OffLineData.class, "getOfflineCouponShopList OK,size:"
					+ list.size() + ",mobile=" + mobile);
			return list;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
		return new ArrayList<CouponShopItemBean>(0);
	}

	/**
	 * Writes the file read by getOfflineCouponShopList, merging with the stored list first when
	 * isAppend is true.
	 */
	public static void updateOfflineCouponShopList(Context context,
			String mobile, List<CouponShopItemBean> beanList, boolean isAppend) {
		if (StringUtils.isBlank(mobile))
			return;
		try {
			if (isAppend) {
				List<CouponShopItemBean> list = getOfflineCouponShopList(
						context, mobile);
				if (list != null) {
					list.addAll(beanList);
					beanList = list;
				}
			}
			FileOutputStream fos = context.openFileOutput(OFFLINE_FOLLOW_COUPON_LIST
					+ mobile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(beanList);
			os.close();
			LogUtils.d(OffLineData.class,
					"updateOfflineCouponShopList OK,size:" + beanList.size()
							+ ",isAppend=" + isAppend);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		}
	}

	// 商店活动列表离线数据 start
	public static List<ShopActivityBean> getOfflineShopActivityList(
			Context context, String mobile, String mercno) {
		return getOfflineShopActivityList(context, mobile, mercno,
				IS_MEMBER_FALSE);
	}

	/**
	 * Loads the activity rows stored for one mobile, mercno and isMember combination and rebuilds
	 * a ShopActivityBean from each.
	 */
	public static List<ShopActivityBean> getOfflineShopActivityList(
			Context context, String mobile, String mercno, String isMember) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<ShopActivityBean>(0);
		LogUtils.d(OffLineData.class, "getOfflineShopActivityList," + "mobile="
				+ mobile + ",mercno=" + mercno + ",isMember=" + isMember);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// All three keys must match, so rows saved with IS_MEMBER_TRUE are not returned by the
		// three-argument overload, which asks for IS_MEMBER_FALSE.
		String selection = "mobile = ? and mercno = ? and isMember = ?";
		String[] selectionArgs = new String[] { mobile, mercno, isMember };
		try {
			// Each call opens its own helper and database and closes both in finally, so no
			// connection outlives the call.
			db = new OffLineData(context).getReadableDatabase();
			cursor = db.query(TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY, null,
					selection, selectionArgs, null, null, null);
			// The row count from the cursor sets the list capacity, so adding the rows never grows
			// the list.
			List<ShopActivityBean> beanList = new ArrayList<ShopActivityBean>(
					cursor.getCount());
			ShopActivityBean bean = null;
			while (cursor.moveToNext()) {
				bean = new ShopActivityBean();
				// Only the bean fields are read back; the mobile, mercno and isMember key columns
				// are not copied into the bean.
				bean.setClsnm(cursor.getString(cursor.getColumnIndex("clsnm")));
				bean.setClsno(cursor.getString(cursor.getColumnIndex("clsno")));
				bean.setCplflg(cursor.getString(cursor
						.getColumnIndex("cplflg")));
				bean.setCre_dt(cursor.getString(cursor.getColumnIndex("cre_dt")));
				bean.setCre_tm(cursor.getString(cursor.getColumnIndex("cre_tm")));
				bean.setDsc(cursor.getString(cursor.getColumnIndex("dsc")));
				bean.setDuedate(cursor.getString(cursor
						.getColumnIndex("duedate")));
				bean.setEndtm(cursor.getString(cursor.getColumnIndex("endtm")));
				bean.setFansnum(cursor.getString(cursor
						.getColumnIndex("fansnum")));
				bean.setHotflg(cursor.getString(cursor.getColumnIndex("hotflg")));
				bean.setItemno(cursor.getString(cursor.getColumnIndex("itemno")));
				bean.setMaxnum(cursor.getString(cursor.getColumnIndex("maxnum")));
				bean.setMinnum(cursor.getString(cursor.getColumnIndex("minnum")));
				bean.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				bean.setSenddt(cursor.getString(cursor.getColumnIndex("senddt")));
				bean.setStrtm(cursor.getString(cursor.getColumnIndex("strtm")));
				bean.setSubject(cursor.getString(cursor
						.getColumnIndex("subject")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				bean.setVipflg(cursor.getString(cursor.getColumnIndex("vipflg")));
				// Type 2 marks these beans as activities, which is the code
				// updateOfflineShopMemberList uses to route a bean back to this table.
				bean.setType(2);
				beanList.add(bean);
			}
			LogUtils.d(OffLineData.class, "getOfflineShopActivityList OK,size:"
					+ beanList.size() + ",mobile=" + mobile + ",isMember="
					+ isMember);
			return beanList;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
			// Unlike the coupon and goods readers, this one returns its empty fallback inside the
			// catch; the cursor and database are still closed in finally.
			return new ArrayList<ShopActivityBean>(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Writes non-member activity rows; member rows for the same shop are left as they are.
	 */
	public static void updateOfflineShopActivityList(Context context,
			String mobile, String mercno, List<ShopActivityBean> beanList,
			boolean isAppend) {
		updateOfflineShopActivityList(context, mobile, mercno, beanList,
				isAppend, IS_MEMBER_FALSE);
	}

	/**
	 * Replaces or extends the activity rows for one mobile, mercno and isMember combination inside
	 * one transaction.
	 */
	public static void updateOfflineShopActivityList(Context context,
			String mobile, String mercno, List<ShopActivityBean> beanList,
			boolean isAppend, String isMember) {
		if (StringUtils.isBlank(mobile))
			return;
		SQLiteDatabase db = null;
		try {
			db = new OffLineData(context).getWritableDatabase();
			// The delete and all inserts share one transaction, so a failure part-way leaves the
			// previous rows in place instead of a partial set.
			db.beginTransaction();
			// Without append, only rows with this exact key triple are removed first; an empty
			// beanList therefore just clears that shop's rows.
			if (!isAppend) {
				String where = "mobile = ? and mercno = ? and isMember = ?";
				db.delete(TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY, where,
						new String[] { mobile, mercno, isMember });
			}

			ContentValues cv = new ContentValues();
			for (ShopActivityBean bean : beanList) {
				// One ContentValues object is reused; clearing it stops values from the previous
				// bean carrying over into this row.
				cv.clear();
				cv.put("mobile", mobile);
				cv.put("mercno", mercno);
				cv.put("clsnm", bean.getClsnm());
				cv.put("clsno", bean.getClsno());
				cv.put("cplflg", bean.getCplflg());
				cv.put("cre_dt", bean.getCre_dt());
				cv.put("cre_tm", bean.getCre_tm());
				cv.put("dsc", bean.getDsc());
				cv.put("duedate", bean.getDuedate());
				cv.put("endtm", bean.getEndtm());
				cv.put("fansnum", bean.getFansnum());
				cv.put("hotflg", bean.getHotflg());
				cv.put("itemno", bean.getItemno());
				cv.put("maxnum", bean.getMaxnum());
				cv.put("minnum", bean.getMinnum());
				cv.put("pic", bean.getPic());
				cv.put("senddt", bean.getSenddt());
				cv.put("strtm", bean.getStrtm());
				cv.put("subject", bean.getSubject());
				cv.put("url", bean.getUrl());
				cv.put("vipflg", bean.getVipflg());
				// The key columns are written from the parameters, not the bean, so the rows are
				// found again only with the same three values.
				cv.put("isMember", isMember);
				// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected,
				// such as an activity with a null itemno; that row is dropped while the rest still
				// commit.
				db.insert(TABLE_OFFLINE_FOLLOW_SHOP_ACTIVITY, "", cv);
			}
			// Marks the transaction to commit; without this call the endTransaction in finally
			// rolls back the delete and every insert.
			db.setTransactionSuccessful();
			LogUtils.d(OffLineData.class, "updateOfflineShopActivityList,"
					+ "mobile=" + mobile + ",mercno=" + mercno + ",size:"
					+ beanList.size() + ",isAppend=" + isAppend + ",isMember="
					+ isMember);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		} finally {
			if (db != null) {
				// endTransaction must run before close and commits or rolls back depending on
				// whether setTransactionSuccessful was reached.
				db.endTransaction();
				db.close();
			}
		}
	}

	// 商店优惠券列表离线数据 start
	public static List<ShopCouponBean> getOfflineShopCouponList(
			Context context, String mobile, String mercno) {
		return getOfflineShopCouponList(context, mobile, mercno,
				IS_MEMBER_FALSE);
	}

	/**
	 * Loads coupon rows for one mobile, mercno and isMember combination, mirroring
	 * getOfflineShopActivityList over the coupon table.
	 */
	public static List<ShopCouponBean> getOfflineShopCouponList(
			Context context, String mobile, String mercno, String isMember) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<ShopCouponBean>(0);
		LogUtils.d(OffLineData.class, "getOfflineShopCouponList," + "mobile="
				+ mobile + ",mercno=" + mercno + ",isMember=" + isMember);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String selection = "mobile = ? and mercno = ? and isMember = ?";
		String[] selectionArgs = new String[] { mobile, mercno, isMember };
		try {
			db = new OffLineData(context).getReadableDatabase();
			cursor = db.query(TABLE_OFFLINE_FOLLOW_SHOP_COUPON, null,
					selection, selectionArgs, null, null, null);
			List<ShopCouponBean> beanList = new ArrayList<ShopCouponBean>(
					cursor.getCount());
			ShopCouponBean bean = null;
			while (cursor.moveToNext()) {
				bean = new ShopCouponBean();
				bean.setPrmno(cursor.getString(cursor.getColumnIndex("prmno")));
				bean
						.setPrmname(cursor.getString(cursor
								.getColumnIndex("prmname")));
				bean.setVipflg(cursor.getString(cursor.getColumnIndex("vipflg")));
				bean.setDrawnum(cursor.getString(cursor
						.getColumnIndex("drawnum")));
				bean.setStcnum(cursor.getString(cursor.getColumnIndex("stcnum")));
				bean.setSenddt(cursor.getString(cursor.getColumnIndex("senddt")));
				bean.setUsedstrdt(cursor.getString(cursor
						.getColumnIndex("usedstrdt")));
				bean.setUsedendt(cursor.getString(cursor
						.getColumnIndex("usedendt")));
				bean.setClsno(cursor.getString(cursor.getColumnIndex("clsno")));
				bean.setClsnm(cursor.getString(cursor.getColumnIndex("clsnm")));
				bean.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				bean.setDsc(cursor.getString(cursor.getColumnIndex("dsc")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				bean.setCplflg(cursor.getString(cursor.getColumnIndex("cplflg")));
				bean.setCre_dt(cursor.getString(cursor.getColumnIndex("cre_dt")));
				bean.setCre_tm(cursor.getString(cursor.getColumnIndex("cre_tm")));
				// Type 1 marks these beans as coupons for routing in updateOfflineShopMemberList.
				bean.setType(1);
				beanList.add(bean);
			}
			LogUtils.d(OffLineData.class, "getOfflineShopCouponList OK,size:"
					+ beanList.size() + ",mobile=" + mobile + ",isMember="
					+ isMember);
			return beanList;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reached only after an exception, since the try returns its list directly; finally has
		// already closed the cursor and database.
		return new ArrayList<ShopCouponBean>(0);
	}

	/**
	 * Writes non-member coupon rows by passing IS_MEMBER_FALSE to the full overload.
	 */
	public static void updateOfflineShopCouponList(Context context,
			String mobile, String mercno, List<ShopCouponBean> beanList,
			boolean isAppend) {
		updateOfflineShopCouponList(context, mobile, mercno, beanList,
				isAppend, IS_MEMBER_FALSE);
	}

	/**
	 * Replaces or extends the coupon rows for one key triple in a single transaction, with the
	 * same commit and rollback rules as the activity writer.
	 */
	public static void updateOfflineShopCouponList(Context context,
			String mobile, String mercno, List<ShopCouponBean> beanList,
			boolean isAppend, String isMember) {
		if (StringUtils.isBlank(mobile))
			return;
		SQLiteDatabase db = null;
		try {
			db = new OffLineData(context).getWritableDatabase();
			db.beginTransaction();
			// In replace mode the old rows for this key triple are deleted first, so with an empty
			// beanList the method only clears them.
			if (!isAppend) {
				String where = "mobile = ? and mercno = ? and isMember = ?";
				db.delete(TABLE_OFFLINE_FOLLOW_SHOP_COUPON, where,
						new String[] { mobile, mercno, isMember });
			}

			ContentValues cv = new ContentValues();
			for (ShopCouponBean bean : beanList) {
				cv.clear();
				cv.put("mobile", mobile);
				cv.put("mercno", mercno);
				cv.put("prmno", bean.getPrmno());
				cv.put("prmname", bean.getPrmname());
				cv.put("vipflg", bean.getVipflg());
				cv.put("drawnum", bean.getDrawnum());
				cv.put("stcnum", bean.getStcnum());
				cv.put("senddt", bean.getSenddt());
				cv.put("usedstrdt", bean.getUsedstrdt());
				cv.put("usedendt", bean.getUsedendt());
				cv.put("clsno", bean.getClsno());
				cv.put("clsnm", bean.getClsnm());
				cv.put("pic", bean.getPic());
				cv.put("dsc", bean.getDsc());
				cv.put("url", bean.getUrl());
				cv.put("cplflg", bean.getCplflg());
				cv.put("cre_dt", bean.getCre_dt());
				cv.put("cre_tm", bean.getCre_tm());
				cv.put("isMember", isMember);
				// The first argument of an empty string is the nullColumnHack; any row here has at
				// least the three key columns, so it is never an empty insert.
				db.insert(TABLE_OFFLINE_FOLLOW_SHOP_COUPON, "", cv);
			}
			db.setTransactionSuccessful();
			LogUtils.d(OffLineData.class, "updateOfflineShopActivityList,"
					+ "mobile=" + mobile + ",mercno=" + mercno + ",size:"
					+ beanList.size() + ",isAppend=" + isAppend + ",isMember="
					+ isMember);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	// 店内商品列表离线数据 start
	public static List<NewGoodsBean> getOfflineShopGoodsList(Context context,
			String mobile, String mercno) {
		return getOfflineShopGoodsList(context, mobile, mercno,
				IS_MEMBER_FALSE);
	}

	/**
	 * Loads goods rows for one key triple; the lookup and the cleanup mirror the coupon reader.
	 */
	public static List<NewGoodsBean> getOfflineShopGoodsList(Context context,
			String mobile, String mercno, String isMember) {
		if (StringUtils.isBlank(mobile))
			return new ArrayList<NewGoodsBean>(0);
		LogUtils.d(OffLineData.class, "getOfflineShopCouponList," + "mobile="
				+ mobile + ",mercno=" + mercno + ",isMember=" + isMember);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String selection = "mobile = ? and mercno = ? and isMember = ?";
		String[] selectionArgs = new String[] { mobile, mercno, isMember };
		try {
			db = new OffLineData(context).getReadableDatabase();
			cursor = db.query(TABLE_OFFLINE_FOLLOW_SHOP_GOODS, null, selection,
					selectionArgs, null, null, null);
			List<NewGoodsBean> beanList = new ArrayList<NewGoodsBean>(cursor
					.getCount());
			NewGoodsBean bean = null;
			while (cursor.moveToNext()) {
				bean = new NewGoodsBean();
				bean.setGdsno(cursor.getString(cursor.getColumnIndex("gdsno")));
				bean.setGdsname(cursor.getString(cursor
						.getColumnIndex("gdsname")));
				bean.setGdsprice(cursor.getString(cursor
						.getColumnIndex("gdsprice")));
				bean.setGdsexpprice(cursor.getString(cursor
						.getColumnIndex("gdsexpprice")));
				bean.setVipflg(cursor.getString(cursor.getColumnIndex("vipflg")));
				bean.setBooknum(cursor.getString(cursor
						.getColumnIndex("booknum")));
				bean.setHotflg(cursor.getString(cursor.getColumnIndex("hotflg")));
				bean.setEnddt(cursor.getString(cursor.getColumnIndex("enddt")));
				bean.setClsno(cursor.getString(cursor.getColumnIndex("clsno")));
				bean.setClsnm(cursor.getString(cursor.getColumnIndex("clsnm")));
				bean.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				bean.setDsc(cursor.getString(cursor.getColumnIndex("dsc")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				bean
						.setCplflg(cursor.getString(cursor
								.getColumnIndex("cplflg")));
				bean.setCre_dt(cursor.getString(cursor.getColumnIndex("cre_dt")));
				bean.setCre_tm(cursor.getString(cursor.getColumnIndex("cre_tm")));
				// Type 3 marks these beans as goods for routing in updateOfflineShopMemberList.
				bean.setType(3);
				beanList.add(bean);
			}
			LogUtils.d(OffLineData.class, "getOfflineShopGoodsList OK,size:"
					+ beanList.size() + ",mobile=" + mobile + ",isMember="
					+ isMember);
			return beanList;
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return new ArrayList<NewGoodsBean>(0);
	}

	public static void updateOfflineShopGoodsList(Context context,
			String mobile, String mercno, List<NewGoodsBean> beanList,
			boolean isAppend) {
		updateOfflineShopGoodsList(context, mobile, mercno, beanList, isAppend,
				IS_MEMBER_FALSE);
	}

	/**
	 * Replaces or extends the goods rows for one key triple in a single transaction.
	 */
	public static void updateOfflineShopGoodsList(Context context,
			String mobile, String mercno, List<NewGoodsBean> beanList,
			boolean isAppend, String isMember) {
		if (StringUtils.isBlank(mobile))
			return;
		SQLiteDatabase db = null;
		try {
			db = new OffLineData(context).getWritableDatabase();
			db.beginTransaction();
			if (!isAppend) {
				String where = "mobile = ? and mercno = ? and isMember = ?";
				db.delete(TABLE_OFFLINE_FOLLOW_SHOP_GOODS, where, new String[] {
						mobile, mercno, isMember });
			}

			ContentValues cv = new ContentValues();
			for (NewGoodsBean bean : beanList) {

				cv.clear();
				cv.put("mobile", mobile);
				cv.put("mercno", mercno);
				cv.put("gdsno", bean.getGdsno());
				cv.put("gdsname", bean.getGdsname());
				cv.put("gdsprice", bean.getGdsprice());
				cv.put("gdsexpprice", bean.getGdsexpprice());
				cv.put("vipflg", bean.getVipflg());
				cv.put("booknum", bean.getBooknum());
				cv.put("hotflg", bean.getHotflg());
				cv.put("enddt", bean.getEnddt());
				cv.put("clsno", bean.getClsno());
				cv.put("clsnm", bean.getClsnm());
				cv.put("pic", bean.getPic());
				cv.put("dsc", bean.getDsc());
				cv.put("url", bean.getUrl());
				cv.put("cplflg", bean.getCplflg());
				cv.put("cre_dt", bean.getCre_dt());
				cv.put("cre_tm", bean.getCre_tm());
				cv.put("isMember", isMember);
				// A rejected insert returns -1 and is skipped; the transaction still commits the
				// other rows.
				db.insert(TABLE_OFFLINE_FOLLOW_SHOP_GOODS, "", cv);
			}
			db.setTransactionSuccessful();
			LogUtils.d(OffLineData.class, "updateOfflineShopActivityList,"
					+ "mobile=" + mobile + ",mercno=" + mercno + ",size:"
					+ beanList.size() + ",isAppend=" + isAppend + ",isMember="
					+ isMember);
		} catch (Exception e) {
			LogUtils.ex(OffLineData.class, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	// 店铺会员离线数据
	public static void updateOfflineShopMemberList(Context context,
			String mobile, String mercno, List<MemberBean> beanList) {
		// Replaces a shop's member data across all three tables with the contents of beanList; a
		// blank mobile changes nothing.
		if (StringUtils.isBlank(mobile))
			return;
		List<ShopCouponBean> couponBeanList = new ArrayList<ShopCouponBean>();
		List<ShopActivityBean> activityBeanList = new ArrayList<ShopActivityBean>();
		List<NewGoodsBean> goodsBeanList = new ArrayList<NewGoodsBean>();
		// Beans are routed by their type code, and the cast assumes the type matches the class: a
		// bean reporting 2 that is not a ShopActivityBean throws ClassCastException, which is not
		// caught here; codes other than 1, 2 and 3 are dropped.
		for (MemberBean bean : beanList) {
			if (2 == bean.getType()) {// activity
				activityBeanList.add((ShopActivityBean) bean);
			} else if (1 == bean.getType()) {// coupon
				couponBeanList.add((ShopCouponBean) bean);
			} else if (3 == bean.getType()) {// goods
				goodsBeanList.add((NewGoodsBean) bean);
			}
		}
		// Each table is replaced even when its sub-list is empty; with types [2, 1, 1, 5] it
		// stores 1 activity and 2 coupons, deletes all member goods rows for this shop, and skips
		// the bean of type 5.
		updateOfflineShopActivityList(context, mobile, mercno, activityBeanList,
				false, IS_MEMBER_TRUE);
		// The three writes run as separate transactions, so if a later one fails the tables
		// written before it still hold the new data.
		updateOfflineShopCouponList(context, mobile, mercno, couponBeanList,
				false, IS_MEMBER_TRUE);
		updateOfflineShopGoodsList(context, mobile, mercno, goodsBeanList, false,
				IS_MEMBER_TRUE);
	}

	/**
	 * Rebuilds a shop's member list from the IS_MEMBER_TRUE rows of the three tables; each reader
	 * does its own blank-mobile check and returns an empty list on failure.
	 */
	public static List<MemberBean> getOfflineShopMemberList(Context context,
			String mobile, String mercno) {
		List<ShopActivityBean> activityBeanList = getOfflineShopActivityList(
				context, mobile, mercno, IS_MEMBER_TRUE);
		List<ShopCouponBean> couponBeanList = getOfflineShopCouponList(context,
				mobile, mercno, IS_MEMBER_TRUE);
		List<NewGoodsBean> goodsBeanList = getOfflineShopGoodsList(context,
				mobile, mercno, IS_MEMBER_TRUE);
		// The capacity is the sum of the three counts, e.g. 2 activities, 3 coupons and 1 goods
		// row give 6.
		List<MemberBean> beanList = new ArrayList<MemberBean>(activityBeanList
				.size()
				+ couponBeanList.size() + goodsBeanList.size());
		// The result lists coupons first, then activities, then goods, which differs from the
		// order in which the tables were queried.
		for (ShopCouponBean bean : couponBeanList) {
			beanList.add(bean);
		}
		for (ShopActivityBean bean : activityBeanList) {
			beanList.add(bean);
		}
		for (NewGoodsBean bean : goodsBeanList) {
			beanList.add(bean);
		}
		return beanList;
	}

}
