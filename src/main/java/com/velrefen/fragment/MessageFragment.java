/*
 * Builds the messages tab from the local xUtils database. initData collects one row per ship group
 * and one per one-to-one conversation, sorts them newest first, then puts the assistant row in
 * front, so the assistant is always at position 0 whatever its time. It then creates or refills
 * the adapter and sends the summed unread count to MainActivity's badge. rowTargets links each
 * one-to-one row to the User or UserShip that openConversation passes to the chat screen. initData
 * runs on every resume and whenever the fragment becomes visible, and it clears rowTargets first.
 */
package com.velrefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.activity.AssistantActivity;
import com.velrefen.activity.EventMessageActivity;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.adapter.message.MainFragmentMessageAdapter;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.Constant;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroup;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.ship.UserShip;
import com.velrefen.model.view.FragmentMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

/**
 * Messages tab: the assistant first, then ship groups and one-to-one conversations (contacts, or
 * ships when the rows carry an mmsi) from the local database, newest first with unread counts.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Most member heads combined into one group avatar.
     */
    private static final int MAX_GROUP_HEADS = 9;

    @ViewInject(R.id.fragment_message_list)
    private ListView listView;

    /**
     * Created on the first successful initData and kept afterwards; later rebuilds only hand it a
     * new list through setList.
     */
    private MainFragmentMessageAdapter adapter;

    /**
     * Once the stored user_id has been loaded as a fallback, it stays. A later change in storage
     * is not picked up unless setUser is called.
     */
    private String userId;

    /**
     * What a one-to-one row opens: the contact User or the UserShip.
     */
    private final Map<FragmentMessage, Serializable> rowTargets = new HashMap<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_message;
    }

    /**
     * Sets whose conversations are shown; without it the logged-in user_id is used.
     */
    public void setUser(String userId) {
        // Takes effect on the next initData; an empty value there falls back to the stored
        // user_id.
        this.userId = userId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks go to openConversation by position, which relies on the adapter holding exactly
        // the rows list that initData built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                openConversation(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read states change inside the chat screens, so the list is rebuilt on return.
        initData();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Only becoming visible triggers a rebuild; hiding leaves the list as it was.
        if (isVisible) {
            initData();
        }
    }

    /**
     * Rebuilds the list from the database and sets the tab badge to the total unread count. Does
     * nothing while no view is attached.
     */
    public void initData() {
        // getActivity, getString and the database-backed rows all need the fragment attached and
        // the view injected.
        if (listView == null || !isAdded()) {
            return;
        }
        if (AndroidUtil.isEmpty(userId)) {
            userId = SharedPreferencesUtils.getString(getActivity(), "user_id", "");
        }
        // setContact and setShip add an entry for each row created in this pass. Clearing first
        // keeps rows from earlier builds from staying referenced.
        rowTargets.clear();
        List<FragmentMessage> conversations = new ArrayList<>();
        // A DbException stops collection where it happens. Rows already added stay and later ones
        // are skipped; for example, a failure in addGroupRows also skips every one-to-one row.
        try {
            addGroupRows(conversations);
            addSingleRows(conversations);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Long.compare(b, a) puts larger times first: rows at 9000 and 5000 come out as 9000,
        // 5000. The sort is stable, so rows with equal times keep their order, with groups before
        // one-to-one rows.
        Collections.sort(conversations, new Comparator<FragmentMessage>() {
            @Override
            public int compare(FragmentMessage a, FragmentMessage b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        // The adapter draws row 0 with the assistant icon.
        List<FragmentMessage> rows = new ArrayList<>();
        rows.add(getAssistantRow());
        rows.addAll(conversations);

        if (adapter == null) {
            adapter = new MainFragmentMessageAdapter(getActivity(), rows);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(rows);
        }

        // The total includes the assistant's own count, because it is in rows. For example,
        // assistant 2, one group 3 and one chat 1 make a badge of 6.
        int unread = 0;
        for (FragmentMessage row : rows) {
            unread += row.getNewCount();
        }
        // If the fragment is hosted by any other activity, the badge is not updated.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUnReadMessageCount(unread);
        }
    }

    /**
     * Position 0 always opens the assistant, matching where initData puts it. After that, a
     * non-zero group id wins, then a UserShip target. Anything else, a User, opens the chat with
     * userId passed along.
     */
    private void openConversation(int position) {
        FragmentMessage row = adapter.getItem(position);
        Intent intent;
        if (position == 0) {
            intent = new Intent(getActivity(), AssistantActivity.class);
        } else if (row.getGroupId() != 0) {
            intent = new Intent(getActivity(), GroupMessageActivity.class);
            intent.putExtra("group_contacts_id", row.getGroupId());
        } else if (rowTargets.get(row) instanceof UserShip) {
            intent = new Intent(getActivity(), EventMessageActivity.class);
            intent.putExtra("ship_info", rowTargets.get(row));
        } else {
            intent = new Intent(getActivity(), MessageActivity.class);
            intent.putExtra("user_info", rowTargets.get(row));
            intent.putExtra("user_id", userId);
        }
        startActivity(intent);
    }

    /**
     * The assistant's latest notice, kept in MainApplication by the sync and the socket.
     */
    private FragmentMessage getAssistantRow() {
        // Starts with an empty preview and the stored unread count. If no usable notice is found
        // below, it stays that way.
        FragmentMessage row = new FragmentMessage(getString(R.string.fragment_message_assistant), "");
        row.setNewCount(MainApplication.ASSISTANT_UNREAD_COUNT);
        // The -1 limit keeps trailing empty fields, so positions stay fixed. "a~b~~" splits into 4
        // fields, where the default limit would give only 2.
        String[] fields = MainApplication.ASSISTANT_MESSAGE.split("~", -1);
        String label = null;
        String ship = null;
        String seconds = null;
        // Types 4 to 7 hold port~time~mmsi~ship; 20 holds mmsi~in/out~area~time~ship~group~...
        if (fields.length >= 4) {
            // With at least 4 fields, fields[3] and fields[1] are taken as ship and time for every
            // type. Only types 4 to 7 set a label, so other types show nothing unless the type 20
            // branch below applies.
            switch (MainApplication.CONTENT_TYPE) {
                case "4":
                    label = getString(R.string.berthed);
                    break;
                case "5":
                    label = getString(R.string.anchored);
                    break;
                case "6":
                    label = getString(R.string.moored);
                    break;
                case "7":
                    label = getString(R.string.underway);
                    break;
            }
            ship = fields[3];
            seconds = fields[1];
        }
        // With 8 or more fields, type 20 replaces the ship and time read above. A direction code
        // other than "1" or "3" leaves label null, and the row shows no preview.
        if ("20".equals(MainApplication.CONTENT_TYPE) && fields.length >= 8) {
            if ("1".equals(fields[1])) {
                label = String.format(getString(R.string.little_assistant_type_in), fields[5]);
            } else if ("3".equals(fields[1])) {
                label = String.format(getString(R.string.little_assistant_type_out), fields[5]);
            }
            // Uses the ship name in fields[4] when present, otherwise the mmsi in fields[0].
            ship = AndroidUtil.isNotEmpty(fields[4]) ? fields[4] : fields[0];
            seconds = fields[3];
        }
        if (label != null) {
            // The label and ship are escaped together, so a ship name containing < or & shows
            // literally in the HTML-rendered row.
            row.setLatestMessage(TextUtils.htmlEncode(label + " " + ship));
            if (AndroidUtil.isNumber(seconds)) {
                // Seconds become milliseconds to match the send times of the other rows; for
                // example, "120" becomes 120000. Text that is not a number leaves the default
                // time.
                row.setTime(Long.valueOf(seconds) * 1000);
            }
        }
        return row;
    }

    /**
     * One row per ship group, with or without messages.
     */
    private void addGroupRows(List<FragmentMessage> rows) throws DbException {
        // No ordering is asked for; group order only matters among rows with equal times after the
        // sort.
        List<DbGroup> groups = DBHelper.getDbManager().selector(DbGroup.class).findAll();
        if (AndroidUtil.isEmpty(groups)) {
            return;
        }
        for (DbGroup group : groups) {
            // group_id is a text column, so the id is compared as a string.
            String groupId = String.valueOf(group.getGroupId());
            FragmentMessage row = new FragmentMessage(group.getGroupName(), "");
            row.setGroupId(group.getGroupId());

            // In xUtils orderBy, true means descending, so findFirst returns the newest message. A
            // group with no messages keeps an empty preview.
            DbGroupMessage latest = DBHelper.getDbManager().selector(DbGroupMessage.class)
                    .where("group_id", "=", groupId)
                    .orderBy("send_time", true).findFirst();
            if (latest != null) {
                row.setLatestMessage(getPreview(latest.getType(), latest.getContent()));
                row.setTime(latest.getSendTime() != null ? latest.getSendTime().getTime() : 0);
                row.setMessageStatus(latest.getStatus());
            }
            // Counts only unread messages from others, so the user's own unread rows never raise
            // the badge.
            row.setNewCount((int) DBHelper.getDbManager().selector(DbGroupMessage.class)
                    .where("group_id", "=", groupId)
                    .and("from", "!=", userId)
                    .and("is_read", "=", false).count());
            // Unlike the count above, this does not exclude the user's own messages: any unread
            // row flagged as at sets the marker.
            row.setAt(DBHelper.getDbManager().selector(DbGroupMessage.class)
                    .where("group_id", "=", groupId)
                    .and("is_read", "=", false)
                    .and("is_at", "=", true).count() > 0);

            // Here the group id is passed as the int, unlike the string used for the message
            // queries.
            List<DbGroupUser> members = DBHelper.getDbManager().selector(DbGroupUser.class)
                    .where("group_id", "=", group.getGroupId())
                    .and("is_delete", "=", false).findAll();
            List<String> heads = new ArrayList<>();
            if (AndroidUtil.isNotEmpty(members)) {
                for (DbGroupUser member : members) {
                    // Keeps the first nine non-empty heads in query order. Members without a head
                    // are skipped and do not count toward the limit.
                    if (AndroidUtil.isNotEmpty(member.getHeadImage()) && heads.size() < MAX_GROUP_HEADS) {
                        heads.add(member.getHeadImage());
                    }
                }
            }
            // No member head leaves null, which the adapter shows as the default ship head.
            row.setHeadImage(heads.isEmpty() ? null : heads.toArray(new String[0]));
            rows.add(row);
        }
    }

    /**
     * One row per one-to-one conversation: rows with an mmsi belong to that ship's event screen,
     * the others to the chat with the other party.
     */
    private void addSingleRows(List<FragmentMessage> rows) throws DbException {
        // Loads the whole one-to-one table, newest first (the true flag means descending), and
        // groups it in a single pass.
        List<DbMessage> messages = DBHelper.getDbManager().selector(DbMessage.class)
                .orderBy("send_time", true).findAll();
        if (AndroidUtil.isEmpty(messages)) {
            return;
        }
        // LinkedHashMap keeps the order in which conversations are first met, which is newest
        // first.
        Map<String, FragmentMessage> byKey = new LinkedHashMap<>();
        for (DbMessage message : messages) {
            // The peer is the other party. With userId "7", a message from "7" to "9" gives "9",
            // and one from "9" to "7" also gives "9".
            String peer = userId.equals(message.getFrom()) ? message.getTo() : message.getFrom();
            boolean isShip = AndroidUtil.isNotEmpty(message.getMmsi());
            // Only plain chats need a peer; ship rows are kept even when the peer is empty.
            if (!isShip && AndroidUtil.isEmpty(peer)) {
                continue;
            }
            // The prefixes keep a ship and a user apart when an mmsi happens to equal a user id.
            String key = isShip ? "ship:" + message.getMmsi() : "user:" + peer;
            FragmentMessage row = byKey.get(key);
            // Messages come newest first, so the first one of a conversation is its latest.
            if (row == null) {
                row = new FragmentMessage();
                row.setToUserId(peer);
                row.setLatestMessage(getPreview(message.getType(), message.getContent()));
                row.setTime(message.getSendTime() != null ? message.getSendTime().getTime() : 0);
                row.setMessageStatus(message.getStatus());
                if (isShip) {
                    setShip(row, message.getMmsi());
                } else {
                    setContact(row, peer);
                }
                byKey.put(key, row);
            }
            // Same rule the chat screens use to mark rows read: addressed to me and unread.
            if (userId.equals(message.getTo()) && !message.isRead()) {
                // Counted across every message of the conversation, not just the latest one.
                row.setNewCount(row.getNewCount() + 1);
            }
        }
        // Added unsorted; initData sorts them together with the group rows.
        rows.addAll(byKey.values());
    }

    /**
     * The placeholder User is stored as the row target, so tapping an unknown sender still opens a
     * chat by id.
     */
    private void setContact(FragmentMessage row, String peer) throws DbException {
        User user = DBHelper.getDbManager().selector(User.class).where("user_id", "=", peer).findFirst();
        if (user == null) {
            // Unknown senders still open a chat, named by their id.
            user = new User();
            user.setUserId(peer);
            user.setName(peer);
        }
        row.setUserName(AndroidUtil.isNotEmpty(user.getName()) ? user.getName() : peer);
        // Always a one-element array, holding an empty string when there is no head. Groups and
        // ships use null in that case instead.
        row.setHeadImage(new String[]{AndroidUtil.isNotEmpty(user.getHeadImage()) ? user.getHeadImage() : ""});
        rowTargets.put(row, user);
    }

    /**
     * Takes the first UserShip with this mmsi; the row then opens the ship event screen with that
     * object.
     */
    private void setShip(FragmentMessage row, String mmsi) throws DbException {
        UserShip ship = DBHelper.getDbManager().selector(UserShip.class).where("mmsi", "=", mmsi).findFirst();
        // Same title rule as the ship event screen.
        String name = AndroidUtil.isEmpty(ship.getShipNameZH()) ? ship.getShipNameEN() : ship.getShipNameZH();
        // Falls back to the mmsi when both names are empty.
        row.setUserName(AndroidUtil.isEmpty(name) ? mmsi : name);
        // null when the ship has no head, the same convention the group rows use.
        row.setHeadImage(AndroidUtil.isNotEmpty(ship.getHeadImage()) ? new String[]{ship.getHeadImage()} : null);
        rowTargets.put(row, ship);
    }

    /**
     * The list line for a message; the adapter renders it as HTML, so text is escaped.
     */
    private String getPreview(int type, String content) {
        // Voice and event types show a fixed title and ignore content. Every other type shows its
        // content escaped, and null content gives an empty line.
        switch (type) {
            case Constant.MessageType.VOICE:
                return getString(R.string.fragment_message_voice);
            case Constant.MessageType.BERTH:
                return getString(R.string.text_event_berth_title);
            case Constant.MessageType.ANCHOR:
                return getString(R.string.text_event_anchor_title);
            case Constant.MessageType.STOP:
                return getString(R.string.text_event_stop_title);
            case Constant.MessageType.DEPARTURE:
                return getString(R.string.text_event_depart_title);
            case Constant.MessageType.LOCATION:
                return getString(R.string.text_event_location_title);
            case Constant.MessageType.ALARM:
                return getString(R.string.text_event_alarm_title);
            default:
                return content == null ? "" : TextUtils.htmlEncode(content);
        }
    }
}
