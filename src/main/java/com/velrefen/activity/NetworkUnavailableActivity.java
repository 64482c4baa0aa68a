/*
 * Shows the activity_network_unavailable layout, opened from the chat screen's offline banner; a
 * click on the title's back image closes it.
 */
package com.velrefen.activity;

import android.view.View;

import com.velrefen.R;

public class NetworkUnavailableActivity extends BaseAppCompatActivity implements View.OnClickListener{

    @Override
    protected int getView() {
        return R.layout.activity_network_unavailable;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_title_left:
                finish();
                break;
        }
    }
}
