/*
 * Base for screens with a fixed setup order. onCreate sets the subclass's layout, colours the
 * status bar, injects the annotated fields, then calls initLayout and then initData. Injection
 * comes after setContentView so the views exist, and subclasses may use injected fields in both
 * hooks. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply.
 */
package com.velrefen.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velrefen.R;

import org.xutils.x;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局改变
        setContentView(getView());
        //状态栏颜色
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        x.view().inject(BaseAppCompatActivity.this);
        initLayout();
        initData();
    }

    protected abstract int getView();

    protected abstract void initLayout();

    protected abstract void initData();
}
