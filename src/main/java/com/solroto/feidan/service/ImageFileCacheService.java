/*
 * Downloads images into a cache directory on external storage and serves them back as Drawables.
 * Callers queue URLs with setImageToCacheQueue; a two-thread scheduler started in onStart drains
 * the queue every minute through addNewCacheImage and, every half hour, deletes files not modified
 * for three days. Each file is named by the CRC32 of its URL, downloaded first to a .temp file and
 * renamed when complete, while readers look only for the final name. getImageFromCache refreshes a
 * file's modification time on each hit, which keeps images in use from expiring. The static queue
 * is non-null only while the service runs on a mounted card, and the static methods use it to tell
 * whether the service is active.
 */
package com.solroto.feidan.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class ImageFileCacheService extends Service
{
    public static final String TAG = "ImageFileCacheService";

    /**
     * Static so the static methods can reach it; null until onCreate finds a mounted card and
     * again after onDestroy. The concurrent queue lets callers add from any thread while the
     * executor polls it.
     */
    private static ConcurrentLinkedQueue<String> cacheUrlList;

    /**
     * Two threads so the download task and the cleanup task can run at the same time.
     */
    private ScheduledExecutorService executorService;

    private static final String ImageCacheDirectory = "/feidan/cache";

    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, compared against a file's last-modified time in
     * cleanInvalidCache.
     */
    private static final long maxCacheTime = 3 * 24 * 60 * 60 * 1000; // three  days

    /**
     * Matched against the end of the lower-cased content type, so image/jpeg and image/png pass
     * and image/gif does not.
     */
    public static final String[] ACCEPT_PIC = { "jpg", "jpeg", "png" };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "ImageFileCacheService onCreate");
        // Without a mounted card neither the queue nor the scheduler is created, so onStart and
        // the static methods all back out.
        if (!isSdCardAvailable())
        {
            Log.d(TAG, "sdcard is not valid");
            return;
        }
        cacheUrlList = new ConcurrentLinkedQueue<String>();
        executorService = Executors.newScheduledThreadPool(2);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Log.d(TAG, "ImageFileCacheService onStart");
        // Catches the case where onCreate returned early because the card was not mounted.
        if (cacheUrlList == null || executorService == null)
        {
            Log.w(TAG, "ImageFileCacheService is not start");
            return;
        }
        // Both tasks start immediately; with a fixed delay the next run is counted from the end of
        // the previous one, so a long download pass postpones the next.
        executorService.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                cacheImage();
            }
        }, 0, 60, TimeUnit.SECONDS); // will work every minute
        executorService.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                cleanInvalidCache();
            }
        }, 0, 30 * 60, TimeUnit.SECONDS); // will work every half hour
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "ImageFileCacheService onDestroy");
        // The queue marks that onCreate ran fully; nulling both fields makes later static calls
        // report the service as not started.
        if (cacheUrlList != null)
        {
            executorService.shutdown();
            cacheUrlList = null;
            executorService = null;
        }
    }

    /**
     * Returns the cached image for a URL, or null when the card is absent, the URL is empty, the
     * service is stopped, the file is missing or reading fails; it never downloads.
     */
    public static Drawable getImageFromCache(String imageurl)
    {
        Drawable d = null;
        if (!isSdCardAvailable())
        {
            Log.d(TAG, "sdcard is not valid");
        }
        else if (imageurl != null && !imageurl.equals(""))
        {
            if (cacheUrlList == null)
            {
                Log.w(TAG, "ImageFileCacheService is not start");
                return d;
            }
            String cacheName = crc32String(imageurl);
            if (cacheName == null)
            {// error!
                return d;
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    + ImageCacheDirectory + "/" + cacheName);
            if (file.exists()){
                try{
                    d = Drawable.createFromPath(file.getAbsolutePath());
                    // Touching the file resets its age, so cleanInvalidCache removes only images
                    // not read for three days.
                    file.setLastModified(System.currentTimeMillis()); // change last modified!
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return d;
    }

    /**
     * Only enqueues the URL; the download happens on the next pass of cacheImage. A URL queued
     * twice is harmless, because the second attempt finds the file or its temp and returns.
     */
    public static void setImageToCacheQueue(String imageurl)
    {
        if (!isSdCardAvailable())
        {
            Log.d(TAG, "sdcard is not valid");
        }
        else if (imageurl == null || imageurl.equals(""))
        {// do nothing
        }
        else if (cacheUrlList == null)
        {
            Log.w(TAG, "ImageFileCacheService is not start");
        }
        else
        {
            cacheUrlList.add(imageurl);
            Log.d(TAG, "setImageToCacheQueue OK:" + imageurl);
        }
    }

    /**
     * Drains the whole queue in one run, downloading one URL at a time with a 10 ms pause between
     * them.
     */
    private void cacheImage()
    {
        if (!isSdCardAvailable())
        {
            Log.d(TAG, "sdcard is not valid");
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory()
                + ImageCacheDirectory);
        if (!file.exists())
        {
            boolean b = file.mkdirs();
            if (!b)
            {
                Log.w(TAG, "create ImageCacheDirectory fail");
                // Stopping the service runs onDestroy, which nulls the queue so later requests are
                // turned away.
                stopSelf(); // if create directory failed ,close service.
                return;
            }
        }
        // URLs added while the loop runs are picked up in the same pass, because the loop polls
        // until the queue is empty.
        String url = cacheUrlList.poll();
        while (url != null)
        {
            addNewCacheImage(url);
            url = cacheUrlList.poll();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every file in the cache directory whose age reaches maxCacheTime, leftover .temp
     * files included. For example, a file last touched 80 hours ago is 288,000,000 ms old and is
     * deleted; one touched 71 hours ago is kept.
     */
    private void cleanInvalidCache()
    {
        if (!isSdCardAvailable())
        {
            Log.d(TAG, "sdcard is not valid");
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory()
                + ImageCacheDirectory);
        if (!dir.exists())
        {
            return;
        }
        // listFiles returns null when the directory cannot be read, which is treated like an empty
        // directory.
        File[] caches = dir.listFiles();
        if (caches == null || caches.length == 0)
        {
            return;
        }
        long now = System.currentTimeMillis();
        try
        {
            for (int i = 0; i < caches.length; i++)
            {
                if (now - caches[i].lastModified() >= maxCacheTime)
                {
                    caches[i].delete();
                    Log.d(TAG,
                            "delete cachefile:" + caches[i].getAbsolutePath());
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one URL into the cache unless its file or a temp file for it already exists. It
     * does not check the card or create the directory; cacheImage does both before calling it.
     */
    public static void addNewCacheImage(String imageurl)
    {
        if (imageurl == null || imageurl.equals(""))
        {
            return;
        }
        // The name is the CRC32 of the URL's UTF-8 bytes as a decimal string, so the same URL
        // always maps to the same file.
        String cacheName = crc32String(imageurl);
        if (cacheName == null)
        {// error!
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory()
                + ImageCacheDirectory + "/" + cacheName);
        if (file.exists())
        {
            Log.i(TAG, "cache exists:" + imageurl);
            return;
        }
        File temp = new File(Environment.getExternalStorageDirectory()
                + ImageCacheDirectory + "/" + (cacheName + ".temp"));
        // An existing temp file means a download of this URL is under way or was left behind; the
        // URL is skipped until cleanup removes such a leftover after three days.
        if (temp.exists())
        {
            Log.i(TAG, "cache temp file exists:" + imageurl);
            return;
        }

        boolean b = false;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            // createNewFile is atomic, so if two threads race for the same URL only one gets true
            // and downloads.
            b = temp.createNewFile();
            if (!b)
            {
                Log.i(TAG, "create file fail:" + imageurl);
                return;
            }
            URL url = new URI(imageurl).toURL();
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10 seconds; exceeding one throws, and the finally block removes
            // the temp file.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            String contentType = conn.getContentType();
            int responseCode = conn.getResponseCode();
            // When the server sends no content type, one is built from the URL's extension, dot
            // included: a URL ending in a.png gives image/.png, which still ends with png and
            // passes the check below. A URL whose last character is the dot gets an empty type,
            // which is rejected below.
            if (contentType == null)
            {
                int index = imageurl.lastIndexOf(".");
                if (index != -1 && index != imageurl.length() - 1)
                {
                    contentType = "image/" + imageurl.substring(index);
                }
                else
                {
                    contentType = "";
                }
            }
            // Any status other than 200 drops the temp file and ends the download.
            if (contentType == null || responseCode != HttpURLConnection.HTTP_OK)
            {
                Log.d(TAG, "error image,contentType:" + contentType
                        + ",responseCode:" + responseCode + ",url:" + imageurl);
                conn.disconnect();
                temp.delete();
                return;
            }
            contentType = contentType.toLowerCase();
            boolean isAccept = false;
            for (String p : ACCEPT_PIC)
            {
                if (contentType.endsWith(p))
                {
                    isAccept = true;
                    break;
                }
            }
            if (!isAccept)
            {
                Log.d(TAG, "unsupport contentType,contentType:" + contentType
                        + ",empty:" + imageurl);
                conn.disconnect();
                temp.delete();
                return;
            }
            // Reads and writes in 16 KB chunks; read returns -1 only at the end of the stream.
            int BUFFER_SIZE = 16384;
            in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(temp),
                    BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = in.read(buffer);
            while (length != -1)
            {
                out.write(buffer, 0, length);
                length = in.read(buffer);
            }
            // The buffered bytes reach the file before it takes the name readers look for.
            out.flush();
            temp.renameTo(file);
            // Cleared so the finally block leaves the renamed cache file alone; on any earlier
            // return or exception temp is still set and the partial file is deleted there.
            temp = null;
            Log.d(TAG, "writeFileCacheToSdcard success:" + imageurl
                    + ",filename:" + cacheName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each resource is closed in its own try, so a failure closing one still lets the
            // others close and the temp file be removed.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (temp != null)
            {
                try
                {
                    temp.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when external storage is mounted read-write; MEDIA_MOUNTED excludes read-only
     * mounts.
     */
    private static boolean isSdCardAvailable()
    {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null only if the URL cannot be encoded, and callers then give up on that URL.
     * getValue holds the 32-bit checksum in a long, so names run from 0 to 4294967295 and never
     * carry a sign.
     */
    private static String crc32String(String value)
    {
        String ret;
        try
        {
            CRC32 c = new CRC32();
            c.update(value.getBytes("UTF-8"));
            ret = c.getValue() + "";
        }
        catch (Exception e)
        {
            Log.e(TAG, "create crc32 error:" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }
}
