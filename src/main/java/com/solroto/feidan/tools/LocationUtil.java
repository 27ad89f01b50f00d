/*
 * Turns the serving GSM cell into a province and city name. getCidLac reads the cell id and
 * location area code from TelephonyManager. getProvinceAndCity wraps them in a JSON request, using
 * the tower array from getCellTowers, and posts it through getResponse to a Google location web
 * service. It then reads region and city from the location.address object of the reply. A failed
 * request, a missing object or a JSON error ends in null.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.solroto.feidan.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

	private static LocationUtil locationUtil;
	
	/**
	 * Lazily created and not synchronised; the class keeps no state besides this instance.
	 */
	public static LocationUtil getInstance(){
		if(locationUtil==null){
			locationUtil = new LocationUtil();
		}
		return locationUtil;
	}
	
	private LocationUtil(){}
	
	/**
	 * 获取当前位置基站的CID和LAC值
	 * 
	 * @param context
	 * @return
	 */
	public Integer[] getCidLac(Context context) {
		Integer[] cidLac = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a GsmCellLocation passes the check below, so other network types give null; the
		// location is fetched again for the cast.
		CellLocation cc = tm.getCellLocation();
		if (cc instanceof android.telephony.gsm.GsmCellLocation) {
			GsmCellLocation gc = (GsmCellLocation) tm.getCellLocation();
			cidLac = new Integer[] { gc.getCid(), gc.getLac() };
		}
		return cidLac;
	}

	/**获取当前省份和城市名字
	 * @param cid
	 * @param lac
	 * @return
	 */
	public String[] getProvinceAndCity(int cid,int lac){
		String[] retnames = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.1.0");
			jo.put("host", "maps.google.com");
			jo.put("home_mobile_country_code", 460);
			jo.put("home_mobile_network_code", 0);
			jo.put("radio_type", "gsm");
			jo.put("request_address", true);
			jo.put("address_language", "zh_CN");
			// A single tower is sent, with fixed age, signal strength and timing advance values
			// from getCellTowers, alongside the fixed home network codes above.
			jo.put("cell_towers", getCellTowers(cid, lac));
			jo = getResponse(jo);
			if (jo == null) {
				return retnames;
			}
			JSONObject loc = jo.optJSONObject("location");
			if (loc == null) {
				return retnames;
			}
			JSONObject add = loc.optJSONObject("address");
			if (add == null) {
				return retnames;
			}
			// optString returns an empty string, not null, when region or city is missing.
			return new String[] { add.optString("region"), add.optString("city") };
		} catch (JSONException e) {
			LogUtils.ex(LocationUtil.class, e);
		}
		return retnames;
	}
	
	private JSONObject getResponse(JSONObject jo) {
		try {
			String url = "http://www.google.com/loc/json";
			InputStream[] is = Tools.execute(url, jo.toString(), "application/json", "POST");
			if (is[0] == null) {
				return null;
			}
			// Reads the whole body in the default charset and joins its lines without separators
			// before parsing.
			BufferedReader br = new BufferedReader(new InputStreamReader(is[0]));
			String temp = br.readLine();
			StringBuilder sb = new StringBuilder();
			while (temp != null) {
				sb.append(temp);
				temp = br.readLine();
			}
			LogUtils.d(getClass(), "json out:" + sb.toString());
			// A body that is not a JSON object throws here, and the catch below turns that into
			// null.
			return new JSONObject(sb.toString());
		} catch (Exception e2) {
			LogUtils.ex(LocationUtil.class, e2);
			try {
				return null;
			} catch (Exception e3) {
				return null;
			}
		}
	}

	private JSONArray getCellTowers(int cid, int lac) {
		JSONArray cellTower = new JSONArray();
		JSONObject jsoncelltower = new JSONObject();
		try {
			jsoncelltower.put("cell_id", cid);
			jsoncelltower.put("location_area_code", lac);
			jsoncelltower.put("age", 0);
			jsoncelltower.put("signal_strength", -60);
			jsoncelltower.put("timing_advance", 5555);
			cellTower.put(jsoncelltower);
		} catch (JSONException e) {
			LogUtils.ex(LocationUtil.class, e);
		}
		return cellTower;
	}
}
