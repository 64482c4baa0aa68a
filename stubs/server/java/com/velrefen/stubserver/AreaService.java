// Stand-in backend (stubs/server): the /easyShippingService/ form POSTs of the app's settings
// server (answers {"code":0,"message":"ok","result":...}).
package com.velrefen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import com.velrefen.stubserver.State.AreaGroup;
import com.velrefen.stubserver.State.RemindSetting;
import com.velrefen.stubserver.State.Ship;

import static com.velrefen.stubserver.AppService.obj;

/** Reads and toggles the notification, area group and ship alert switches. */
class AreaService {
    private final State state;

    AreaService(State state) {
        this.state = state;
    }

    String handle(String path, Map<String, String> p) {
        synchronized (state) {
            String userId = p.get("userId");
            if (userId == null || state.user(userId) == null) {
                return fail("Unknown user");
            }
            switch (path) {
                case "news/getUserRemindSetUp": {
                    JsonArray list = new JsonArray();
                    for (RemindSetting r : state.remindSettingsOf(userId)) {
                        list.add(obj("id", r.id, "name", r.name, "isCheck", r.isCheck));
                    }
                    return ok(list);
                }
                case "news/remindSetUpByUser": {
                    for (RemindSetting r : state.remindSettingsOf(userId)) {
                        if (r.id.equals(p.get("id"))) {
                            r.isCheck = "1".equals(p.get("isOpen")) ? 1 : 0;
                            return ok(null);
                        }
                    }
                    return fail("Unknown setting");
                }
                case "area/queryUserAreaGourp": {
                    JsonArray list = new JsonArray();
                    Map<String, Boolean> on = state.areaGroupSwitchesOf(userId);
                    for (AreaGroup g : state.areaGroups) {
                        list.add(obj("groupId", g.groupId, "groupName", g.groupName,
                                "isOpen", Boolean.TRUE.equals(on.get(g.groupId)) ? "1" : "0"));
                    }
                    return ok(list);
                }
                case "area/updateUserAreaGourp": {
                    Map<String, Boolean> on = state.areaGroupSwitchesOf(userId);
                    if (!on.containsKey(p.get("groupId"))) {
                        return fail("Unknown area group");
                    }
                    on.put(p.get("groupId"), "1".equals(p.get("isOpen")));
                    return ok(null);
                }
                case "area/queryUserShip": {
                    JsonArray list = new JsonArray();
                    Map<String, Boolean> on = state.shipSwitchesOf(userId);
                    for (Ship s : state.shipsOf(userId)) {
                        list.add(obj("mmsi", s.mmsi, "shipName", s.name,
                                "isOpen", Boolean.TRUE.equals(on.get(s.mmsi)) ? "1" : "0"));
                    }
                    return ok(list);
                }
                case "area/updateUserShip": {
                    Map<String, Boolean> on = state.shipSwitchesOf(userId);
                    String mmsis = p.get("mmsis") == null ? "" : p.get("mmsis");
                    List<String> list = AppService.fields(mmsis.replace(',', '|'));
                    for (String mmsi : list) {
                        if (!on.containsKey(mmsi)) {
                            return fail("Unknown ship " + mmsi);
                        }
                    }
                    for (String mmsi : list) {
                        on.put(mmsi, "1".equals(p.get("isOpen")));
                    }
                    return ok(null);
                }
                default:
                    return fail("Unknown interface " + path);
            }
        }
    }

    private static String ok(JsonArray result) {
        JsonObject o = obj("code", 0, "message", "ok");
        if (result != null) {
            o.add("result", result);
        }
        return o.toString();
    }

    /** An error with an empty result: the area group screen hands result to its list unchecked. */
    private static String fail(String message) {
        return obj("code", 1, "message", message, "result", new JsonArray()).toString();
    }
}
