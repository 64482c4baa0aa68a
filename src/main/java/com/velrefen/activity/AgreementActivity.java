/*
 * Shows the user agreement in a WebView, picking the Chinese or English page from the device
 * locale. A back image closes the screen. Any SSL error during loading raises a dialog, and every
 * way out of that dialog cancels the request, so a page with a certificate problem is never shown.
 */
package com.velrefen.activity;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;

import java.util.Locale;

/**
 * 用户协议页面
 */

public class AgreementActivity extends AppCompatActivity {

    /**
     * 用户协议 英文
     */
    private static final String AGREEMENT_E = HttpConstant.serverUrl("http://service.portal.example/iotshore/useragreement.html");
    /**
     * 用户协议 中文
     */
    private static final String AGREEMENT_Z = HttpConstant.serverUrl("http://service.portal.example/iotshore/useragreement_zh.html");


    /**
     * The layout is set and its views are looked up by hand here, because this class does not
     * extend BaseAppCompatActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        WebView mWebView = (WebView) findViewById(R.id.agreement_webView);
        ImageView back = (ImageView) findViewById(R.id.agreement_app_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        // Sets the WebView's default font size to 12.
        mWebView.getSettings().setDefaultFontSize(12);
        Locale locale = Locale.getDefault();
        // Builds a tag such as "zh-CN" or "en-US" from the default locale.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        // Any tag containing "zh" loads the Chinese page, so "zh-TW" also gets it, while "en-US"
        // falls to the English page.
        if (language.contains("zh")) {
            VdsAgent.loadUrl(mWebView, AGREEMENT_Z);
        } else {
            VdsAgent.loadUrl(mWebView, AGREEMENT_E);
        }
        // The client is attached after loadUrl has been called, so its SSL handling applies to
        // load events that arrive after this point.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog uses the ssl string resource as its message.
                AlertDialog.Builder builder = new AlertDialog.Builder(AgreementActivity.this);
                builder.setMessage(R.string.ssl);
                // Both buttons call handler.cancel(), so neither choice lets the load continue
                // past the SSL error.
                builder.setPositiveButton(R.string.dialog_auditing_btn_y, (dialog, which) -> {
                    handler.cancel();
                });
                builder.setNegativeButton(R.string.dialog_auditing_btn_n, (dialog, which) -> {
                    handler.cancel();
                });
                builder.setOnKeyListener((dialog, keyCode, event) -> {
                    // Reacts only on key release, so the back press is handled once and not on
                    // both down and up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            // Returning true consumes back after cancelling the handler and
                            // dismissing the dialog. Other keys return false and keep their
                            // default handling.
                            return true;
                        }
                    }
                    return false;
                });
                AlertDialog dialog = builder.create();
                VdsAgent.showDialog(dialog);
            }
        });
    }
}
