package com.velrefen.util;

import com.velrefen.db.DBHelper;
import com.velrefen.model.ship.UserShip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShipUtil {
    private static Map<String, String> map;
    /**
     * Returns null for a contact with no stored ship. The map is built once and never reloaded, so
     * later database changes are not seen.
     */
    public static String getUserMmsi(String contact){
        if (map == null){
            getMap();
        }
        return map == null ? null : map.get(contact);
    }

    private static void getMap() {
        try {
            // The map is kept only once the query succeeded, so a database failure is retried on
            // the next lookup. Duplicate contacts keep the last MMSI.
            Map<String, String> loaded = new HashMap<>();
            List<UserShip> list = DBHelper.getDbManager().selector(UserShip.class).findAll();
            if (AndroidUtil.isNotEmpty(list)){
                for (UserShip userShip : list) {
                    loaded.put(userShip.getContact(), userShip.getMmsi());
                }
            }
            map = loaded;
        }catch (Exception e){e.printStackTrace();}
    }
}
