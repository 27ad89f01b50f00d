/*
 * Sends XML requests to the server over HTTP and parses the XML replies into a BaseDefaultHandler,
 * and also checks network state and runs one-off background tasks. The map-based requestToParse
 * overloads build the XML text with createData. requestToParse(String, ...) builds the URL from
 * the transaction code. The private execute sends the request through the public execute, then
 * runs a SAX parse into the handler and records a response code on it at each exit. The static
 * isCmwapNet flag is set by isCmwapNetwork and read on each request to choose whether to connect
 * through a fixed HTTP proxy.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.solroto.feidan.Constants;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.helpers.DefaultHandler;

public class Tools {
	/**
	 * Shared by all requests: once isCmwapNetwork sets it, each later connection goes through the
	 * proxy, and this class never sets it back to false.
	 */
	public static boolean isCmwapNet = false;

	/**
	 * 执行请求，并且解析xml到handler里
	 * 
	 * @param requestURL
	 * @param data
	 * @param handler
	 * @return
	 */
	private static DefaultHandler execute(String requestURL, String data, BaseDefaultHandler handler) {
		// Never throws for network or parse problems: each failure sets a response code on the
		// handler and returns it, so callers must check that code before using parsed data.
		// Request text is logged only when Constants.DEVELOP is on, but the response body log
		// below always runs.
		if (Constants.DEVELOP) {
			Log.d(Tools.class.getName(), "requestURL:" + requestURL);
			Log.d(Tools.class.getName(), "requestData:" + data);
		}
		// Collects the whole response as one string; readLine strips line breaks, so any newlines
		// inside element text are lost before parsing.
		StringBuilder sb = new StringBuilder();
		try {
			// An empty content type means no Content-Type header is sent, and the request goes as
			// POST.
			InputStream[] inputStreams = Tools.execute(requestURL, data, "");
			// A null success stream counts as a server error, and the error stream, when present,
			// is logged as a warning.
			if (inputStreams[0] == null) {
				handler.setResponseCode(BaseDefaultHandler.responseCode_server_error);

				if (inputStreams[1] != null) {
					LogUtils.w(Tools.class, printXML(inputStreams[1]));
				}

				return handler;
			}
			// Set to ok before reading, so a later parse failure can overwrite it with the XML
			// error code.
			handler.setResponseCode(BaseDefaultHandler.responseCode_ok);
			// Decodes with the platform default charset; the text is turned back into UTF-8 bytes
			// below for the parser.
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStreams[0]));
			String tem = br.readLine();
			while (tem != null) {
				sb.append(tem);
				tem = br.readLine();
			}
			br.close();
			Log.d(Tools.class.getName(), "responseData:" + sb.toString());
		} catch (SocketTimeoutException ex) {
			LogUtils.ex(Tools.class, ex);
			handler.setResponseCode(BaseDefaultHandler.responseCode_TimeOut_error);
			return handler;
		} catch (ConnectTimeoutException ex) {
			LogUtils.ex(Tools.class, ex);
			handler.setResponseCode(BaseDefaultHandler.responseCode_TimeOut_error);
			return handler;
		} catch (FileNotFoundException ex) {
			LogUtils.ex(Tools.class, ex);
			handler.setErrorInfo("操作失败，请稍后重试！");
			handler.setResponseCode(BaseDefaultHandler.responseCode_other_error);
			return handler;
		} catch (Exception ex) {
			LogUtils.ex(Tools.class, ex);
			handler.setResponseCode(BaseDefaultHandler.responseCode_other_error);
			return handler;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness on, SAX fills in localName for each element, so handlers
			// may rely on it.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, handler);
		} catch (Exception e) {
			handler.setResponseCode(BaseDefaultHandler.responseCode_xml_error);// 解析数据错误
			LogUtils.ex(Tools.class, e);
		}
		return handler;
	}

	/**
	 * 执行请求
	 * 
	 * @param requestURL
	 * @param data
	 * @param contentType
	 * @return 返回2个流，如果第一个流为空，则第二个流已经有值
	 * @throws IOException
	 */
	public static InputStream[] execute(String requestURL, String data, String contentType) throws IOException {
		// Convenience overload that always uses POST.
		return execute(requestURL, data, contentType, "POST");
	}

	/**
	 * 执行请求
	 * 
	 * @param requestURL
	 * @param data
	 * @param contentType
	 * @param method 请求方式：POST OR GET ...etc
	 * @return 返回2个流，如果第一个流为空，则第二个流已经有值
	 * @throws IOException
	 */
	public static InputStream[] execute(String requestURL, String data, String contentType, String method)
			throws IOException {
		// Returns {input stream, error stream}, and either may be null. For many error statuses
		// getInputStream throws instead of returning null, so callers also need to handle
		// IOException.
		URL url = new URL(requestURL);
		HttpURLConnection conn;
		// When the shared cmwap flag is set, the connection goes through a fixed HTTP proxy on
		// port 80.
		if (isCmwapNet) {
			LogUtils.d(Tools.class, "cmwap proxy");
			// 创建代理对象
			Proxy proxyObj = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
			conn = (HttpURLConnection) url.openConnection(proxyObj);
		} else {
			LogUtils.d(Tools.class, "no proxy");
			conn = (HttpURLConnection) url.openConnection();
		}
		// The same limit applies to connecting and to reading. Exceeding either surfaces as
		// SocketTimeoutException, which the private execute maps to the timeout code.
		conn.setConnectTimeout(ServerConfig.TIMEOUT_TIME);
		conn.setReadTimeout(ServerConfig.TIMEOUT_TIME);

		conn.setDoOutput(true);
		// Upper-casing lets callers pass "get" or "post"; setRequestMethod rejects unknown methods
		// with ProtocolException.
		conn.setRequestMethod(method.toUpperCase());
		if (!StringUtils.isBlank(contentType)) {
			conn.addRequestProperty("Content-Type", contentType);
		}
		// Blank data writes nothing, so the request carries no body; non-blank data is written as
		// UTF-8.
		if (!StringUtils.isBlank(data)) {
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		// getResponseCode sends the request if it has not been sent yet; its value is only logged
		// here.
		Log.d(Tools.class.getName(), "responseCode:" + conn.getResponseCode());
		return new InputStream[] { conn.getInputStream(), conn.getErrorStream() };
	}

	/**
	 * 请求网络并且解析数据
	 * 
	 * @param txncd
	 * @param data
	 * @param xmlHandler
	 * @return
	 */
	public static DefaultHandler requestToParse(String txncd, String data, BaseDefaultHandler xmlHandler) {
		// URL is the base (the test base when ServerConfig.IS_TEST) plus the code's first
		// character, "/", the code and ".dor". For example, code "A100" gives base + "A/A100.dor".
		// An empty code throws StringIndexOutOfBoundsException from charAt(0).
		String requestURL = (ServerConfig.IS_TEST ? ServerConfig.TEST_BASE_URL : ServerConfig.BASE_URL) + txncd.charAt(0) + "/" + txncd + ".dor";
		return execute(requestURL, data, xmlHandler);
	}

	/**
	 * 请求网络并且解析数据
	 * 
	 * @param head 请求的头数据列表 一定要包含txncd(交易码)，其他按需添加
	 * @param body 请求的body数据列表 按需求
	 * @param xmlHandler 待解析的数据对象
	 */
	public static void requestToParse(Map<String, String> head, Map<String, String> body,
			BaseDefaultHandler xmlHandler) {
		// The code must be under the upper-case key "TXNCD"; a blank or missing one throws before
		// any network work. This overload passes no user, so MBLNO and SESSIONID are never added.
		String txncd = head.get("TXNCD");
		if (StringUtils.isBlank(txncd)) {
			throw new RuntimeException("txncd is required, please put it in head.");
		}
		requestToParse(txncd, Tools.createData(head, body, null), xmlHandler);
	}

	/**
	 * 请求网络并且解析数据
	 * 
	 * @param head 请求的头数据列表 一定要包含txncd(交易码)，其他按需添加
	 * @param body 请求的body数据列表 按需求
	 * @param otherBodyData 请求的内容列表
	 * @param xmlHandler 待解析的数据对象
	 */
	public static void requestToParse(Map<String, String> head, Map<String, String> body,
			List<Map<String, String>> otherBodyData, BaseDefaultHandler xmlHandler) {
		// Same TXNCD rule; each map in otherBodyData becomes a REC element inside BODY.
		String txncd = head.get("TXNCD");
		if (StringUtils.isBlank(txncd)) {
			throw new RuntimeException("txncd is required, please put it in head.");
		}
		requestToParse(txncd, Tools.createData(otherBodyData, head, body), xmlHandler);
	}

	/**
	 * 
	 * @param in
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String printXML(InputStream in) throws UnsupportedEncodingException {
		// 包装字节流
		BufferedReader bin = new BufferedReader(new InputStreamReader(in));
		// 缓冲
		StringBuilder sb = new StringBuilder();
		// Reads the whole stream into one line without line breaks; a read error is only printed,
		// and the text read so far is returned.
		try {
			String strTemp = "";
			while (null != (strTemp = bin.readLine())) {
				sb.append(strTemp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Encodes with the platform default charset and decodes as UTF-8, which leaves the text
		// unchanged when the default is UTF-8, as on Android.
		return new String(sb.toString().getBytes(), "UTF-8");
	}

	/**
	 * 是否可用的网络
	 * 
	 * @param context
	 */
	public static boolean isAccessNetwork2(Context context) {
		// True if any network from getAllNetworkInfo is CONNECTED, not only the active one.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return result;
		} else {
			NetworkInfo[] networkInfo = conMan.getAllNetworkInfo();

			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						return result;
					}
				}
			}
			return result;
		}
	}

	/**
	 * 是否可用的网络
	 * 
	 * @param context
	 */
	public static boolean isAccessNetwork(Context context) {
		// Looks only at the active network; having no active network gives false.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return result;
		}
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null) {
			return result;
		}

		return info.isConnected();
	}

	/**
	 * 判断当前用户是否连接在cmwap上
	 * 
	 * @param context
	 */
	public static boolean isCmwapNetwork(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前活动的网络连接
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return result;
		}
		// Matches only when the active network's type name is MOBILE and its extra info is cmwap,
		// ignoring case. A match also sets the shared isCmwapNet flag read by execute.
		if ("MOBILE".equalsIgnoreCase(activeNetworkInfo.getTypeName())
				&& "cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo())) {
			// 判断网络连接方式是否为手机网络，且extraInfo的值为cmwap
			result = isCmwapNet = true;
		}
		return result;
	}

	/**
	 * 检查是否用网络，并且有网络提示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetWorkAndAlert(Context context) {
		boolean result = false;
		// Shows a toast and returns false when isAccessNetwork finds no connected active network.
		if (!Tools.isAccessNetwork(context)) {
			DialogUtils.showToastMsg(context, "当前没有可用的网络连接");
			return result;
		}
		return true;
	}

	/**
	 * 线程池，单线程 不要频繁的调用
	 */
	public static void singleThreadRun(Runnable runnable) {
		// Creates a new single-thread executor on each call. Calling shutdown right after
		// submitting lets the task finish and then lets the thread end, so every call costs one
		// thread creation.
		ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
		threadExecutor.execute(runnable);
		threadExecutor.shutdown();
	}

	/**
	 * 创建数据
	 * 
	 * @param head 头类
	 * @param body Body类
	 * @return
	 */
	public static String createData(Map<String, String> head, Map<String, String> body, User user) {
		// Builds ROOT > HEAD, BODY with one element per map entry. Each tag name is upper-cased
		// and each value passes through convertNullToEmpty and TextUtils.htmlEncode, in each map's
		// iteration order. For example, body {name=a&b} yields <NAME>a&amp;b</NAME>.
		StringBuilder sb = new StringBuilder();
		sb.append("<ROOT>");
		sb.append("<HEAD>");
		// Writes VERSION into the caller's head map, so the map is changed after the call and any
		// VERSION already there is overwritten.
		head.put("VERSION", AppGlobalData.currentClientVersionName);// 加入当前版本的版本号
		Set<Map.Entry<String, String>> entites = head.entrySet();
		for (Map.Entry<String, String> entity : entites) {
			// Keys are upper-cased but not escaped, so they must already be valid XML element
			// names.
			sb.append("<").append(entity.getKey().toUpperCase()).append(">");
			sb.append(TextUtils.htmlEncode(StringUtils.convertNullToEmpty(entity.getValue())));
			sb.append("</").append(entity.getKey().toUpperCase()).append(">");
		}
		// MBLNO and SESSIONID are added after the head entries, and only for a non-null user with
		// non-blank values.
		if (user != null && !StringUtils.isBlank(user.getMobnum())) {
			sb.append("<MBLNO>").append(TextUtils.htmlEncode(user.getMobnum())).append("</MBLNO>");
		}
		if (user != null && !StringUtils.isBlank(user.getSessionid())) {
			sb.append("<SESSIONID>").append(TextUtils.htmlEncode(user.getSessionid())).append("</SESSIONID>");
		}
		sb.append("</HEAD>");

		entites = body.entrySet();
		sb.append("<BODY>");
		for (Map.Entry<String, String> entity : entites) {
			sb.append("<").append(entity.getKey().toUpperCase()).append(">");
			sb.append(TextUtils.htmlEncode(StringUtils.convertNullToEmpty(entity.getValue())));
			sb.append("</").append(entity.getKey().toUpperCase()).append(">");
		}
		sb.append("</BODY>");
		sb.append("</ROOT>");
		return sb.toString();
	}

	/**
	 * 发送带REC节点的数据
	 * 
	 * @param bodyList 节点 多条
	 * @param head 头类
	 * @param body 主体 单值
	 * @return
	 */
	public static String createData(List<Map<String, String>> bodyList, Map<String, String> head,
			Map<String, String> body) {
		// Same layout as the other createData, but no user fields are added. After the body
		// fields, each map in bodyList becomes one REC element inside BODY, and an empty list adds
		// none.
		StringBuilder sb = new StringBuilder();
		sb.append("<ROOT>");
		sb.append("<HEAD>");
		head.put("VERSION", AppGlobalData.currentClientVersionName);// 加入当前版本的版本号
		Set<Map.Entry<String, String>> entites = head.entrySet();
		for (Map.Entry<String, String> entity : entites) {
			sb.append("<").append(entity.getKey().toUpperCase()).append(">");
			sb.append(TextUtils.htmlEncode(StringUtils.convertNullToEmpty(entity.getValue())));
			sb.append("</").append(entity.getKey().toUpperCase()).append(">");
		}
		sb.append("</HEAD>");
		entites = body.entrySet();
		sb.append("<BODY>");
		for (Map.Entry<String, String> entity : entites) {
			sb.append("<").append(entity.getKey().toUpperCase()).append(">");
			sb.append(TextUtils.htmlEncode(StringUtils.convertNullToEmpty(entity.getValue())));
			sb.append("</").append(entity.getKey().toUpperCase()).append(">");
		}
		Map<String, String> tmpmap = null;
		for (int i = 0; i < bodyList.size(); i++) {
			tmpmap = bodyList.get(i);
			entites = tmpmap.entrySet();
			sb.append("<REC>");
			for (Map.Entry<String, String> entity : entites) {
				sb.append("<").append(entity.getKey().toUpperCase()).append(">");
				sb.append(TextUtils.htmlEncode(StringUtils.convertNullToEmpty(entity.getValue())));
				sb.append("</").append(entity.getKey().toUpperCase()).append(">");
			}
			sb.append("</REC>");
		}
		sb.append("</BODY>");
		sb.append("</ROOT>");
		return sb.toString();
	}
}
