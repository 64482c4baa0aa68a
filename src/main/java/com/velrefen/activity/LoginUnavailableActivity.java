/*
 * Shows a fixed layout and only reacts to the view with id login_unavailable_back, closing itself
 * after passing the click to the analytics agent; initLayout and initData do nothing.
 */
package com.velrefen.activity;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;

/**
 * 登录-手机号不可用提示页
 */
public class LoginUnavailableActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @Override
    protected int getView() {
        return R.layout.activity_login_unavailable;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login_unavailable_back:
                finish();
                break;
        }
    }
}
