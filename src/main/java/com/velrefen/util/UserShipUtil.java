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
        return  map.get(contact);
    }

    private static void getMap() {
        try {
            // The map is created before the query, so a database failure leaves it empty and it is
            // not retried. Duplicate contacts keep the last MMSI.
            map = new HashMap<>();
            List<UserShip> list = DBHelper.getDbManager().selector(UserShip.class).findAll();
            if (AndroidUtil.isNotEmpty(list)){
                for (UserShip userShip : list) {
                    map.put(userShip.getContact(), userShip.getMmsi());
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
