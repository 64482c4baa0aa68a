/*
 * Turns a tap on a push notification into an activity launch: the receiver reads the app status
 * and the push extras, then starts MainActivity or the package's launch intent with extras copied
 * for the push type. Exceptions during this are caught and printed, so a bad extra or a failed
 * start ends quietly instead of crashing the receiver. The private helpers build their own
 * activity stacks from a user, a ship or a ship id.
 */
package com.velrefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrefen.activity.EventMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.constant.PushType;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.ship.UserShip;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import org.xutils.ex.DbException;

/**
 * Handles a tap on a push notification. It either opens MainActivity or launches the app from its
 * launcher (StartActivity) with extras chosen by push type.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A status of 2 opens MainActivity directly. Any other value goes through the app's
            // launch intent.
            int status = AndroidUtil.getAppStatus(context, "com.velrefen");
            String userId = intent.getStringExtra("push_user_id");
            // A missing push_type reads as -1, and any type that matches no case below leaves the
            // launch intent without push extras.
            int type = intent.getIntExtra("push_type", -1);
            if (2 == status) {
                Intent main = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                // Activity, and starting an activity from it without this flag throws.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(main);
            } else {
                // This returns null when the package has no launcher activity, and then nothing is
                // started.
                Intent launchIntent = context.getPackageManager().
                        getLaunchIntentForPackage("com.velrefen");
                if (null != launchIntent) {

                    // Each case copies only the extras its target needs: MESSAGE forwards the user
                    // id, sender and ship, SHIP_EVENT the user id and ship, and SHIP_PORT_CALL
                    // only the MMSI. push_type is then rewritten with the matched constant.
                    switch (type) {
                        case PushType.MESSAGE:
                            launchIntent.putExtra("push_user_id", userId);
                            launchIntent.putExtra("push_from_user", intent.getSerializableExtra("push_from_user"));
                            launchIntent.putExtra("push_from_ship", intent.getSerializableExtra("push_from_ship"));
                            launchIntent.putExtra("push_type", PushType.MESSAGE);
                            break;
                        case PushType.SHIP_EVENT:
                            launchIntent.putExtra("push_user_id", userId);
                            launchIntent.putExtra("push_from_ship", intent.getSerializableExtra("push_from_ship"));
                            launchIntent.putExtra("push_type", PushType.SHIP_EVENT);
                            break;
                        case PushType.SHIP_PORT_CALL:
                            launchIntent.putExtra("push_ship_mmsi", intent.getStringExtra("push_ship_mmsi"));
                            launchIntent.putExtra("push_type", PushType.SHIP_PORT_CALL);
                            break;
                    }
                    context.startActivity(launchIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts MainActivity and MessageActivity as one stack, so MessageActivity shows on top with
     * MainActivity behind it. The user row is looked up by user_id and passed as user_info, and a
     * DbException stops the method before anything is started.
     */
    private void skipToMessage(Context context, String userId, String withUserId) {
        Intent main = new Intent(context, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = new Intent(context, MessageActivity.class);
        try {
            User user = DBHelper.getDbManager().
                    selector(User.class).where("user_id", "=", userId).findFirst();
            intent.putExtra("user_info", user);
            intent.putExtra("user_id", withUserId);
            intent.putExtra("push_type", PushType.MESSAGE);
            context.startActivities(new Intent[]{main, intent});
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same two-activity stack as skipToMessage, passing the ship as ship_info to
     * EventMessageActivity, with no database lookup.
     */
    private void skipToEvent(Context context, UserShip ship) {
        Intent main = new Intent(context, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = new Intent(context, EventMessageActivity.class);
        intent.putExtra("ship_info", ship);
        context.startActivities(new Intent[]{main, intent});

    }

    /**
     * Saves the ship id under map_select_ship before MapActivity starts, so the value is already
     * in place when that activity runs.
     */
    private void skipToMap(Context context, String userShipId) {
        SharedPreferencesUtils.setString(context, "map_select_ship", userShipId);
        Intent mapIntent = new Intent(context, MapActivity.class);
        context.startActivity(mapIntent);

    }
}
