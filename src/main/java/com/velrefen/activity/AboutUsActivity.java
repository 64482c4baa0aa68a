/*
 * Shows the installed app version on the about screen and closes when the back icon box is
 * clicked; layout and field injection come from BaseAppCompatActivity.
 */
package com.velrefen.activity;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.util.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseAppCompatActivity {

    @ViewInject(R.id.about_us_version_name)
    private TextView versionName;

    @Override
    protected int getView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initLayout() {

        // Prefixes the version name with "V", so a version name of 2.1.4 is shown as V2.1.4.
        versionName.setText("V" + AndroidUtil.getAppVersionName(this));
    }

    @Override
    protected void initData() {

    }

    /**
     * Only the back icon box is handled; any other view id falls through to the empty default.
     */
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back_icon_box:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
