/*
 * Shows a web page in a WebView, with the URL taken from the Intent extra stored under
 * INTENT_SAIL_MAP_URL. initData reads the extra and passes it to setWebview. setWebview sets the
 * zoom, viewport, JavaScript and storage options, installs an SSL-error handler and then loads the
 * page.
 */
package com.velrefen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;

import org.xutils.view.annotation.ViewInject;

public class SailMapActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public static String INTENT_SAIL_MAP_URL = "INTENT_SAIL_MAP_URL";
    @ViewInject(R.id.webview_map)
    WebView webview_map;
    String url = "";

    @Override
    protected int getView() {
        return R.layout.activity_sail_map;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(INTENT_SAIL_MAP_URL);
        setWebview(url);
    }

    private void setWebview(String url) {
        WebSettings settings = webview_map.getSettings();
        // 支持缩放
        settings.setBuiltInZoomControls(true);  //显示缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // A wide viewport with overview mode makes the page open zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); //开启Dom存储
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webview_map.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //加载来源异常
        webview_map.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SailMapActivity.this);
                builder.setMessage(R.string.ssl);
                builder.setPositiveButton(R.string.dialog_auditing_btn_y, (dialog, which) -> handler.cancel());
                builder.setNegativeButton(R.string.dialog_auditing_btn_n, (dialog, which) -> handler.cancel());
                builder.setOnKeyListener((dialog, keyCode, event) -> {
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

        VdsAgent.loadUrl(webview_map, url);


    }


    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A tap on top_left closes the screen.
        if (v.getId() == R.id.top_left) {
            finish();
        }
    }
}
