/*
 * Caches HTML pages on external storage under a name made from the CRC32 of their URL, and copies
 * bundled asset images into an images subfolder for offline use. Callers queue URLs with
 * putFileCache. A background thread started by getInstance takes one URL at a time, downloads the
 * page only when the reply is 200 and text/html, writes it to a .temp file and then renames it
 * into place. getFileCachePath and getFileCacheData build the same name to return the cached
 * file's path or text, or null when storage is not mounted or nothing is cached. The queue is the
 * state shared between callers and the worker thread.
 */
package com.solroto.feidan.imagecache;

import android.content.Context;
import android.os.Environment;

import com.solroto.feidan.Constants;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;

/**
 * 本地文件缓存类
 * 
 */
public class HtmlFileCache {

	/**
	 * 缓存后缀名
	 */
	public static final String CACHE_SUFFIX = ".html";
	/**
	 * SD下缓存文件的路径
	 */
	public static final String CACHE_DIRECTORY = Environment
			.getExternalStorageDirectory() + "/feidan/html";

	/**
	 * SD下离线资源文件的路径
	 */
	public static final String CACHE_RESOURCE_DIRECTORY = Environment
			.getExternalStorageDirectory() + "/feidan/html/images";
	
	/**
	 * 离线资源文件名
	 */
	public static final String TEL = "tel.png";
	public static final String BTN_1 = "btn_1.png";
	public static final String BTN_2 = "btn_2.png";
	public static final String BTN_3 = "btn_3.png";
	
	/**
	 * 缓存信息
	 */
	private ConcurrentLinkedQueue<String> cacheInfoList = new ConcurrentLinkedQueue<String>();

	/**
	 * Set once by getInstance. Go through getInstance rather than this field so that the cache
	 * directory exists and the worker thread is running.
	 */
	public static HtmlFileCache cache;

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private HtmlFileCache() {
	}

	/**
	 * 初始化离线资源路径
	 */
	public static void initOfflineHtmlResource(Context context){
		if (!sdIsValid()) {
			return;
		}
		// On the first call, getInstance also creates the html directory and starts the worker
		// thread. mkdirs creates the images folder together with any missing parents.
		getInstance().mkCachedirs(CACHE_RESOURCE_DIRECTORY);
		copyFileToSdCard(context,TEL);
	}
	
	/**
	 * 将资源文件复制到SD卡内
	 * @param context
	 * @param name
	 */
	public static void copyFileToSdCard(Context context,String name){
		try {
			File cacheFile = new File(CACHE_RESOURCE_DIRECTORY+"/"+name);
			// An existing copy is kept as is, so an asset is copied only once per device.
			if (cacheFile.exists()) {// 先判断是否存在文件
				return;
			}
			// Assets are read from the images folder inside the APK. If the name is not there, the
			// exception is caught and logged below.
			InputStream is = context.getAssets().open("images/"+name);
				if (is != null) {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
					byte[] buffer = new byte[1024];
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					int i =is.read(buffer);
					while( i!=-1 ){ 
						bos.write(buffer,0,i);
						i=is.read(buffer); 
					}
					is.close();
					bos.flush();
					bos.close();
				}
		} catch (Exception e) {
			LogUtils.ex(HtmlFileCache.class, e);
		}
	}
	
	/**
	 * 读写文件的线程
	 */
	private void startWork() {
		new Thread() {

			@Override
			public void run() {
				// Runs for the life of the process. When the queue is empty or storage is
				// unavailable it sleeps 60 s, so a URL queued during that sleep can wait up to a
				// minute. Otherwise it handles one URL per pass.
				while (true) {
					if (cacheInfoList.size() == 0 || !sdIsValid()) {
						LogUtils.d(getClass(), "no memory file");
						ThreadUtils.sleep(60 * 1000L);
					} else {
						writeFileCacheToSdcard();
					}

				}
			}
		}.start();
	}

	/**
	 * 获得单例
	 * 
	 * @return
	 */
	public static HtmlFileCache getInstance() {
		// Double-checked creation, so the directory setup and the worker thread happen once even
		// if several threads call this together.
		if (cache == null) {
			synchronized (HtmlFileCache.class) {
				if(cache == null){
					cache = new HtmlFileCache();
					cache.mkCachedirs(CACHE_DIRECTORY);
					cache.startWork();
				}
			}
		}
		return cache;
	}

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean sdIsValid() {
		// Only MEDIA_MOUNTED counts. A read-only or removed card returns false, and every cache
		// method then does nothing.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		LogUtils.i(HtmlFileCache.class, "sdcard is not valid");
		return false;
	}

	/**
	 * 获得本地文件路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileCachePath(String url) {

		if (!sdIsValid()) {
			return null;
		}
		
		// The name is the decimal CRC32 of the URL's UTF-8 bytes. For example, a URL whose CRC32
		// is 255 is stored as 255.html. Two URLs with the same CRC32 share one file.
		String filename = crc32String(url);

		if (filename == null) {
			return null;
		}
		File cacheFile = new File(CACHE_DIRECTORY+"/"+filename+CACHE_SUFFIX);
		if (!cacheFile.exists()) {// 再判断是否存在
			return null;
		}
		
		return cacheFile.getAbsolutePath();
	}
	
	/**
	 * 获得本地缓存HTML文件的内容
	 * @param url
	 * @return
	 */
	public static String getFileCacheData(String url){
		if (!sdIsValid()) {
			return null;
		}
		String filename = crc32String(url);

		if (filename == null) {
			return null;
		}
		File cacheFile = new File(CACHE_DIRECTORY+"/"+filename+CACHE_SUFFIX);
		if (!cacheFile.exists()) {// 再判断是否存在
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Reads line by line and adds '\n' after each line, so \r\n endings come back as \n
			// and a missing final newline is added. FileReader uses the platform default charset.
			BufferedReader br = new BufferedReader(new FileReader(cacheFile));
			String temp = br.readLine();
			while(null != temp){
				sb.append(temp).append('\n');
				temp = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			// A read error is treated like a miss: the empty builder makes the method return null.
			sb = new StringBuilder();
		}
		// An empty cached file also returns null, never an empty string.
		return sb.length()==0?null:sb.toString();
	}

	/**
	 * 添加到待缓存列表
	 * 
	 * @param url
	 */
	public void putFileCache(String url) {
		if (!sdIsValid()) {
			return;
		}
		// Duplicates are allowed. The worker skips a URL whose .html file already exists.
		cacheInfoList.add(url);
		LogUtils.d(getClass(), "put image to FileCache queue OK:" + url);
	}

	/**
	 * 写磁盘
	 */
	public void writeFileCacheToSdcard() {
		
		if (!sdIsValid()) {
			return;
		}
		
		// poll removes the URL before the download, so a failed attempt is not retried unless the
		// URL is queued again.
		String url = cacheInfoList.poll();
		if (url == null) {
			return;
		}
		String filename = crc32String(url);
		if (filename == null) {
			return;
		}
		File cacheFile = new File(CACHE_DIRECTORY+"/"+filename+CACHE_SUFFIX);
		// The page is written to .temp first and renamed only when complete, so the lookup methods
		// never see a half-written .html file.
		File tempFile = new File(CACHE_DIRECTORY+"/"+filename+".temp");

		try {
			if (cacheFile.exists()) {// 先判断是否存在文件
				LogUtils.i(getClass(), "cache exists:" + url);
				return;
			}

			// Removes a .temp file left behind by an earlier attempt that did not finish.
			if (tempFile.exists()) {// 判断是否有正在被写入的缓存文件
				tempFile.delete();
			}

			// 验证是否是一个可以访问的网络资源
			URL pageUrl = new URI(url).toURL();
			// new URI throws on a malformed URL. That exception, and any network error, goes to
			// the catch below.
			HttpURLConnection conn = (HttpURLConnection) pageUrl.openConnection();
			// 3 s limits on both connecting and each read keep one slow server from holding the
			// single worker thread for long.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
			conn.connect();
			
			String contentType = conn.getContentType();
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				LogUtils.w(getClass(),
						"write cache fail,ResponseCode:" + responseCode + ",url:" + url);
				return;
			}
			// Only the media type before ';' is compared, ignoring case. "text/html;
			// charset=UTF-8" passes, while "application/xhtml+xml" or a missing header is
			// rejected.
			if( contentType == null || !"text/html".equalsIgnoreCase(contentType.split(";")[0].trim()) ){
				conn.disconnect();
				LogUtils.w(getClass(),
						"write cache fail,getContentType:" + contentType + ",url:" + url);
				return;
			}
			
			// createNewFile returns false if the file appeared since the delete above. In that
			// case this URL is dropped.
			if (tempFile.createNewFile()) {// 文件不存在，先创建文件
				
				InputStream is = conn.getInputStream();
				// Output is buffered in 6 KB blocks and input is read in 1 KB chunks.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile),1024*6);
				byte[] buffer = new byte[1024];
				int i =is.read(buffer);
				while( i!=-1 ){ 
					bos.write(buffer,0,i);
					i=is.read(buffer); 
				}
				is.close();
				bos.flush();
				bos.close();
			} else {// 如果不能创建文件
				LogUtils.w(getClass(),
						"write cache fail:can't create new file,url:" + url);
				return;
			}

			// 重命名临时文件
			tempFile.renameTo(cacheFile);
			LogUtils.d(getClass(), "writeFileCacheToSdcard success:" + url + ",filename:" + cacheFile.getName());
		} catch (Exception e) {
			// Any failure removes the partial .temp file so the next attempt starts clean.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			LogUtils.w(getClass(), "writeFileCacheToSdcard error:" + e.getLocalizedMessage() + ",url:" + url);
		}
	}
	
	/**
	 * 计算CRC32 校验码
	 * @param cachePath
	 * @return
	 */
	private static String crc32String(String cachePath) {
		CRC32 crc32 = new CRC32();
		String filename = null;
		try {
			// A null URL throws here and is caught, so the method returns null, and every caller
			// treats null as a miss.
			crc32.update(cachePath.getBytes("UTF-8"));
			// getValue holds the unsigned 32-bit checksum in a long, so the name is 0 to
			// 4294967295 with no minus sign.
			filename = crc32.getValue() + "";
		} catch (Exception e) {
			if(Constants.DEVELOP){
				e.printStackTrace();
			}
			LogUtils.d(HtmlFileCache.class,"crc32 error:" + e.getLocalizedMessage());
		}
		return filename;
	}
	
	/**
	 * 缓存目录初始化
	 * 
	 * @param path
	 */
	private void mkCachedirs(String path) {
		File cacheDir = new File(path);
		// mkdirs also creates any missing parent directories, such as the feidan folder.
		if (!cacheDir.exists()) {// 如果不存在文件夹，先创建文件夹
			cacheDir.mkdirs();
		}
	}

}
