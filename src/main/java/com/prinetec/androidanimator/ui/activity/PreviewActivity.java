/*
 * Hosts a local HTML page in a WebView and exposes a JsBridge to it under the name "ani". Its
 * public methods start new or stored works, list, clear and delete stored works, share files, play
 * videos and show toasts. Opening a work always builds a ProjectInfo, from JSON or from a database
 * row, stores it in AppConfig.currentProject, and then starts MainActivity. onCreate configures
 * the WebView, initialises the backend SDK and AppConfig, and only then loads the page; onDestroy
 * releases the WorkDatabase singleton.
 */
package com.prinetec.androidanimator.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinetec.androidanimator.MainActivity;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.model.entity.JsBridge;
import com.prinetec.androidanimator.model.entity.bomb.UserBase;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import oyz.com.base.core.IdGenerator;

@Deprecated
public class PreviewActivity extends AppCompatActivity {

    private WebView webView;
    private long lastBackPressTime = 0;

    /**
     * 清除特殊字符
     */
    public static String removePunctuation(String input) {
        // The class holds ASCII and full-width punctuation. Letters, digits and spaces survive,
        // and the result is trimmed, e.g. " My#Work! " becomes "MyWork".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Matcher m = Pattern.compile(regEx).matcher(input);
        return m.replaceAll("").trim();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings ws = webView.getSettings();
        //是否使用Javascript
        ws.setJavaScriptEnabled(true);
        //是否允许自动打开新视图
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否使用本地存储
        ws.setDomStorageEnabled(true);
        //是否使用“广角”模式加载页面（比如，加载wap网页的时候用15英寸屏幕的浏览比例预览）
        ws.setUseWideViewPort(true);
        //是否放大适合缩小
        ws.setLoadWithOverviewMode(true);
        //是否打开浏览器的地址定位
        ws.setGeolocationEnabled(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        //设置可以访问文件
        ws.setAllowFileAccess(true);
        //优先使用缓存
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate error is not loaded.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages open here, since they reach the bridge; other links are
                // not followed.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                // Returning true in both cases means the WebView never follows a link on its own;
                // asset pages load only through the explicit loadUrl above.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A JS alert becomes a toast and is confirmed at once, so the script does not wait
                // on a dialog.
                Toast.makeText(PreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key down; when there is no WebView history, it returns false and
                // the press reaches onKeyDown's exit handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 从Json加载
     */
    public void loadConfigFromJson(String content) {
        // Null, empty or blank content does nothing and opens no editor.
        if (content != null && content.trim().length() != 0) {
            JsonElement rootElement = new JsonParser().parse(content);
            JsonObject root = rootElement.getAsJsonObject();
            ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
            // 加载吧名称
            JsonElement je = root.get("name");
            // Without a "name" key, the builder's default name is kept.
            if (je != null) {
                String bmpname = je.getAsString();
                if (bmpname == null) {
                    bmpname = "未命名";
                } else {
                    // The cleaned name falls back to "未命名" when nothing is left, and longer names
                    // are cut to their first 12 characters, e.g. a 15-character name keeps 12.
                    bmpname = removePunctuation(bmpname);
                    if (bmpname.length() == 0) {
                        bmpname = "未命名";
                    } else if (bmpname.length() > 12) {
                        bmpname = bmpname.substring(0, 12);
                    }
                }
                builder.name = bmpname;
            }
            // 加载位图类型
            je = root.get("type");
            if (je != null) {
                // Parsed from the string form, so both "3" and 3 give 3; non-numeric text throws
                // NumberFormatException.
                builder.bmpType = Integer.parseInt(je.getAsString());
            }
            je = root.get("screen");
            if (je != null) {
                // true selects landscape and false portrait; a missing key keeps the builder's
                // default.
                if (je.getAsBoolean()) {
                    builder.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    builder.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
            // A fresh id, so every JSON load starts a new work rather than reopening a stored one.
            builder.covId = IdGenerator.generateId();
            AppConfig.currentProject = builder.build();
            startActivity(new Intent(this, MainActivity.class)); //进入主程序
        }
    }


    /**
     * 分享文件
     */
    public void shareFile(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 打开视频
     */
    public void openVideo(String path){
        File file = new File(path);
        // A missing file is ignored silently.
        if (file.exists()) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("oneshot", 0);
            it.putExtra("configchange", 0);
            it.setDataAndType(Uri.fromFile(file), "video/*");
            startActivity(it);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        WorkDatabase database = WorkDatabase.getInstance();
        // The toast appears only when clearAll reports success; a failure or missing instance
        // shows nothing.
        if (database != null && database.clearAll()) {
            Toast.makeText(this, "已清除缓存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开缓存的位图
     */
    public void openCache(String cid) {
        Log.i("info", "[openCache] " + cid);
        JSONObject item = WorkDatabase.getInstance().getWorkInfo(cid);
        try {
            // A missing "_name" or "_config" throws JSONException, which is only printed, so
            // nothing opens.
            String name = item.getString("_name");
            if (name != null) {
                ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
                builder.name = name;
                // Reuses the stored id, so the editor reopens this same work instead of creating a
                // new one.
                builder.covId = cid;
                JsonElement config = new JsonParser().parse(item.getString("_config"));
                if (config != null) {
                    JsonObject object = config.getAsJsonObject();
                    // Each key must exist in the stored config; these four values rebuild the
                    // project settings.
                    builder.backgroundColor = object.get("bg_color").getAsInt();
                    builder.bmpType = object.get("BMP_TYPE").getAsInt();
                    builder.screenOrientation = object.get("SCREEN_ORIENTATION").getAsInt();
                    // The editor reads the frames and the history back from the database itself.
                    builder.fps = object.get("fps").getAsInt();
                    AppConfig.currentProject = builder.build();
                    startActivity(new Intent(this, MainActivity.class)); //进入主程序
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存列表
     */
    public String getCaches() {
        // Serialises whatever listWorks returns into one JSON string via Gson.
        String caches = new Gson().toJson(WorkDatabase.getInstance().listWorks());
        Log.i("info", "[getCaches] " + caches);
        return caches;
    }

    /**
     * 删除缓存
     */
    public void deleteCache(String cid) {
        BitmapStorage storage = BitmapStorage.getInstance();
        Log.i("info", "[deleteCache] " + cid);
        // Deletion goes through BitmapStorage rather than straight to WorkDatabase.
        storage.deleteWork(cid);
    }

    /**
     * 显示Toast
     */
    public void showToast(String msg) {
        if (msg != null && msg.trim().length() != 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // The WebView must be configured before the bridge is added and the page is loaded.
        webView = findViewById(R.id.webView1);
        configureWebView();

        // 第一：默认初始化
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // Backend SDK set up before AppConfig and user recording run.
        BmobUpdateAgent.update(this);

        //清除历史数据
        try {
            // An init failure is only printed; startup continues.
            AppConfig.init(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        UserBase.record(this);
        //加载url
        webView.loadData("", "text/html", "UTF-8");
        //注入JS
        webView.addJavascriptInterface(new JsBridge(this), "ani");
        webView.loadUrl(" file:///android_asset/index/local2.html ");
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, once the page can no longer reach the database through
        // the bridge.
        WorkDatabase.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //判断上次时间是否大于10s
            if (System.currentTimeMillis() - lastBackPressTime > 10000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            // The back press is consumed either way, so the default finish never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
