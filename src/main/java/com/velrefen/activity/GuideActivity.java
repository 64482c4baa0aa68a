/*
 * Runs a full-screen, three-page image guide and then sends the user onward. initLayout fills a
 * ViewPager with the image views from getImageView. Only the last image reacts to a tap: it opens
 * MainActivity when a user id is saved in shared preferences and LoginActivity otherwise, then
 * finishes the guide.
 */
package com.velrefen.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.PageAdapter;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app引导页
 */
public class GuideActivity extends BaseAppCompatActivity  implements View.OnClickListener {



    @Override
    protected int getView() {
        //确保全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window settings come before the layout id is returned, since requestWindowFeature
        // only takes effect before content is set on the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_guide;
    }

    @Override
    protected void initLayout() {
        ViewPager guideFlipper = (ViewPager) this.findViewById(R.id.guide_flipper);

        List<View> viewList = getImageView();

        PageAdapter adapter = new PageAdapter(viewList);
        guideFlipper.setAdapter(adapter);

        guideFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 获得对应的 viewList
     *
     * @return
     */
    private List<View> getImageView() {
        List<View> viewList = new ArrayList<>();

        // One layout params object is shared by all three images, and each image fills the page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int[] ids = {R.mipmap.img_guide_1,R.mipmap.img_guide_2,R.mipmap.img_guide_3};

        // The bound 3 matches the three entries in ids, and the x == 2 check below relies on it to
        // find the last page, so the two must change together.
        for (int x = 0; x < 3; x++) {

            ImageView imageView = new ImageView(this);

            imageView.setLayoutParams(params);

            imageView.setImageResource(ids[x]);
            // FIT_XY stretches each image to the page size, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            viewList.add(imageView);

            // Only the last page gets a click listener, so tapping earlier pages never leaves the
            // guide.
            if (x == 2) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        Intent intent = null;
                        String userId = SharedPreferencesUtils.getString(GuideActivity.this, "user_id", null);
                        // A non-empty saved user id selects MainActivity; without one, the guide
                        // leads to LoginActivity. Finishing afterwards keeps back navigation from
                        // returning to the guide.
                        if (AndroidUtil.isNotEmpty(userId)) {
                            intent = new Intent(GuideActivity.this, MainActivity.class);
                        } else {
                            intent = new Intent(GuideActivity.this, LoginActivity.class);
                        }
                        startActivity(intent);
                        GuideActivity.this.finish();
                    }
                });
            }

        }
        return viewList;
    }

    @Override
    protected void initData() {

    }

    /**
     * Only reports the click to VdsAgent; taps on the last image go through their own listener.
     */
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
    }

}
