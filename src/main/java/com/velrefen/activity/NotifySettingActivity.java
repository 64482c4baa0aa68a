/*
 * Serves as a menu for notification settings. initLayout wires the two setting rows and the back
 * image to one click handler. That handler opens RegionSettingActivity or MessageSettingActivity
 * for the row tapped, or finishes for the back image.
 */
package com.velrefen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrefen.R;

import org.xutils.view.annotation.ViewInject;

public class NotifySettingActivity extends BaseAppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.new_area_remind_setting)
    private LinearLayout areaSetting;
    @ViewInject(R.id.new_message_remind_setting)
    private LinearLayout messageSetting;
    @ViewInject(R.id.activity_title_left)
    private ImageView back;

    @Override
    protected int getView() {
        return R.layout.activity_notift_setting;
    }

    @Override
    protected void initLayout() {
        areaSetting.setOnClickListener(this);
        messageSetting.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each id either opens its settings screen on top of this one or closes this screen; any
        // other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.new_area_remind_setting:
                startActivity(new Intent(this,RegionSettingActivity.class));
                break;
            case R.id.new_message_remind_setting:
                startActivity(new Intent(this,MessageSettingActivity.class));
                break;
            default:
                break;
        }
    }
}
