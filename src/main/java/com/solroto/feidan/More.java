/*
 * Shows the "more" menu list and sends each row tap to settings, sharing, login or logout, update
 * checking, help and info screens, and also runs the client update flow. An update check posts a
 * request on a worker thread and reports back through handler with code 4. The result is stored in
 * AppGlobalData statics, and showNewVersionDialog is then called again; this time it compares
 * version names instead of querying. Accepting an update opens an app-private output file and
 * shows a progress dialog, then streams the package on a worker thread. The worker reports
 * failure, completion or cancellation as codes 1, 2 and 3. The Cancel button only sets isCancel,
 * which the read loop polls. The treaty, help and about dialogs are built on first use and cached
 * in fields.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.solroto.feidan.adapter.MoreItemAdapter;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.CheckNewVersionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class More extends BaseNavigationActivity {
    
    private ListView listView;
    private MoreItemAdapter moreItemAdapter;
    private CheckNewVersionHandler checkNewVersionHandler;
    
    private Dialog aboutDialog;
    private Dialog helpDialog;
    private Dialog treatyDialog;
    
    public static final String DEFAULT_TREATY_ASSETS = "treaty.html";
    /**
     * Built once when the class loads, from the external storage directory at that time.
     */
    public static final String NEW_TREATY_SDCARD = Environment.getExternalStorageDirectory() + "/feidan/treaty.html";
    /**
     * The same name is written through openFileOutput and read back through getFileStreamPath, so
     * both refer to the app's private files directory.
     */
    public static final String NEW_CLIENT_NAME = "feidan_update.apk";

    // 进度加载对话框
    private ProgressDialog downLoadingDialog;
    // 记录当前文件大小
    private int currentSize;
    // 记录下载文件总大小
    private int totalSize;
    // 文件输出流
    private FileOutputStream out;
    // 记录是否取消下载
    private boolean isCancel = false;

    @Override
    protected void onStart() {
        super.onStart();
        moreItemAdapter.notifyDataSetChanged();
    }

    // 1: 下载失败, 2: 下载完成, 3: 下载取消, 4: 版本检测返回
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Completion: points an install view intent at the downloaded package file.
            case 2:
                // Each download outcome resets isCancel so the next download starts uncancelled.
                isCancel = false;
                downLoadingDialog.cancel();
                Uri uri = Uri.fromFile(getFileStreamPath(NEW_CLIENT_NAME));
                LogUtils.d(getClass(), uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                break;
            case 1:
                isCancel = false;
                downLoadingDialog.cancel();
                DialogUtils.showAlertMsg(More.this, "下载更新失败！");
                break;
            case 4:
                // Closes the "checking" dialog opened in showNewVersionDialog.
                closeCurrentProgressDialog();
                if (checkNewVersionHandler.checkData(More.this)) {
                    AppGlobalData.serverVersionName = checkNewVersionHandler.getNewverid();
                    AppGlobalData.serverUpdateUrl = checkNewVersionHandler.getNewverurl();
                    // A blank server version is replaced by the client's own version. The second
                    // showNewVersionDialog call then sees a non-blank value and reports "already
                    // latest" instead of starting another check.
                    if (StringUtils.isBlank(AppGlobalData.serverVersionName)) {
                        AppGlobalData.serverVersionName = AppGlobalData.currentClientVersionName;
                    }
                    showNewVersionDialog();
                }
                break;
            case 3:
                isCancel = false;
                downLoadingDialog.cancel();
                DialogUtils.showToastMsg(More.this, "更新已取消");
            default:
                break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.more);
        
        listView = (ListView)findViewById(R.id.listView);
        initToolBar(MORE);
        
        moreItemAdapter = new MoreItemAdapter(this, getAppGlobalData());
        listView.setAdapter(moreItemAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the fixed row order of MoreItemAdapter, 0 through 7; rows 4 to
                // 7 open without a login check.
                switch (position) {
                case 0:
                    if (checkNomalLogin()) {
                        startOtherActivity(Setting.class, false);
                    }
                    break;
                case 1:
                    if (checkNomalLogin()) {
                        startOtherActivity(SharedClient.class, false);
                    }
                    break;
                case 2:
                    // With no login, checkNomalLogin is called for its effect alone; otherwise the
                    // row logs out.
                    if (getAppGlobalData().getStatus() == AppGlobalData.NO_LOGIN) {
                        checkNomalLogin();
                    }else {
                        logout();
                    }
                    break;
                case 3:
                    if (checkNomalLogin()) {
                        showNewVersionDialog();
                    }
                    break;
                case 4:
                    startOtherActivity(OperateHelp.class, false);
                    break;
                case 5:
                    showTreatyDialog();
                    break;
                case 6:
                    showAboutDialog();
                    break;
                case 7:
                    showHelpDialog();
                    break;
                default:
                    break;
                }
            }
        });
        
    }

    /**
     * 显示用户协议，注：用户协议从SD卡加载，如果SD卡或文件不存在从应用程序asset目录读取
     */
    private void showTreatyDialog() {
        // Built only once, so the treaty file is read on the first call only; later calls reuse
        // the same dialog and content.
        if (treatyDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("用户协议");
            
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(Color.WHITE);
            
            // 加载进度条
            final ImageView loadView = new ImageView(this);
            loadView.setImageResource(R.drawable.roundness_loading);
            layout.addView(loadView);
            
            // 加载用户协议数据展示
            final WebView webView = new WebView(this);
            webView.setVisibility(View.GONE);
            layout.addView(webView);
            
            // Uses the external storage copy when the card is valid and the file exists, otherwise
            // the bundled asset. Any exception replaces the content with an error message, so the
            // WebView still has something to show.
            String data = null;
            try {
                File file = new File(NEW_TREATY_SDCARD);
                if (FeidanUtils.sdCardIsValid() && file.exists()) {
                    FileInputStream in = new FileInputStream(file);
                    data = FeidanUtils.getStringDataFromInputStream(in);
                }else {
                    InputStream in = this.getAssets().open(DEFAULT_TREATY_ASSETS);
                    data = FeidanUtils.getStringDataFromInputStream(in);
                }
            } catch (Exception e) {
                LogUtils.ex(getClass(), e);
                data = "加载协议内容出错!";
            }
            webView.loadData(data, "text/html", "utf-8");
            // The WebView stays hidden behind the animated loading image until the page finishes,
            // then the two swap visibility.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                }
            });
            loadView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_loading));
            builder.setView(layout);
            
            builder.setPositiveButton("确定", null);
            treatyDialog = builder.create();
        }
        treatyDialog.show();
    }

    /**
     * 显示帮助
     */
    private void showHelpDialog() {
        // Cached after the first build, like the treaty dialog.
        if (helpDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("帮助(Help)");
            
            View view = LayoutInflater.from(this).inflate(R.layout.help, null);
            builder.setView(view);
            
            builder.setPositiveButton("确定", null);
            helpDialog = builder.create();
        }
        if(helpDialog == null) {
            Log.e(getClass().getName(), "showHelpDialog error: it is null");
        } else {
            helpDialog.show();
        }
    }

    /**
     * 显示关于
     */
    private void showAboutDialog() {
        // Cached after the first build, like the help dialog.
        if (aboutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("关于(About)");
            
            View view = LayoutInflater.from(this).inflate(R.layout.about, null);
            builder.setView(view);
            
            builder.setPositiveButton("确定", null);
            
            aboutDialog = builder.create();
        }
        if (aboutDialog == null) {
            Log.e(getClass().getName(), "showAboutDialog error: it is null");
        } else {
            aboutDialog.show();
        }
    }

    /**
     * 检查是否有新版本可以升级
     */
    private void showNewVersionDialog() {
        // The method works in two modes. A blank server version starts a network check, whose
        // handler code 4 calls back in here; otherwise the stored server version is compared with
        // the client's.
        final String clientVersionName = AppGlobalData.currentClientVersionName;
        String serverVersionName = AppGlobalData.serverVersionName;
        if (StringUtils.isBlank(serverVersionName)) {
            updateProgressDialog(null, "正在检测中...");
            Tools.singleThreadRun(new Runnable() {
                public void run() {
                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();
                    head.put("TXNCD", "202710");
                    body.put("MBLOS", "Android");
                    body.put("VERID", clientVersionName);
                    checkNewVersionHandler = new CheckNewVersionHandler();
                    Tools.requestToParse(head, body, checkNewVersionHandler);
                    // Sent once the request returns, whatever its outcome; case 4 closes the
                    // dialog and inspects the result.
                    handler.sendEmptyMessage(4);
                }
            });
        }else {
            LogUtils.d(getClass(), "clientVersionName:" + clientVersionName + ",serverVersionName:" + serverVersionName);
            LogUtils.d(getClass(), "url:" + AppGlobalData.serverUpdateUrl + ",isUrl:" + URLUtil.isHttpUrl(AppGlobalData.serverUpdateUrl));
            // This is plain string equality, so any server version name that differs from the
            // client's, higher or lower, offers the update.
            if (clientVersionName.equals(serverVersionName) || StringUtils.isBlank(serverVersionName)) {
                DialogUtils.showToastMsg(this, "您当前已经是最新的版本了");
            } else {
                DialogUtils.showAlertMsg(this, "更新提示", "有新的版本发布是否更新？", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadClient();
                    }
                }, "稍候更新");
            }
        }
    }
    
    /**
     * 初始化下载中对话框
     */
    private void initDownLoadingDialog() {
        // Cancels any earlier download dialog before replacing it, so only one is on screen.
        if (downLoadingDialog != null) {
            downLoadingDialog.cancel();
        }
        downLoadingDialog = new ProgressDialog(this);
        downLoadingDialog.setTitle("下载中");
        downLoadingDialog.setMax(100);
        downLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back cannot dismiss it; the Cancel button only sets isCancel, and the worker notices at
        // the next chunk.
        downLoadingDialog.setCancelable(false);
        downLoadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isCancel = true;
                    }
                });
    }
    
    /**
     * 下载更新客户端
     */
    private void downLoadClient() {
        try {
            // The output file is opened on the main thread before any network work. If that fails,
            // the user is alerted and no download starts.
            out = this.openFileOutput(NEW_CLIENT_NAME, MODE_WORLD_READABLE);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertMsg(More.this, "下载更新失败");
            return;
        }
        initDownLoadingDialog();
        downLoadingDialog.show();
        // The counters are reset so a repeated download starts progress from zero.
        currentSize = 0;
        totalSize = 0;
        Tools.singleThreadRun(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn;
                    // Tools.isCmwapNet chooses between a connection through a fixed HTTP proxy and
                    // a direct connection to the stored update URL.
                    if (Tools.isCmwapNet) {
                        LogUtils.d(Tools.class, "cmwap use proxy");
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
                        conn = (HttpURLConnection) new URI(AppGlobalData.serverUpdateUrl).toURL().openConnection(proxy);
                    }else {
                        LogUtils.d(Tools.class, "cmwap use no proxy");
                        conn = (HttpURLConnection) new URI(AppGlobalData.serverUpdateUrl).toURL().openConnection();
                    }
                    conn.connect();
                    // Any status other than 200 is handled as a failure and reported with code 1.
                    if (conn.getResponseCode() == 200) {
                        // getContentLength returns -1 when the length is unknown. In that case the
                        // ratio step is skipped and progress stays at 0 until the final
                        // setProgress(100).
                        totalSize = conn.getContentLength();
                        int pro = 0;
                        byte[] b = new byte[2048];
                        InputStream in = conn.getInputStream();
                        // The loop reads the next chunk before computing progress; cancellation is
                        // checked once per chunk of up to 2048 bytes.
                        int length = in.read(b);
                        while (length != -1 && !isCancel) {
                            out.write(b, 0, length);
                            currentSize = currentSize + length;
                            length = in.read(b);
                            // 计算当前下载比例并且设置进度
                            if (totalSize > 0) {
                                // Example: 1500 of 4000 bytes gives r = 0.375, rounded down to
                                // 0.37, so pro = 37. The clamp to 100 covers more bytes arriving
                                // than the declared length.
                                double r = ((double) currentSize) / totalSize;
                                BigDecimal bigDecimal = new BigDecimal(r).setScale(2, BigDecimal.ROUND_DOWN);
                                pro = bigDecimal.multiply(new BigDecimal(100)).intValue();
                                if (pro > 100) {
                                    pro = 100;
                                }
                            }
                            downLoadingDialog.setProgress(pro);
                        }
                        // Both branches close the input, the output file and the connection before
                        // messaging handler with code 3 (cancel) or 2 (done).
                        if (isCancel) {
                            in.close();
                            out.close();
                            conn.disconnect();
                            handler.sendEmptyMessage(3);
                            LogUtils.d(getClass(), "更新取消成功");
                        } else {
                            in.close();
                            out.close();
                            conn.disconnect();
                            downLoadingDialog.setProgress(100);
                            handler.sendEmptyMessage(2);
                            LogUtils.d(getClass(), "更新完成");
                        }
                    } else {
                        LogUtils.w(getClass(), "404 error " + AppGlobalData.serverUpdateUrl);
                        out.close();
                        conn.disconnect();
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed update URL rejected by the URI
                    // constructor, is reported as a failure with code 1.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

}
