/*
 * Groups the app's shared keys and codes as nested holders of static constants. These are string
 * keys for passing values between screens and into preferences, numeric codes for socket packets
 * and message kinds, and date patterns. Nothing here holds state or runs code. A value matters
 * only where the same string or number is written in one place and read in another, so changing
 * one breaks data stored or sent under the old value.
 */
package com.velrefen.constant;

public class Constant {

    /**
     * Keys for values carried between components; MESSAGE_USER_ID has the same text as
     * ShredPreferenceKey.USER_ID, but the two are used in separate stores.
     */
    @SuppressWarnings("unused")
    public static class BundleKey {
        public static final String GROUP_MSG_ID = "group_msg_id";
        public static final String GROUP_CONTACTS_ID = "group_contacts_id";
        public static final String GROUP_CONTACTS_MODE = "group_contacts_mode";
        public static final String MESSAGE_USER_INFO = "user_info";
        public static final String MESSAGE_SHIP_INFO = "ship_info";
        public static final String MESSAGE_USER_ID = "user_id";
        public static final String MESSAGE_TO_USER_ID = "to_user_id";
        public static final String FORGET_PWD_ACCOUNT = "forget_pwd_account";
        public static final String FORGET_PWD_CODE = "forget_pwd_code";
        public static final String UPDATE_URL = "app_update_url";
        public static final String SHIP_DYNAMIC = "ship_dynamic";
        public static final String REPORT_INFO = "report_info";
        public static final String PUSH_TYPE = "push_type";
        public static final String PUSH_FROM_USER = "push_from_user";
        public static final String PUSH_FROM_SHIP = "push_from_ship";
        public static final String PUSH_USER_ID = "push_user_id";
        public static final String PUSH_SHIP_MMSI = "push_ship_mmsi";
    }

    @SuppressWarnings("unused")
    public static class ShredPreferenceKey {
        public static final String USER_ID = "user_id";
    }

    public static final int MAX_MESSAGE_SYNC_INTERVAL = 0;

    /**
     * Ten minutes in milliseconds: 1000 times 60 times 10 gives 600000.
     */
    public static final int NONE_NETWORK_ALERT_INTERVAL = 1000 * 60 * 10;

    public static final String COMMON = "~";

    @SuppressWarnings("unused")
    public static class ConfirmationFlagType{
        public static final String COMMUNICATION = "01";
        public static final String COMMUNICATION_RECEIPT = "02";
    }

    /**
     * Packet types run from 1 to 7 with no gaps, and the group kinds 5, 6 and 7 follow the
     * one-to-one kinds 2, 3 and 4 in the same order.
     */
    @SuppressWarnings("unused")
    public static class SocketPackageType {
        public static final int HEARTBEAT_PACKAGE = 1;
        public static final int MESSAGE_PACKAGE = 2;
        public static final int NOTIFICATION_PACKAGE = 3;
        public static final int CONFIRMATION = 4;
        public static final int GROUP_MESSAGE_PACKAGE = 5;
        public static final int GROUP_NOTIFICATION_PACKAGE = 6;
        public static final int GROUP_CONFIRMATION = 7;
    }

    /**
     * Values are neither ordered nor contiguous: CUSTOM is 2 though it is listed last, 10 and 12
     * to 19 are unused, and no two constants share a value, so a switch over them has no clashing
     * cases.
     */
    @SuppressWarnings("unused")
    public static class MessageType {
        public static final int STRING = 0;
        public static final int IMAGE = 1;
        public static final int VOICE = 3;
        public static final int BERTH = 4;
        public static final int ANCHOR = 5;
        public static final int STOP = 6;
        public static final int DEPARTURE = 7;
        public static final int LOCATION = 8;
        public static final int ALARM = 9;
        public static final int COMMUNICATION_RECEIPT = 11;
        public static final int LOST_CONNECTION = 88;
        public static final int REPOTT_REMIND = 90;
        public static final int CUSTOM = 2;
        public static final int AREA_NOTIFY_TYPE = 20;
    }

    public static final String SHIP_USER = "1";

    @SuppressWarnings("unused")
    public static class ActivityResultKey {
        public static final String AT_USER_LIST = "at_user_list";
        public static final String REPORT_UNION_ID = "report_union_id";
    }
    /**
     * Year-month-day plus hour and minute, where HH is the 0 to 23 hour and mm is minutes, in
     * date-formatter pattern syntax.
     */
    public static final String DYNAMIC_REPORT_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * The same layout as the pattern above, without the year.
     */
    public static final String SIMPLE_TIME_FORMAT = "MM-dd HH:mm";
}
