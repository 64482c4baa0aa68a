/*
 * Lets the user pick group members to @-mention and returns the picks to the caller. The group id
 * comes from the intent, and getDataFromLocal reads that group's members from the local database.
 * showContacts drops the current user before handing the rest to GroupAtAdapter. Row taps and the
 * adapter's OnSelect callback both record choices in atMap, which setTxtConfirm counts for the
 * confirm label. Confirming packs the chosen users into the result intent and closes the screen.
 */
package com.velrefen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.message.GroupAtAdapter;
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

public class GroupATListActivity extends BaseAppCompatActivity {

    private static final String TAG = "GroupATListActivity";


    /**
     * Created on the first non-empty showContacts call and reused after that, so later calls only
     * swap its data.
     */
    private GroupAtAdapter adapter;

    private long groupId;
    @ViewInject(R.id.group_contacts_list)
    private ListView listView;
    /**
     * The current user's id from shared preferences. showContacts uses it to hide that user from
     * the list; it is null when nothing is saved.
     */
    private String userId;

    @ViewInject(R.id.group_contacts_list_confirm)
    private TextView txtConfirm;

    /**
     * 存储所有被@的人的信息
     */
    private Map<String, User> atMap = new HashMap<>(16);
    @ViewInject(R.id.activity_title)
    private TextView txtTitle;

    @Override
    protected int getView() {
        return R.layout.activity_at_contacts;
    }

    @Override
    protected void initLayout() {
        // Defaults to 0 when the caller passes no group id, so only members stored under group id
        // 0 would then match in getDataFromLocal.
        groupId = getIntent().getLongExtra("group_contacts_id", 0L);
    }

    @Override
    protected void initData() {
        // Must be read before getDataFromLocal, since showContacts compares each row's id against
        // it.
        userId = SharedPreferencesUtils.getString(this, "user_id", null);
        getDataFromLocal();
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
        // Indexes the stored users by id so each response entry updates its existing record
        // instead of creating a second User.
        Map<String, User> userDbMap = new HashMap<>(32);
        for (User user : user_list) {
            userDbMap.put(user.getUserId(), user);
        }

        List<DbGroupUser> re_group_user_list = new ArrayList<>();
        List<User> re_user_list = new ArrayList<>();

        //用户信息转换
        for (GroupContactResponse.GroupContact groupContact : groupContacts) {
            // A contact with no stored record gets a new User holding only its id. In both cases
            // the lines below then copy head image, mmsi, type and phone from the response.
            User user = userDbMap.get(groupContact.getUserId());
            if (user == null) {
                user = new User();
                user.setUserId(groupContact.getUserId());
            }
            user.setHeadImage(groupContact.getHeadImage());
            user.setMmsi(groupContact.getMmsi());
            user.setUserType(groupContact.getUserType());
            user.setPhone(groupContact.getMobile());
            // user_list is the list returned by the query, so after the loop it holds the fetched
            // records plus every processed contact, and all of them are written by the
            // saveOrUpdate below.
            user_list.add(user);

            DbGroupUser re_group_user = new DbGroupUser();
            re_group_user.setGroupId(groupId);
            re_group_user.setUserPosition(user.getUserType());
            re_group_user.setUserId(user.getUserId());
            re_group_user.setUserName(user.getName());
            re_group_user.setHeadImage(user.getHeadImage());
            // The delete flag comes from the User's own isGroupDelete value, which the response
            // fields above do not set. Only the string "1" counts as deleted.
            re_group_user.setDelete("1".equals(user.getIsGroupDelete()));
            re_group_user_list.add(re_group_user);

            // Deleted members are still written to the database but are left out of the list that
            // is shown.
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
            // Selects only members of this group that are not marked deleted; a second query then
            // loads their User records by id. Any database exception is printed and the list stays
            // as it was.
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
        // An empty list does nothing, so any earlier rows stay on screen.
        if (AndroidUtil.isNotEmpty(user_list)) {
            //把自己的近联系人列表中去掉
            int ownIndex = -1;
            // Scans the whole list and keeps the last index whose id equals userId. For ids [a,
            // me, b], ownIndex ends at 1 and removing it leaves [a, b]. Only one entry is removed,
            // and the caller's list is changed in place.
            for (int i = 0; i < user_list.size(); i++) {
                if (user_list.get(i).getUserId().equals(userId)) {
                    ownIndex = i;
                }
            }
            if (ownIndex >= 0) {
                user_list.remove(ownIndex);
            }


            if (adapter == null) {
                adapter = new GroupAtAdapter(this, user_list, new OnSelect());
                //点击行时切换选中状态
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        VdsAgent.onItemClick(this, adapterView, view, position, l);
                        // The row's tag holds the adapter's ViewHolder; without one the tap is
                        // ignored.
                        GroupAtAdapter.ViewHolder holder = (GroupAtAdapter.ViewHolder) view.getTag();
                        if (holder != null) {
                            // Flips the check box, then mirrors the new state into atMap.
                            // Selecting stores the user; deselecting stores null under the same
                            // key rather than removing it, and setTxtConfirm treats null as not
                            // chosen.
                            boolean selected = !holder.btnCheck.isChecked();
                            holder.btnCheck.setChecked(selected);
                            User user = adapter.getItem(position);
                            if (selected) {
                                atMap.put(user.getUserId(), user);
                            } else {
                                atMap.put(user.getUserId(), null);
                            }

                            setTxtConfirm();
                        }
                    }
                });
                // The row listener is attached only here with the new adapter, so later
                // resetDataSource calls don't add it again.
                listView.setAdapter(adapter);
            } else {
                adapter.resetDataSource(user_list);
            }
        }
    }

    /**
     * Given to the adapter. Unlike the row listener, it reads the check box state as it already
     * is, without toggling, and records it in atMap the same way.
     */
    class OnSelect implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            VdsAgent.onItemClick(this, adapterView, view, position, l);
            //通过点击行保存状态
            GroupAtAdapter.ViewHolder holder = (GroupAtAdapter.ViewHolder) view.getTag();
            if (holder != null) {
                boolean selected = holder.btnCheck.isChecked();
                User user = adapter.getItem(position);
                if (selected) {
                    atMap.put(user.getUserId(), user);
                } else {
                    atMap.put(user.getUserId(), null);
                }

                setTxtConfirm();
            }

        }
    }

    /**
     * 更新确定的人数
     */
    public void setTxtConfirm() {
        int count = 0;
        // Counts only non-null values, since deselected users stay in the map as null. For
        // example, {a: userA, b: null, c: userC} gives 2, shown through the text_confirm_count
        // format; a count of 0 falls back to the plain label.
        for (String key : atMap.keySet()) {
            if (atMap.get(key) != null) {
                count++;
            }
        }
        if (count == 0) {
            txtConfirm.setText(getString(R.string.text_confirm));
        } else {
            txtConfirm.setText(String.format(getString(R.string.text_confirm_count), String.valueOf(count)));
        }
    }


    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        // Back closes the screen without setting a result; confirm returns the selection.
        switch (id) {
            case R.id.activity_title_back:
                this.finish();
                break;
            case R.id.group_contacts_list_confirm:
                backToCommunication();
                break;
        }
    }

    /**
     * 将已选择的@放回聊天界面
     */
    public void backToCommunication() {
        ArrayList<User> userList = new ArrayList<>();

        // HashMap iteration has no fixed order, so the returned list need not follow the order in
        // which users were picked.
        for (String key : atMap.keySet()) {
            if (atMap.get(key) != null) {
                userList.add(atMap.get(key));
            }
        }

        Intent intent = new Intent();
        // The chosen users travel under the key at_user_list, and RESULT_OK is set even when none
        // are selected.
        intent.putExtra("at_user_list", userList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
