/*
 * Shows a web map inside a WebView, opening either a ship-tracking page or an area page depending
 * on the launch intent. initLayout builds the URL from intent extras, stored preferences and the
 * device language, sets up the WebView and loads the page. The page can close this screen through
 * the "Android" JavaScript bridge, which calls finishMapActivity. Any SSL error shows a dialog,
 * and every way out of that dialog cancels the load.
 */
package com.velrefen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.Locale;

import org.xutils.view.annotation.ViewInject;

/**
 * 地图
 */
public class MapActivity extends BaseAppCompatActivity {

    @ViewInject(R.id.web_view) private WebView webView;
    /**
     * The positional arguments are user id, mmsi, search flag and locale, in that order.
     */
    private static final String MAP_URL = HttpConstant.serverUrl("http://service.trackview.example/iot-shore/index.html?user=%1$s&mmsi=%2$s&search=%3$s&locale=%4$s");
    /**
     * The template ends in "areaId=", so the area id is appended after formatting rather than
     * passed as an argument, and the search parameter is always left empty.
     */
    private static final String AREA_URL = HttpConstant.serverUrl("http://static.areaview.example/apparea/index.html#/?user=%1$s&mmsi=%2$s&search=&locale=%3$s&areaId=");
    private String mmsi;

    @Override
    protected int getView() {
        return R.layout.activity_map;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLayout() {
        // Gives only "zh-CN" or "en"; see getLanguage.
        String locale = getLanguage();
        Intent intent = getIntent();
        boolean search = intent.getBooleanExtra("search", false);
        String areaId = intent.getStringExtra("areaId");
        String queryMmsi = intent.getStringExtra("mmsi");
        String selectMmsi = SharedPreferencesUtils.getString(MapActivity.this, "map_select_ship", "");
        String userId = SharedPreferencesUtils.getString(MapActivity.this, "user_id", "");
        // An mmsi extra that is present wins even when it is an empty string; only a missing extra
        // falls back to the saved selected ship.
        mmsi = queryMmsi != null ? queryMmsi : selectMmsi;
        String url;
        // The area page is used only for a non-null, non-empty areaId; a missing or empty areaId
        // opens the map page.
        if (areaId != null && !"".equals(areaId)){
            url = String.format(AREA_URL, userId, mmsi, locale) + areaId;
        }else {
            // Example: with search true and mmsi "123", the search parameter becomes "1"; with
            // search false it stays empty, and an empty mmsi is also written as an empty string.
            url = String.format(MAP_URL, userId, AndroidUtil.isNotEmpty(mmsi) ? mmsi : "", search? "1" : "", locale);
        }
        Log.d("mapurl", "initLayout: "+url);
        /* 对 webSettings 设置 */
        WebSettings webSettings = webView.getSettings();
        /* WebView 支持 dom storage api */
        webSettings.setDomStorageEnabled(true);
        /* WebView 支持 javascript */
        webSettings.setJavaScriptEnabled(true);
        //使用addJavascriptInterface在网页上面注入代码的方式
        webView.addJavascriptInterface(this, "Android");
        /* 设置自适应屏幕 */
        webSettings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        webSettings.setSupportZoom(false); // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true); // 显示原生的缩放控件

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭 web 使用缓存
        /* WebView 支持通过 JS 打开新的窗口 */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /* WebView 支持自动加载图片 */
        webSettings.setLoadsImagesAutomatically(true);
        /* 设置编码 */
        webSettings.setDefaultTextEncodingName("utf-8");
        /* 设置缓存模式 */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        VdsAgent.loadUrl(webView, url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Both buttons and the back key call handler.cancel(), so a page with an SSL error
                // is never allowed to continue loading.
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                builder.setMessage(R.string.ssl);
                builder.setPositiveButton(R.string.dialog_auditing_btn_y, (dialog, which) -> handler.cancel());
                builder.setNegativeButton(R.string.dialog_auditing_btn_n, (dialog, which) -> handler.cancel());
                builder.setOnKeyListener((dialog, keyCode, event) -> {
                    // Reacting only to ACTION_UP makes one back press cancel once instead of on
                    // both key down and key up; returning true consumes the key.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                });

                final AlertDialog dialog = builder.create();
                VdsAgent.showDialog(dialog);
            }
        });
    }

    //webViewfinish方法的实现
    @JavascriptInterface
    public void finishMapActivity (String message){
        // Page scripts reach this through the "Android" interface; the message argument is
        // ignored.
        finish();
    }

    private String getLanguage() {
        Locale locale = Locale.getDefault();
        // Example: "zh-TW" contains "zh", so it maps to "zh-CN"; "fr-FR" maps to "en".
        String language = locale.getLanguage() + "-" + locale.getCountry();

        if (language.contains("zh")) {
            return "zh-CN";
        } else {
            return "en";
        }
    }
}
