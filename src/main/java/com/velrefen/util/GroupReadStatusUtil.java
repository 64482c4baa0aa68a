/*
 * Pulls read flags and related fields for group messages from the server into the local database,
 * and counts unread rows per message. syncGroupStatus sends the group id and message ids as one
 * request path. It turns the JSON reply into DbGroupMessageStatus rows with parseData, stores them
 * with saveData and then calls the listener. getUnReadCount works on its own, querying
 * ts_ship_group_message_status with raw SQL for rows whose is_read is 0.
 */
package com.velrefen.util;

import android.database.Cursor;
import android.util.LongSparseArray;

import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.db.DbGroupMessageStatus;
import com.velrefen.model.request.GroupReadStatus;
import com.velrefen.util.Http.BaseRequesParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GroupReadStatusUtil {

    public static void syncGroupStatus(List<Long> msgIdList, String groupId, SyncListener syncListener) {

        StringBuilder builder = new StringBuilder();
        builder.append(groupId);
        int index = 0;
        // The path is the group id, then | before the first id and ~ between the rest: group g
        // with ids 5, 7, 9 gives g|5~7~9, and an empty list leaves just g.
        for (Long aLong : msgIdList) {
            if (index == 0) {
                builder.append("|");
            } else {
                builder.append("~");
            }
            index++;
            builder.append(aLong);
        }

        String url = HttpConstant.getUrl(HttpConstant.SYNC_READ_STATUS, builder.toString());
        BaseRequesParams params = new BaseRequesParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GroupReadStatus status = GsonUtil.getObject(result, GroupReadStatus.class);
                if (status != null && AndroidUtil.isNotEmpty(status.getReadStatusList())) {
                    List<DbGroupMessageStatus> dbGroupMessageStatuses = parseData(status);
                    // parseData returns null when any msgId is not numeric, so one bad entry drops
                    // the whole reply and the listener hears nothing.
                    if (AndroidUtil.isNotEmpty(dbGroupMessageStatuses)) {
                        saveData(dbGroupMessageStatuses);
                        // onEnd fires only after at least one row was parsed and saveData
                        // returned; saveData swallows its own errors, so reaching here does not
                        // prove the rows were stored.
                        syncListener.onEnd();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                syncListener.onError(ex.getMessage());
            }

            // A cancelled request reports nothing to syncListener.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static LongSparseArray<Integer> getUnReadCount(List<Long> msgIdList) {
        StringBuilder builder = new StringBuilder();
        for (Long aLong : msgIdList) {
            builder.append(aLong);
            builder.append(",");
        }
        String s = builder.toString();
        // Cuts the trailing comma, so ids 5, 7 give 5,7; msgIdList must hold at least one id, as
        // substring on an empty string throws.
        String s1 = s.substring(0,s.length()-1);
        String sql = "select count(*) count, msg_id from ts_ship_group_message_status where msg_id in (" +
                s1 + ") and is_read = 0 group by msg_id";
        try {
            Cursor cursor = DBHelper.getDbManager().execQuery(sql);
            LongSparseArray<Integer> unReadMsgCount = new LongSparseArray<>(64);
            if (cursor.moveToFirst()) {
                do {
                    // Each row pairs a msg_id with its count of unread rows; message ids with no
                    // unread rows are absent from the result rather than mapped to 0.
                    unReadMsgCount.put(cursor.getLong(cursor.getColumnIndex("msg_id")),
                            cursor.getInt(cursor.getColumnIndex("count")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return unReadMsgCount;
        } catch (DbException e) {
            e.printStackTrace();
            // null signals a database error, while an empty array means no unread rows.
            return null;
        }
    }

    private static void saveData(List<DbGroupMessageStatus> dbGroupMessageStatuses) {
        try {
            // saveOrUpdate needs the table to exist, so it is created from
            // DbGroupMessageStatus.createTable when missing.
            if (!DBHelper.getDbManager().getTable(DbGroupMessageStatus.class).tableIsExist()) {
                DBHelper.getDbManager().getDatabase().execSQL(DbGroupMessageStatus.createTable());
            }
            DBHelper.getDbManager().saveOrUpdate(dbGroupMessageStatuses);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<DbGroupMessageStatus> parseData(GroupReadStatus data) {
        List<DbGroupMessageStatus> statuses = new ArrayList<>();

        for (GroupReadStatus.ReadStatus readStatus : data.getReadStatusList()) {
            DbGroupMessageStatus s = new DbGroupMessageStatus();
            // A non-numeric msgId aborts the whole batch with null rather than skipping that
            // entry.
            if (AndroidUtil.isNumber(readStatus.getMsgId())) {
                s.setMsgId(Long.valueOf(readStatus.getMsgId()));
                // Only the string 1 sets a flag; anything else, including null, leaves it false.
                s.setAt("1".equals(readStatus.getIsAt()));
                s.setRead("1".equals(readStatus.getIsRead()));
                s.setTo(readStatus.getToId());
                statuses.add(s);
            } else {
                return null;
            }
        }

        return statuses;
    }
}
