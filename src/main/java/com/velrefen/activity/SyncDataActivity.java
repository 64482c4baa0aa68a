/*
 * Runs three syncs in a chain before opening the main screen: contacts, then messages, then notice
 * areas. Each sync starts from the previous one's onEnd or onError, so a failed sync still moves
 * on. Callbacks jump the bar to the target stored for their level. Meanwhile a 40-second
 * CountDownTimer adds one percent every 800 ms, but only up to the current level's target. Both
 * paths write currentLevel and currentProgress, and both can end in toMain.
 */
package com.velrefen.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.util.NoticeAreaUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.timer.ContactTimer;
import com.velrefen.util.timer.MessageTimer;

import org.xutils.view.annotation.ViewInject;

public class SyncDataActivity extends BaseAppCompatActivity {

    @ViewInject(R.id.sync_data_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.sync_data_test)
    private TextView txtProgress;

    private String userId;
    /**
     * Indexed by level: level 0 targets 10%, and level 5 targets 100%.
     */
    private int[] progress = new int[]{10,20,30,70,80,100};
    private int currentProgress = 0;
    private int currentLevel = 0;

    @Override
    protected int getView() {
        return R.layout.activity_sync_data;
    }

    @Override
    protected void initLayout() {
        setProgressBar(0,0);
    }

    @Override
    protected void initData() {
        // Defaults to an empty string when no user is stored; the value is passed only to
        // NoticeAreaUtil.update.
        userId = SharedPreferencesUtils.getString(this,"user_id","");

        // Started before the first sync, so the bar creeps and the timeout runs while the syncs
        // are working.
        startCount();

        syncContact();
    }

    private void syncContact(){
        try {
            ContactTimer.init().sync(new SyncListener() {
                @Override
                public void onStart() {
                    setProgressBar(0,progress[0]);
                }

                @Override
                public void onResponse() {
                    setProgressBar(1,progress[1]);
                }

                @Override
                public void onEnd() {
                    setProgressBar(1,progress[1]);
                    syncMessage();
                }

                @Override
                public void onError(String message) {
                    setProgressBar(1,progress[1]);
                    syncMessage();
                }
            });
        } catch (Exception e) {
            // If sync throws before any callback, the chain stops here, and only the timer's
            // onFinish leads to the main screen.
            e.printStackTrace();
        }
    }

    private void syncMessage(){
        try {
            MessageTimer.init().syncMessage(new SyncListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse() {
                    setProgressBar(2,progress[2]);
                }

                @Override
                public void onEnd() {
                    setProgressBar(3,progress[3]);
                    Log.d("同步", "onEnd: 我是百分之三三十的同步");
                    syncArea();
                }

                @Override
                public void onError(String message) {
                    setProgressBar(3,progress[3]);
                    syncArea();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncArea(){
        NoticeAreaUtil.update(userId, 0L, new SyncListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse() {
                setProgressBar(4,progress[4]);
            }

            @Override
            public void onEnd() {
                setProgressBar(5,progress[5]);
                toMain();
            }

            @Override
            public void onError(String message) {
                setProgressBar(5,progress[5]);
                toMain();
            }
        });
    }

    // 同步过程中进度条缓慢增长，超时后直接进入主界面
    private void startCount(){
        new CountDownTimer(40000L,800) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, at level 1 (target 20) with currentProgress at 12, a tick sets 13.
                // At 20 the ticks stop raising it until a callback moves the level.
                if (currentProgress < progress[currentLevel]){
                    int i = currentProgress + 1;
                    setProgressBar(currentLevel,i);
                    if(i == 99){
                        cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                // After 40 s, a bar under 99 means the chain has not reached its final callback,
                // which would have set it to 100, so the main screen opens anyway.
                if (currentProgress < 99){
                    toMain();
                    cancel();
                }
            }
        }.start();
    }

    private void toMain(){
        // the timeout and the end of the syncs both come here; the first one opens the main screen
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this,MainActivity.class));
        SyncDataActivity.this.finish();
    }

    private void setProgressBar(int level, int current){
        currentLevel = level;
        currentProgress = current;
        progressBar.setProgress(currentProgress);
        // The format string receives the percent text, for example "30%" when current is 30.
        txtProgress.setText(String.format(getString(R.string.sync_data_title),currentProgress+"%"));
    }
}
