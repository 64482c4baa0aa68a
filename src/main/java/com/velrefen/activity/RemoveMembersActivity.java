/*
 * Lists the members of one group so that some can be picked for removal. initLayout takes the
 * group id from the intent and initData takes the user id from shared preferences. With network
 * and a user id, the member list is fetched from the server, shown and stored in the local
 * database. Otherwise, or when the response is empty or syncing throws, the locally stored members
 * are shown. showContacts builds the adapter on its first non-empty list and only swaps data after
 * that, while the check callback keeps selectedNum and the two confirm labels in step.
 */
package com.velrefen.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.MemberAdapter;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.model.request.GroupContactResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.NetWorkUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemoveMembersActivity extends BaseAppCompatActivity {

    @ViewInject(R.id.remove_list)
    private ListView listView;
    @ViewInject(R.id.remove_title)
    private TextView removeTitle;
    @ViewInject(R.id.remove_sure)
    private TextView removeSure;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.remove_sures)
    private TextView removeSures;
    private MemberAdapter adapter;
    /**
     * Number of checked rows, kept between 0 and the adapter's row count by the check callback.
     */
    private int selectedNum;
    /**
     * 0 when the intent has no group_contacts_id; that value is still used in the request and in
     * the local query.
     */
    private long groupId;
    private String userId;


    @Override
    protected void initLayout() {
        groupId = getIntent().getLongExtra("group_contacts_id", 0);
    }

    @Override
    protected void initData() {
        userId = SharedPreferencesUtils.getString(this, "user_id", null);
        // userId defaults to null here, so a missing user id also routes to the local database.
        if (NetWorkUtil.isNetWorkAvailable(this) && AndroidUtil.isNotEmpty(userId)) {
            getDataFromServer();
        } else {
            getDataFromLocal();
        }

    }


    private void getDataFromServer() {
        // Condition is user id and group id joined by '|', e.g. u7|15.
        String condition = userId + "|" + groupId;
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getUrl(HttpConstant.SYNC_GROUP_CONTACTS, condition));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GroupContactResponse contactsResponse = GsonUtil.getObject(result, GroupContactResponse.class);
                // A null or empty response falls back to local data, as does any exception while
                // syncing.
                if (contactsResponse != null && AndroidUtil.isNotEmpty(contactsResponse.getGroupContacts())) {
                    //同步联系人
                    try {
                        syncAndShowContacts(contactsResponse.getGroupContacts());
                    } catch (Exception e) {
                        e.printStackTrace();
                        getDataFromLocal();
                    }
                } else {
                    getDataFromLocal();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //获取本地数据
                getDataFromLocal();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getDataFromLocal() {
        try {
            // Two queries: the group's rows not flagged deleted give user ids, then the User table
            // supplies the matching users. With no rows showContacts is not called, so title and
            // list stay as they were; exceptions are only printed.
            List<DbGroupUser> groupUserList = DBHelper.getDbManager().selector(DbGroupUser.class)
                    .where("group_id", "=", groupId).and("is_delete", "=", false).findAll();
            if (AndroidUtil.isNotEmpty(groupUserList)) {
                List<String> userIds = new ArrayList<>();
                for (DbGroupUser dbGroupUser : groupUserList) {
                    userIds.add(dbGroupUser.getUserId());
                }
                List<User> users = DBHelper.getDbManager().selector(User.class).where("user_id", "in", userIds).findAll();
                showContacts(users);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list before writing to the database. If either saveOrUpdate throws, the caller's
     * catch loads local data, which replaces the list just shown through resetDataSource.
     */
    private void syncAndShowContacts(List<GroupContactResponse.GroupContact> groupContacts) throws Exception {
        //存入数据库
        List<String> userIds = new ArrayList<>();
        for (GroupContactResponse.GroupContact contact : groupContacts) {
            userIds.add(contact.getUserId());
        }
        // Existing users for these ids are indexed by id so server fields are written onto stored
        // records; ids not stored yet get a new User with only the id set.
        List<User> allFriend = DBHelper.getDbManager().selector(User.class).where("user_id", "in", userIds).findAll();
        Map<String, User> usersById = new HashMap<>(32);
        for (User user : allFriend) {
            usersById.put(user.getUserId(), user);
        }
        List<DbGroupUser> contacts = new ArrayList<>();
        List<User> userList = new ArrayList<>();
        //所有用户
        for (GroupContactResponse.GroupContact c : groupContacts) {
            User user = usersById.get(c.getUserId());
            if (user == null) {
                user = new User();
                user.setUserId(c.getUserId());
            }
            // Server values overwrite head image, mmsi, user type and phone; the name stays
            // whatever the stored record held.
            user.setHeadImage(c.getHeadImage());
            user.setMmsi(c.getMmsi());
            user.setUserType(c.getUserType());
            user.setPhone(c.getMobile());
            allFriend.add(user);
            //群组联系人
            DbGroupUser contact = new DbGroupUser();
            contact.setGroupId(groupId);
            // Position is copied from the user type; name and head image come from the updated
            // user.
            contact.setUserPosition(user.getUserType());
            contact.setUserId(user.getUserId());
            contact.setUserName(user.getName());
            contact.setHeadImage(user.getHeadImage());
            contacts.add(contact);
            //未删除的群联系人
            if (!contact.isDelete()) {
                userList.add(user);
            }
        }

        //显示列表
        showContacts(userList);
        //存储数据库
        DBHelper.getDbManager().saveOrUpdate(allFriend);
        //保存群用户联系人
        DBHelper.getDbManager().saveOrUpdate(contacts);
    }

    private void showContacts(List<User> userList) {
        // The title count is set even for an empty list, while an empty list leaves the adapter
        // and its rows unchanged.
        setPageTitle(userList.size());
        if (AndroidUtil.isNotEmpty(userList)) {
            // Adapter, check listener and confirm-dialog listener are set up only here, on the
            // first non-empty list.
            if (adapter == null) {
                adapter = new MemberAdapter(this, userList);
                listView.setAdapter(adapter);
                adapter.setChecked(new MemberAdapter.onChecked() {
                    @Override
                    public void checkedChanged(int position, boolean isChecked) {
                        // Checking swaps removeSure for removeSures showing the count. E.g. two
                        // checks show 2, one uncheck shows 1, and unchecking the last brings
                        // removeSure back.
                        if (isChecked) {
                            removeSure.setVisibility(View.GONE);
                            removeSures.setVisibility(View.VISIBLE);
                            if (selectedNum < adapter.getCount()) {
                                selectedNum++;
                                removeSures.setText(String.format(getString(R.string.group_contacts_list_removemember), String.valueOf(selectedNum)));
                            }
                        } else {
                            if (selectedNum > 0) {
                                selectedNum--;
                                removeSures.setText(String.format(getString(R.string.group_contacts_list_removemember), String.valueOf(selectedNum)));
                                removeSure.setVisibility(View.GONE);
                                removeSures.setVisibility(View.VISIBLE);
                                if (selectedNum == 0) {
                                    removeSures.setVisibility(View.GONE);
                                    removeSure.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });

                removeSures.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Both dialog buttons only report the click to VdsAgent; AlertDialog
                        // buttons dismiss the dialog by default.
                        AlertDialog dialog = new AlertDialog.Builder(RemoveMembersActivity.this)
                                .setMessage("移除人员将无法在群内发言、管理船舶的航次")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                    }
                                })
                                .setPositiveButton("确认移除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                    }
                                })
                                .create();
                        VdsAgent.showDialog(dialog);
                    }
                });

            } else {
                adapter.resetDataSource(userList);
            }
        }
    }


    /**
     * Fills the count into the group_contacts_list_removemembers format string.
     */
    private void setPageTitle(int count) {
        removeTitle.setText(String.format(getString(R.string.group_contacts_list_removemembers), String.valueOf(count)));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.back) {
            finish();
        }

    }

    @Override
    protected int getView() {
        return R.layout.activity_remove_members;
    }
}
