/*
 * Shows the members of one group and lets the user move on to screens that remove or add members.
 * initLayout reads the group id and a mode value from the intent. initData then reads the current
 * user id and loads the group's non-deleted members from the local database. showContacts puts the
 * member count in the title and fills the list through GroupContactAdapter, reusing the adapter on
 * later calls. The title's minus and plus views open RemoveMembersActivity and AddMembersActivity
 * with the same group id.
 */
package com.velrefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.message.GroupContactAdapter;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.model.request.GroupContactResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class GroupContactsListActivity extends BaseAppCompatActivity {
    public static final int MODE_AT = 1;


    /**
     * Built on the first non-empty showContacts call and reused after that.
     */
    private GroupContactAdapter adapter;

    private long groupId;
    @ViewInject(R.id.group_contacts_list)
    private ListView listView;
    @ViewInject(R.id.activity_title_minus_sign)
    private TextView minus_sign;
    private int mode;
    @ViewInject(R.id.activity_title_plus)
    private TextView plus;
    private String userId;

    @ViewInject(R.id.activity_title)
    private TextView txtTitle;


    @Override
    protected int getView() {
        return R.layout.activity_group_contacts;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initLayout() {
        Intent intent = getIntent();

        // Both extras default to 0 when missing; a group id of 0 only matches members stored under
        // that id.
        mode = intent.getIntExtra("group_contacts_mode", 0);
        groupId = intent.getLongExtra("group_contacts_id", 0L);

        setMode();
    }

    private void setMode() {
    }

    @Override
    protected void initData() {
        // Read with a null default. showContacts does not filter on it, so the current user stays
        // in the list and in the title count.
        userId = SharedPreferencesUtils.getString(this, "user_id", null);

        getDataFromLocal();
    }

    /**
     * Fills the group_contacts_list_text format with the count; for example, 5 members put "5"
     * into the title.
     */
    private void setPageTitle(int cnt) {
        txtTitle.setText(String.format(getString(R.string.group_contacts_list_text), String.valueOf(cnt)));
    }

    /**
     * 同步请求回来的联系人，并展示到界面上（更新本地数据库）
     *
     * @param groupContacts 请求回来的联系人
     * @throws Exception
     */
    private void syncAndShowContacts(List<GroupContactResponse.GroupContact> groupContacts) throws Exception {
        //查询是否有之前的用户数据
        List<String> userIdList = new ArrayList<>();
        for (GroupContactResponse.GroupContact groupContact : groupContacts) {
            userIdList.add(groupContact.getUserId());
        }

        //已查询到的用户数据
        List<User> user_list = DBHelper.getDbManager().selector(User.class).where("user_id", "in", userIdList).findAll();
        // Existing users keyed by id, so each response contact updates its stored record instead
        // of adding a new one.
        Map<String, User> userDbMap = new HashMap<>(32);
        for (User user : user_list) {
            userDbMap.put(user.getUserId(), user);
        }

        List<DbGroupUser> re_group_user_list = new ArrayList<>();
        List<User> re_user_list = new ArrayList<>();

        //用户信息转换
        for (GroupContactResponse.GroupContact groupContact : groupContacts) {
            // A missing record becomes a new User holding only the id. Head image, mmsi, type and
            // phone are then copied from the response in both cases.
            User user = userDbMap.get(groupContact.getUserId());
            if (user == null) {
                user = new User();
                user.setUserId(groupContact.getUserId());
            }
            user.setHeadImage(groupContact.getHeadImage());
            user.setMmsi(groupContact.getMmsi());
            user.setUserType(groupContact.getUserType());
            user.setPhone(groupContact.getMobile());
            // Added to the queried list, so the saveOrUpdate below writes the fetched records
            // together with every processed contact.
            user_list.add(user);

            DbGroupUser re_group_user = new DbGroupUser();
            re_group_user.setGroupId(groupId);
            re_group_user.setUserPosition(user.getUserType());
            re_group_user.setUserId(user.getUserId());
            re_group_user.setUserName(user.getName());
            re_group_user.setHeadImage(user.getHeadImage());
            // Only the string "1" in the User's isGroupDelete marks the member deleted. Deleted
            // members are saved but kept out of the displayed list.
            re_group_user.setDelete("1".equals(user.getIsGroupDelete()));
            re_group_user_list.add(re_group_user);

            if (!re_group_user.isDelete()) {
                re_user_list.add(user);
            }
        }

        //展示到界面上
        showContacts(re_user_list);
        //更新到本地数据库

        DBHelper.getDbManager().saveOrUpdate(user_list);
        DBHelper.getDbManager().saveOrUpdate(re_group_user_list);


    }

    /**
     * 获取本地用户数据库的联系人，并展示到界面上
     */
    private void getDataFromLocal() {
        try {
            // Runs two queries: membership rows for this group that are not marked deleted, then
            // the User records for their ids. Exceptions are printed and leave the screen as it
            // was.
            List<DbGroupUser> re_group_user_list = DBHelper.getDbManager().selector(DbGroupUser.class).where("group_id", "=", groupId).and("is_delete", "=", false).findAll();

            if (AndroidUtil.isNotEmpty(re_group_user_list)) {
                List<String> list = new ArrayList<>();
                for (DbGroupUser re_group_user : re_group_user_list) {
                    list.add(re_group_user.getUserId());
                }
                List<User> user_list = DBHelper.getDbManager().selector(User.class).where("user_id", "in", list).findAll();
                showContacts(user_list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContacts(List<User> user_list) {
        // The title is set before the empty check, so an empty result still shows a count of 0
        // while the list keeps any earlier rows.
        setPageTitle(user_list.size());
        if (AndroidUtil.isNotEmpty(user_list)) {


            if (adapter == null) {
                adapter = new GroupContactAdapter(this, user_list);
                listView.setAdapter(adapter);
            } else {
                adapter.resetDataSource(user_list);
            }
        }
    }


    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        // Back closes the screen. The minus and plus views open the member-editing screens without
        // waiting for a result.
        switch (id) {
            case R.id.activity_title_back:
                this.finish();
                break;

            case R.id.activity_title_minus_sign:
                // The remove and add screens get the group id.
                Intent intent = new Intent(this, RemoveMembersActivity.class);
                intent.putExtra("group_contacts_id", groupId);
                startActivity(intent);
                break;

            case R.id.activity_title_plus:
                startActivity(new Intent(this, AddMembersActivity.class).putExtra("group_contacts_id", groupId));
                break;

        }
    }


}
