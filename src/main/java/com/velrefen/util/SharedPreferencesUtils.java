/*
 * Reads and writes typed values in the app's default SharedPreferences under the key names
 * declared here. Every accessor goes through getPreference, which caches the instance in
 * mPreference on first use. Setters write with commit, which blocks until the value is stored.
 */
package com.velrefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {

    /**
     * These strings are the keys stored on the device, so changing a value makes data saved
     * earlier unreachable under the new key.
     */
    public static final String LAST_CHECK_UPDATE = "last_check_update";
    public static final String USER_ID = "user_id";
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_MOBILE = "user_mobile";
    public static final String USER_NAME = "user_name";
    public static final String USER_HEAD_IMAGE = "user_head_image";
    public static final String USER_POSITION = "user_position";
    public static final String USER_DEPARTMENT = "user_department";
    public static final String USER_COMPANY_ID = "user_company_id";
    public static final String USER_COMPANY_NAME = "user_company_name";
    public static final String TOKEN = "token";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String LAST_MESSAGE_UPDATE_TIME = "last_message_update_time";
    public static final String LAST_AREA_UPDATE_TIME = "last_area_update_time";
	public static final String LAST_NETWORK_TYPE = "last_network_type";
	public static final String LAST_NETWORK_ALERT_TIME = "last_network_alert_time";
    public static final String LAST_VERSION_NAME = "last_version_name";
    public static final String PUSH_ID = "push_id";
    public static final String MMSI_LIST = "mmsi_list";
    public static final String MAP_SEARCH_SHIP = "map_search_ship";
    public static final String MAP_SELECT_MMSI = "map_select_ship";
    public static final String IS_FIRST_USE = "is_first_user";

    /**
     * Created from whichever context first calls getPreference; later contexts are ignored.
     */
    static public SharedPreferences mPreference = null;

    static public SharedPreferences getPreference(Context context){
        if(mPreference == null){
            mPreference = PreferenceManager.getDefaultSharedPreferences(context);

        }
        return mPreference;
    }

    static public void setInteger(Context context , String key, int value){
        // commit's success flag is discarded, so callers cannot tell whether the write reached
        // storage.
        getPreference(context).edit().putInt(key, value).commit();
    }

    static public int getInteger(Context context, String key, int defaultValue){
        // Reading a key stored under another type throws ClassCastException.
        return getPreference(context).getInt(key, defaultValue);
    }

    static public void setString(Context context , String key, String value){
        getPreference(context).edit().putString(key, value).commit();
    }

    static public String getString(Context context, String key){
        // Returns null when the key is missing.
        return getPreference(context).getString(key, null);
    }

    static public String getString(Context context, String key, String defaultString){
        return getPreference(context).getString(key, defaultString);
    }

    static public boolean getBoolean(Context context, String key, boolean defaultValue){
        return getPreference(context).getBoolean(key, defaultValue);
    }

    static public void setBoolean(Context context, String key, boolean value){
        getPreference(context).edit().putBoolean(key, value).commit();
    }

	/**
	 * value must not be null, since putFloat takes a primitive float and unboxing null throws
	 * NullPointerException.
	 */
	static public void setFloat(Context context, String key, Float value){
		getPreference(context).edit().putFloat(key, value).commit();
	}

	static public Float getFloat(Context context, String key, Float defaultValue){
		// A null default is replaced by 0.0f before the lookup.
		return getPreference(context).getFloat(key, defaultValue != null ? defaultValue : 0.0f);
	}

    static public void setLong(Context context, String key, Long value){
        // value must not be null, as unboxing it for putLong throws.
        getPreference(context).edit().putLong(key, value).commit();
    }

    static public Long getLong(Context context, String key, Long defaultValue){
        // defaultValue must not be null for the same unboxing reason, even when the key exists.
        return getPreference(context).getLong(key, defaultValue);
    }
}
