/*
 * Shows a full-screen splash and, two seconds later, routes the user from a StartThread runnable
 * posted on the handler. On the first launch that runnable opens the guide. With no stored user id
 * it opens login. Otherwise it reads the push_type extra of the launching intent and uses one skip
 * helper to build a back stack: the main screen under a map, chat or event screen. When no stack
 * is built, the main screen opens alone. Pressing back during the delay removes the runnable, so
 * no routing happens after leaving.
 */
package com.velrefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.velrefen.R;
import com.velrefen.constant.PushType;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.ship.UserShip;
import com.velrefen.util.ActivityManger;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.io.Serializable;

import org.xutils.ex.DbException;

public class StartActivity extends Activity {

    private final static String TAG = "StartActivity";

    /**
     * Created during field initialisation, so it is bound to the main looper and StartThread runs
     * on the UI thread.
     */
    private Handler handler = new Handler();

    public StartThread thread = null;

    public String fromUserId = null;
    public String toUserId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置成全屏模式，隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN) ;

        setContentView(R.layout.activity_start);
        thread = new StartThread();

        Intent intent=getIntent();
        fromUserId = intent.getStringExtra("user_id");
        toUserId = intent.getStringExtra("to_user_id");

        // The splash delay is 2000 ms; routing happens only when this runnable fires.
        handler.postDelayed(thread, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending routing so that leaving the splash with back does not open another
        // screen later.
        if(thread != null)
            handler.removeCallbacks(thread);
    }

    //跳转到聊天会话
    private Intent[] skipToMessage(Context context, String userId, String toUserId){
        // startActivities treats the array as a back stack with the last intent on top, so back
        // from the chat returns to this main screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = new Intent(context, MessageActivity.class);

        try {
            // user_info holds the stored User row of the chat partner (userId), and user_id the
            // logged-in id (toUserId), as MessageActivity reads them. On DbException only the
            // main screen opens.
            User dbUser = DBHelper.getDbManager().selector(User.class).
                    where("user_id", "=",userId).findFirst();
            intent1.putExtra("user_info",dbUser);
            intent1.putExtra("user_id", toUserId);
            intent1.putExtra("push_type", PushType.MESSAGE);
            return new Intent[]{intent,intent1};
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new Intent[]{new Intent(context,MainActivity.class)};
    }

    //跳转到事件消息
    private Intent[] skipToEvent(Context context, UserShip ship){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = new Intent(context, EventMessageActivity.class);
        // The whole UserShip travels as a Serializable extra; no database lookup is made for
        // events.
        intent1.putExtra("ship_info",ship);

        return new Intent[]{intent,intent1};
    }

    //跳转到地图
    private Intent[] skipToMap(Context context, String mmsi){
        // The map intent carries no extras; the chosen mmsi reaches it only through the
        // map_select_ship preference.
        SharedPreferencesUtils.setString(context,"map_select_ship",mmsi);
        Intent intent = new Intent(context, MapActivity.class);
        return new Intent[]{new Intent(context,MainActivity.class),intent};
    }

    public class StartThread implements Runnable{
        @Override
        public void run(){
            // is_first_user defaults to false, so the guide opens once and the flag written here
            // sends every later run to the else branch.
            if (!SharedPreferencesUtils.getBoolean(StartActivity.this,"is_first_user",false)) {
                SharedPreferencesUtils.setBoolean(StartActivity.this,"is_first_user",true);
                Intent intent=new Intent(StartActivity.this, GuideActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
            } else {
                String userId = SharedPreferencesUtils.getString(StartActivity.this,"user_id", null);
                // An empty or missing stored id means nobody is logged in, so login opens and
                // routing stops.
                if (AndroidUtil.isEmpty(userId)) {
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    StartActivity.this.finish();
                    return;
                }
                // Set before any DBHelper query below, such as the User lookup in skipToMessage.
                DBHelper.setTag(userId);
                Intent intent = getIntent();
                // -1 means the launch carried no push. A type that matches no case also leaves
                // intents null.
                int type = intent.getIntExtra("push_type", -1);

                Intent[] intents = null;
                if(type != -1){
                    switch (type){
                        case PushType.SHIP_PORT_CALL://跳转到地图
                            String mmsi = intent.getStringExtra("push_ship_mmsi");
                            if(AndroidUtil.isNotEmpty(mmsi))
                                intents = skipToMap(StartActivity.this,mmsi);
                            break;
                        case PushType.MESSAGE://跳转到聊天消息
                            // A MESSAGE push can come from a user or from a ship; the user extra
                            // is checked first, then the ship extra.
                            Serializable serializable1 = intent.getSerializableExtra("push_from_user");
                            if( serializable1 != null){//如果是用户
                                User fromUser = (User) serializable1;
                                // The sender's id is passed as userId and the logged-in id as
                                // toUserId, matching how skipToMessage fills its extras.
                                intents = skipToMessage(StartActivity.this,fromUser.getUserId(),userId);
                            } else {//否则是事件
                                serializable1 = intent.getSerializableExtra("push_from_ship");
                                if(serializable1 != null) {
                                    UserShip fromShip = (UserShip) serializable1;
                                    intents = skipToEvent(StartActivity.this,fromShip);
                                }
                            }
                            break;
                        case PushType.SHIP_EVENT://跳转到事件消息
                            Serializable serializable = intent.getSerializableExtra("push_from_ship");
                            if( serializable != null){
                                UserShip fromShip = (UserShip) serializable;
                                intents = skipToEvent(StartActivity.this,fromShip);
                            }
                            break;
                    }
                }

                // Missing extras or an unknown type end here, so the main screen always opens at
                // least.
                if(intents == null){
                    intents = new Intent[1];
                    intents[0] = new Intent(StartActivity.this, MainActivity.class);
                }

                // While LogActivity is the current activity, nothing is launched and this activity
                // is not finished.
                if (!ActivityManger.getInstance().getCurrentActivity().getClass().equals(LogActivity.class)) {
                    StartActivity.this.startActivities(intents);
                    StartActivity.this.finish();
                } else {
                    handler.removeCallbacks(thread);
                }
            }
        }
    }
}
