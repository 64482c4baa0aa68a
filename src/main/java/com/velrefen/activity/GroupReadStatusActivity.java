/*
 * Shows who has and has not read one group message, split into read and unread tabs. initData asks
 * the server for the message's read status, and parseData turns each returned entry into a
 * DbGroupMessageStatus row. saveData writes those rows to the local database, then showData reads
 * them back per state and resolves them to stored User records. setView labels both tabs with
 * their counts and shows one list at a time, chosen by isUnReadMode, which the tab buttons switch.
 * readUser and unreadUser are the state the tabs share; they stay null until showData fills them.
 */
package com.velrefen.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.message.GroupReadStatusAdapter;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroupMessageStatus;
import com.velrefen.model.request.GroupReadStatus;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupReadStatusActivity extends BaseAppCompatActivity {

    /**
     * Created once in setView and kept, while its data is swapped on each tab change.
     */
    private GroupReadStatusAdapter adapter;


    @ViewInject(R.id.group_bar_read)
    private TextView barRead;
    @ViewInject(R.id.group_bar_unread)
    private TextView barUnRead;
    @ViewInject(R.id.group_read_list)
    private ListView listView;

    /**
     * Message id from group_msg_id, or -1 when the caller sends none. It is used both in the
     * request and in the local queries.
     */
    private long msgId;
    /**
     * Users who read the message, excluding the current user; null when there are no such rows.
     */
    private List<User> readUser;

    @ViewInject(R.id.group_btn_read)
    private TextView txtRead;
    @ViewInject(R.id.group_btn_unread)
    private TextView txtUnread;


    private List<User> unreadUser;
    /**
     * Starts true, so the unread tab shows first; the tab buttons in onClick flip it.
     */
    private boolean isUnReadMode = true;

    @Override
    protected int getView() {
        return R.layout.activity_group_read_status;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData() {
        String userId = SharedPreferencesUtils.getString(this, "user_id", "");
        msgId = getIntent().getLongExtra("group_msg_id", -1L);

        // The request key joins user id and message id with a bar; for example, user u7 and
        // message 42 give "u7|42".
        String data = userId + "|" + msgId;

        BaseRequesParams requesParams = new BaseRequesParams(HttpConstant.getUrl(HttpConstant.SYNC_READ_STATUS, data));

        x.http().get(requesParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GroupReadStatus status = GsonUtil.getObject(result, GroupReadStatus.class);
                // An unparsable body or an empty status list shows the error toast. A list that
                // parses but yields no rows saves and shows nothing.
                if (status != null && AndroidUtil.isNotEmpty(status.getReadStatusList())) {

                    List<DbGroupMessageStatus> list = parseData(status);
                    if (AndroidUtil.isNotEmpty(list)) {
                        // Saving comes first because showData reads only from the database, not
                        // from this response.
                        saveData(list);
                        showData();
                    }
                } else {
                    Toast toast = Toast.makeText(GroupReadStatusActivity.this, R.string.group_read_status_toast_error, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }

            // Failure, cancellation and completion do nothing, so a failed request leaves the
            // screen without data.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 为数据库准备数据
     *
     * @param status
     */
    private List<DbGroupMessageStatus> parseData(GroupReadStatus status) {
        List<DbGroupMessageStatus> list = new ArrayList<>();
        for (GroupReadStatus.ReadStatus readStatus : status.getReadStatusList()) {
            DbGroupMessageStatus dbGroupMessageStatus = new DbGroupMessageStatus();
            // Each msgId must be numeric before Long.valueOf. The first entry that is not shows
            // the error toast, and the method returns null, dropping the rows already built.
            if (AndroidUtil.isNumber(readStatus.getMsgId())) {
                dbGroupMessageStatus.setMsgId(Long.valueOf(readStatus.getMsgId()));
                // Only the string "1" counts as true for the @ and read flags; any other value,
                // including null, gives false.
                dbGroupMessageStatus.setAt("1".equals(readStatus.getIsAt()));
                dbGroupMessageStatus.setRead("1".equals(readStatus.getIsRead()));
                // The recipient id becomes the row's to value, which showData later uses to look
                // up the User.
                dbGroupMessageStatus.setTo(readStatus.getToId());

                list.add(dbGroupMessageStatus);
            } else {
                Toast toast = Toast.makeText(this, R.string.group_read_status_toast_error, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                return null;
            }
        }
        return list;
    }

    /**
     * 保存阅读状态
     *
     * @param list
     */
    private void saveData(List<DbGroupMessageStatus> list) {
        try {
            // When the table is missing, it is created with the statement DbGroupMessageStatus
            // supplies before the rows are written. Any exception is printed and nothing further
            // happens.
            if (!DBHelper.getDbManager().getTable(DbGroupMessageStatus.class).tableIsExist()) {
                DBHelper.getDbManager().getDatabase().execSQL(DbGroupMessageStatus.createTable());
            }
            DBHelper.getDbManager().saveOrUpdate(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示已阅读人数
     */
    private void showData() {
        try {
            String userId = SharedPreferencesUtils.getString(this, "user_id", "");
            // Selects rows for this message that are read, excludes the current user's own row,
            // and sorts them descending by is_at.
            List<DbGroupMessageStatus> read_list = DBHelper.getDbManager().selector(DbGroupMessageStatus.class)
                    .where("msg_id", "=", msgId)
                    .and("is_read", "=", true)
                    .and("user_id", "!=", userId)
                    .orderBy("is_at", true)
                    .findAll();

            List<DbGroupMessageStatus> unread_list = DBHelper.getDbManager().selector(DbGroupMessageStatus.class)
                    .where("msg_id", "=", msgId)
                    .and("is_read", "=", false)
                    .and("user_id", "!=", userId)
                    .orderBy("is_at", true)
                    .findAll();

            if (AndroidUtil.isNotEmpty(read_list)) {
                List<String> user_id_list = new ArrayList<>();
                for (DbGroupMessageStatus status : read_list) {
                    user_id_list.add(status.getTo());
                }

                // The User query matches ids with in, so users missing from the local table are
                // left out and the count can be lower than the number of status rows.
                readUser = DBHelper.getDbManager().selector(User.class)
                        .where("user_id", "in", user_id_list).findAll();
            } else {
                // Reset to null so a refresh with no read rows clears the previous list.
                readUser = null;
            }

            if (AndroidUtil.isNotEmpty(unread_list)) {
                List<String> user_id_list = new ArrayList<>();
                for (DbGroupMessageStatus status : unread_list) {
                    user_id_list.add(status.getTo());
                }

                unreadUser = DBHelper.getDbManager().selector(User.class)
                        .where("user_id", "in", user_id_list).findAll();
            } else {
                unreadUser = null;
            }


            setView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setView() {
        // A non-empty list shows its count through the formatted string; for example, 3 unread
        // users fill group_read_status_unread_ with "3". Otherwise the plain label is used.
        if (AndroidUtil.isNotEmpty(unreadUser) && unreadUser.size() > 0) {
            txtUnread.setText(String.format(getString(R.string.group_read_status_unread_), String.valueOf(unreadUser.size())));
        } else {
            txtUnread.setText(R.string.group_read_status_unread);
        }

        if (AndroidUtil.isNotEmpty(readUser) && readUser.size() > 0) {
            txtRead.setText(String.format(getString(R.string.group_read_status_read_), String.valueOf(readUser.size())));
        } else {
            txtRead.setText(R.string.group_read_status_read);
        }

        if (adapter == null) {
            adapter = new GroupReadStatusAdapter(this);
        }

        // The active tab gets the primary color on its text and bar, while the other goes black
        // with a transparent bar. The adapter is reattached and given that tab's list, which may
        // be null.
        if (isUnReadMode) {
            txtUnread.setTextColor(getResources().getColor(R.color.colorPrimary));
            barUnRead.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            txtRead.setTextColor(getResources().getColor(R.color.color_black));
            barRead.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            listView.setAdapter(adapter);
            adapter.resetDataSource(unreadUser);
        } else {
            txtUnread.setTextColor(getResources().getColor(R.color.color_black));
            barUnRead.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            txtRead.setTextColor(getResources().getColor(R.color.colorPrimary));
            barRead.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            listView.setAdapter(adapter);
            adapter.resetDataSource(readUser);
        }
    }

    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        switch (id) {
            case R.id.activity_title_back:
                finish();
                break;
            case R.id.group_btn_read:
                // Switching tabs only redraws from readUser and unreadUser; nothing is fetched
                // again.
                isUnReadMode = false;
                setView();
                break;
            case R.id.group_btn_unread:
                isUnReadMode = true;
                setView();
                break;
        }

    }
}
