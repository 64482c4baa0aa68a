/*
 * Pulls the signed-in user's contacts and ship groups from the server and rewrites the local user,
 * group, group-member and ship tables from the reply. init reads the stored user id into a static
 * field and creates the shared instance only when that id is present. sync sends an asynchronous
 * GET whose success callback parses the JSON and hands the groups and contacts to updateUser,
 * which builds the database rows. startTimer repeats sync on a single background thread every
 * INTERVAL seconds, and the static stop shuts that executor down.
 */
package com.velrefen.util.timer;

import android.util.Log;

import com.velrefen.application.MainApplication;
import com.velrefen.constant.Constant;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroup;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.model.request.Contacts;
import com.velrefen.model.request.GroupContact;
import com.velrefen.model.ship.UserShip;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 功能：最新联系人定时拉取服务器数据
 * 拉取间隔：30分钟
 */
@SuppressWarnings("all")
public class ContactTimer {

    private static final String TAG = "ContactTimer";
    /**
     * Shared instance; when init finds no user id it is left unchanged, so it can still be null.
     */
    private static ContactTimer timer = null;
    /**
     * 30 * 60 = 1800 seconds between runs.
     */
    private static final int INTERVAL = 30 * 60;//秒
    private ScheduledExecutorService service = null;
    /**
     * Static, so init must run before sync: it builds the request URL and is the owner id on every
     * UserShip row.
     */
    private static String userId;

    private ContactTimer() {
    }

    /**
     * With an empty stored id this returns whatever instance already exists, or null if none was
     * ever made.
     */
    public static ContactTimer init() {
        userId = SharedPreferencesUtils.getString(MainApplication.getContext(), "user_id", null);
        if (AndroidUtil.isNotEmpty(userId)) {
            timer = new ContactTimer();
        }
        return timer;
    }

    public ContactTimer start() {
        return this;
    }

    /**
     * Nulling the executor lets a later startTimer build a fresh one.
     */
    public static void stop() {
        Log.i(TAG, "init: 关闭同步消息定时器");
        if (timer != null && timer.service != null && !timer.service.isShutdown() && !timer.service.isTerminated()) {
            timer.service.shutdown();
            timer.service = null;
        }
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // A new executor is made only when none is running, so repeated calls do not stack
        // schedules.
        if (service == null || service.isShutdown() || service.isTerminated()) {
            service = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 runs the first sync at once; the catch matters because a task that
            // throws stops all later fixed-rate runs.
            service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        sync(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, INTERVAL, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns before the reply arrives; the timer passes a null listener.
     */
    public void sync(SyncListener listener) throws Exception {
        initContact(listener);
    }

    private void initContact(final SyncListener listener) {
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getCONTACTS(userId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // onResponse fires before parsing and onEnd after the database writes; the error
                // and cancel paths call neither.
                if (listener != null) {
                    listener.onResponse();
                }
                // An unparsable body or a null result leaves every table untouched.
                Contacts contacts = GsonUtil.getObject(result, Contacts.class);
                if (contacts != null && contacts.getResult() != null) {
                    updateUser(contacts.getResult().getGroups(), contacts.getResult().getContacts());
                }
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d(TAG, "onCancelled: 请求超时");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @description 更新用户信息
     */
    private void updateUser(List<GroupContact> groups, List<User> contacts) {
        // Null or empty lists become empty ones, so the tables are still cleared and left empty.
        if (AndroidUtil.isEmpty(groups)) {
            groups = new ArrayList<>();
        }
        if (AndroidUtil.isEmpty(contacts)) {
            contacts = new ArrayList<>();
        }
        // Keyed by user id; a repeated id overwrites the map entry, but the contacts list keeps
        // both copies.
        Map<String, User> userMap = new HashMap<>(32);
        Map<String, User> mmsiUserMap = new HashMap<>(32);
        List<DbGroup> dbGroups = new ArrayList<>();
        List<DbGroupUser> dbGroupUsers = new ArrayList<>();
        for (User user : contacts) {
            userMap.put(user.getUserId(), user);
            user.setFriend(true);
            // Only ship-type users are indexed by mmsi; for a shared mmsi the last user wins.
            if (Constant.SHIP_USER.equals(String.valueOf(user.getUserTypeId()))) {
                mmsiUserMap.put(user.getMmsi(), user);
            }
        }
        for (GroupContact groupContact : groups) {
            DbGroup dbGroup = new DbGroup();
            dbGroup.setGroupId(groupContact.getGroupId());
            dbGroup.setGroupName(groupContact.getShipName());
            dbGroup.setMmsi(groupContact.getMmsi());
            dbGroup.setImei(groupContact.getImei());
            // Only the value 1 marks the group as first.
            dbGroup.setFirst(groupContact.getIsFirst() == 1);
            // Owner taken from a ship contact whose mmsi equals the group's.
            if (AndroidUtil.isNotEmpty(groupContact.getMmsi())
                    && (mmsiUserMap.get(groupContact.getMmsi()) != null)) {
                dbGroup.setUserId(mmsiUserMap.get(groupContact.getMmsi()).getUserId());
                dbGroup.setMmsi(groupContact.getMmsi());
            }
            List<DbGroupUser> groupUsersTemp = new ArrayList<>();
            // The member list is iterated without a null check.
            for (User user : groupContact.getUsers()) {
                DbGroupUser groupUser = new DbGroupUser();
                groupUser.setGroupId(dbGroup.getGroupId());
                groupUser.setUserPosition(user.getUserType());
                groupUser.setUserId(user.getUserId());
                groupUser.setUserName(user.getName());
                groupUser.setHeadImage(user.getHeadImage());
                groupUser.setDelete("1".equals(user.getIsGroupDelete()));
                groupUsersTemp.add(groupUser);
                // A member with the group's mmsi overrides the owner set above; the last such
                // member wins.
                if (user.getMmsi() != null && user.getMmsi().equals(dbGroup.getMmsi())) {
                    dbGroup.setUserId(user.getUserId());
                }
                /*每个船上用户*/
                User newUser = userMap.get(user.getUserId());
                // Members who are not already contacts are appended with friend false so they are
                // stored too; the first copy of an id is kept.
                if (newUser == null) {
                    user.setFriend(false);//非船只联系人
                    userMap.put(user.getUserId(), user);
                    //将住群用户也保存进数据库
                    contacts.add(user);
                }
            }
            dbGroupUsers.addAll(groupUsersTemp);
            dbGroups.add(dbGroup);
        }
        // The ship users (type 1) fill ts_ship, which maps a sender to its ship's mmsi
        // (UserShipUtil) and describes the ship's conversation; the name is its group's.
        List<UserShip> ships = new ArrayList<>();
        for (User user : mmsiUserMap.values()) {
            UserShip ship = new UserShip();
            ship.setUserId(userId);
            ship.setContact(user.getUserId());
            ship.setMmsi(user.getMmsi());
            ship.setUserName(user.getName());
            ship.setUserPosition(user.getUserType());
            ship.setMobile(user.getPhone());
            ship.setHeadImage(user.getHeadImage());
            // If several groups share the mmsi, the last group's name is used.
            for (DbGroup dbGroup : dbGroups) {
                if (user.getMmsi() != null && user.getMmsi().equals(dbGroup.getMmsi())) {
                    ship.setShipNameEN(dbGroup.getGroupName());
                }
            }
            ships.add(ship);
        }
        try {
            // Users, groups and ships are fully replaced. If a step throws, the remaining writes
            // are skipped.
            DBHelper.getDbManager().delete(User.class);
            // With contacts empty, the delete still runs, leaving the user table empty.
            if (AndroidUtil.isNotEmpty(contacts))
                DBHelper.getDbManager().saveOrUpdate(contacts);
            DBHelper.getDbManager().delete(DbGroup.class);
            if (AndroidUtil.isNotEmpty(dbGroups))
                DBHelper.getDbManager().saveOrUpdate(dbGroups);
            DBHelper.getDbManager().delete(UserShip.class);
            // Plain save is enough because the table was just cleared.
            if (AndroidUtil.isNotEmpty(ships))
                DBHelper.getDbManager().save(ships);
            // Unlike the other tables, group members are not deleted first; rows from earlier
            // syncs that are absent now remain, and the table is created on demand.
            if (AndroidUtil.isNotEmpty(dbGroupUsers)) {
                if (!DBHelper.getDbManager().getTable(DbGroupUser.class).tableIsExist()) {
                    DBHelper.getDbManager().getDatabase().execSQL(DbGroupUser.createTable());
                }
                DBHelper.getDbManager().saveOrUpdate(dbGroupUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
