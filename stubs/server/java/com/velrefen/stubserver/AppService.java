// Stand-in backend (stubs/server): the /AppService/<code> interface of the app's servers
// (parameters in "v", fields joined with "|"; answers {"errorCode":"0","errorMessage":"","r":...}).
package com.velrefen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.velrefen.stubserver.State.AppVersion;
import com.velrefen.stubserver.State.Area;
import com.velrefen.stubserver.State.Company;
import com.velrefen.stubserver.State.Feedback;
import com.velrefen.stubserver.State.Group;
import com.velrefen.stubserver.State.Member;
import com.velrefen.stubserver.State.Message;
import com.velrefen.stubserver.State.Notice;
import com.velrefen.stubserver.State.Report;
import com.velrefen.stubserver.State.Ship;
import com.velrefen.stubserver.State.SmsCode;
import com.velrefen.stubserver.State.Template;
import com.velrefen.stubserver.State.User;
import com.velrefen.stubserver.State.VoyagePlan;

/** Answers one /AppService/ request from the state. */
class AppService {
    private final State state;
    private final String baseUrl;

    AppService(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    String handle(String code, Map<String, String> params) {
        List<String> f = fields(params.get("v"));
        synchronized (state) {
            switch (code) {
                case "800306": return login(f);
                case "800308": return checkCode(f);
                case "80030A": return contacts(f);
                case "800400": return dynamics(f);
                case "800300": return workNumber(f);
                case "800001": return reportList(f);
                case "800002": return templateList(f);
                case "800003": return templateItems(f);
                case "800004": return reportDetail(f);
                case "800101": return voyageList(f);
                case "800103": return judgeSail(f);
                case "800104": return startSail(f);
                case "800105": return endSail(f);
                case "800102": return audit(f);
                case "800107": return sailDetails(f);
                case "800307": return changePassword(f);
                case "80030B": return sendSmsCode(f, params.get("code"));
                case "800309": return resetPassword(f);
                case "800311": return feedback(f, params);
                case "800305": return shipList(f);
                case "000014": return logout(f);
                case "00006c": return sync(f);
                case "000013": return pushToken(f);
                case "010009": return checkUpdate(f);
                case "refreshImageCode": return imageCode(params.get("mobile"));
                case "01006c": return moreNotices(f);
                case "000066": return readStatus(f);
                case "000058": return noticeAreas(f);
                case "000067": return firstInGroup(f);
                case "000065": return groupContacts(f);
                case "010044": return shipVoyage(f);
                default: return err("404", "Unknown interface " + code);
            }
        }
    }

    /** Splits v on "|", keeping empty fields. */
    static List<String> fields(String v) {
        return v == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split("\\|", -1)));
    }

    private static String f(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    // ----- JSON helpers -----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    private static String ok(Object r) {
        JsonObject o = obj("errorCode", "0", "errorMessage", "");
        if (r != null) {
            o.add("r", el(r));
        }
        return o.toString();
    }

    static String err(String code, String message) {
        return obj("errorCode", code, "errorMessage", message).toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    private static long number(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static final String UNKNOWN_USER = "Unknown user";

    // ----- account -----

    private String login(List<String> f) {
        User u = state.userByAccount(f(f, 0));
        if (u == null || !u.password.equals(f(f, 1))) {
            return err("1001", "Wrong account or password");
        }
        if (!f(f, 7).isEmpty()) {
            u.pushToken = f(f, 7);
        }
        Company c = state.company(u);
        JsonObject info = obj("id", u.id, "tokenId", state.issueToken(u.id), "name", u.name,
                "position", u.position, "department", u.department, "mobile", u.mobile,
                "headImage", nz(u.headImage), "companyName", c == null ? "" : c.name,
                "companyId", c == null ? "" : c.companyId, "newCompanyId", c == null ? "" : c.newCompanyId,
                "payType", c == null ? "" : c.payType, "authorisedFleetNo", c == null ? "" : c.authorisedFleetNo,
                "actualFleetNo", c == null ? "" : c.actualFleetNo, "startDate", c == null ? "" : c.startDate,
                "expireDate", c == null ? "" : c.expireDate);
        return ok(info);
    }

    private String changePassword(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        if (!u.password.equals(f(f, 1))) {
            return err("1003", "The old password is wrong");
        }
        if (f(f, 2).length() < 6) {
            return err("1004", "The new password must have at least 6 characters");
        }
        u.password = f(f, 2);
        return ok(null);
    }

    /**
     * 80030B: the first request sends an SMS code; a repeat within 10 minutes asks for an image
     * code first, and sends the SMS only when it carries that code.
     */
    private String sendSmsCode(List<String> f, String imageCode) {
        String phone = f(f, 0);
        if (state.userByAccount(phone) == null) {
            return err("1005", "This phone number is not registered");
        }
        List<SmsCode> sent = state.smsCodes.get(phone);
        long now = System.currentTimeMillis();
        int lastHour = 0;
        boolean recent = false;
        if (sent != null) {
            for (SmsCode c : sent) {
                if (now - c.time < 3_600_000L) {
                    lastHour++;
                }
                if (now - c.time < 600_000L) {
                    recent = true;
                }
            }
        }
        if (lastHour >= 5) {
            return err("608", "Too many codes requested, try again in an hour");
        }
        if (recent && (imageCode == null || !imageCode.equals(state.imageCodes.remove(phone)))) {
            return obj("errorMessage", "Enter the image code first", "code", state.newImageCode(phone)).toString();
        }
        state.sendSmsCode(phone);
        return obj("errorMessage", "").toString();
    }

    private String imageCode(String phone) {
        if (phone == null || state.userByAccount(phone) == null) {
            return err("1005", "This phone number is not registered");
        }
        return obj("errorCode", "0", "errorMessage", "", "code", state.newImageCode(phone)).toString();
    }

    private String checkCode(List<String> f) {
        if (!state.checkSmsCode(f(f, 0), f(f, 1))) {
            return err("1006", "The verification code is wrong or has expired");
        }
        return ok(null);
    }

    private String resetPassword(List<String> f) {
        User u = state.userByAccount(f(f, 0));
        if (u == null) {
            return err("1005", "This phone number is not registered");
        }
        if (!state.checkSmsCode(f(f, 0), f(f, 1))) {
            return err("1006", "The verification code is wrong or has expired");
        }
        if (f(f, 2).length() < 6) {
            return err("1004", "The new password must have at least 6 characters");
        }
        u.password = f(f, 2);
        state.spendSmsCode(f(f, 0));
        return ok(null);
    }

    private String logout(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        state.revokeTokens(f(f, 0));
        return ok(null);
    }

    private String pushToken(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        u.pushToken = f(f, 6);
        return ok(null);
    }

    private String feedback(List<String> f, Map<String, String> params) {
        Feedback fb = new Feedback();
        fb.userMobile = f(f, 0);
        fb.companyName = f(f, 1);
        fb.appName = f(f, 2);
        fb.osRelease = f(f, 3);
        fb.deviceModel = f(f, 4);
        fb.presetProblem = nz(params.get("preset_problem"));
        fb.otherProblem = nz(params.get("other_problem"));
        fb.time = System.currentTimeMillis();
        state.feedback.add(fb);
        return ok(null);
    }

    /** 010009: offers the seed's version when it is newer than the one the app sent. */
    private String checkUpdate(List<String> f) {
        AppVersion v = state.appVersion;
        if (v == null || compareVersions(v.appVersion, f(f, 0)) <= 0) {
            return ok(null);
        }
        return ok(obj("appUrl", baseUrl + "/download/" + v.apkFile, "appVersion", v.appVersion,
                "areaversion", v.areaversion, "cont", v.cont, "isForceUpdate", v.isForceUpdate,
                "releaseTime", v.releaseTime));
    }

    static int compareVersions(String a, String b) {
        String[] x = nz(a).split("\\.");
        String[] y = nz(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i], 0) : 0;
            long q = i < y.length ? number(y[i], 0) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ----- contacts and groups -----

    static JsonObject userJson(User u, boolean groupDeleted) {
        return obj("id", u.id, "ms", nz(u.mmsi), "un", u.name, "pos", u.position, "f", u.iotType,
                "tm", u.mobile, "hd", nz(u.headImage), "gp_dele", groupDeleted ? "1" : "0",
                "isFriend", false, "userTypeId", u.userTypeId);
    }

    private String contacts(List<String> f) {
        User me = state.user(f(f, 0));
        if (me == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray contacts = new JsonArray();
        for (String id : me.contacts) {
            User c = state.user(id);
            if (c != null) {
                contacts.add(userJson(c, false));
            }
        }
        JsonArray groups = new JsonArray();
        for (Group g : state.groups) {
            Member mine = state.member(g, me.id);
            if (mine == null || mine.deleted) {
                continue;
            }
            JsonArray users = new JsonArray();
            for (Member m : g.members) {
                User u = state.user(m.userId);
                if (u != null) {
                    users.add(userJson(u, m.deleted));
                }
            }
            groups.add(obj("groupId", g.groupId, "shipName", g.name, "mmsi", nz(g.mmsi), "imei", nz(g.imei),
                    "isFirst", mine.firstIn ? 1 : 0, "users", users));
        }
        return ok(obj("contacts", contacts, "groups", groups));
    }

    private String firstInGroup(List<String> f) {
        Group g = state.group(f(f, 1));
        Member m = g == null ? null : state.member(g, f(f, 0));
        if (m == null) {
            return err("1007", "Not a member of this group");
        }
        m.firstIn = false;
        return ok(null);
    }

    private String groupContacts(List<String> f) {
        Group g = state.group(f(f, 1));
        if (g == null || !state.isActiveMember(g, f(f, 0))) {
            return err("1007", "Not a member of this group");
        }
        JsonArray list = new JsonArray();
        for (Member m : g.members) {
            User u = state.user(m.userId);
            if (u != null && !m.deleted) {
                list.add(obj("userId", u.id, "headImage", nz(u.headImage), "mmsi", nz(u.mmsi),
                        "userType", u.position, "mobile", u.mobile));
            }
        }
        JsonObject o = obj("errorCode", "0", "errorMessage", "");
        o.add("groupContacts", list);
        return o.toString();
    }

    // ----- ships -----

    private String shipList(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray list = new JsonArray();
        for (Ship s : state.shipsOf(f(f, 0))) {
            list.add(obj("mmsi", s.mmsi, "name", s.name, "name_en", s.nameEn));
        }
        return ok(list);
    }

    private VoyagePlan planInState(String mmsi, String status) {
        for (VoyagePlan p : state.voyagePlans) {
            if (p.mmsi.equals(mmsi) && p.status.equals(status)) {
                return p;
            }
        }
        return null;
    }

    private String dynamics(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray list = new JsonArray();
        for (Ship s : state.shipsOf(f(f, 0))) {
            VoyagePlan sailing = planInState(s.mmsi, "2");
            VoyagePlan next = planInState(s.mmsi, "1");
            long since = number(sailing != null ? sailing.sTime : s.anchorTime, -1);
            JsonObject o = obj("name", s.name, "track_name", sailing == null ? "" : sailing.name,
                    "status", s.statusText, "status_hm", s.statusText, "status_code", s.statusCode,
                    "departure_port", sailing == null ? nz(s.departurePort) : sailing.departurePort,
                    "destination_port", sailing == null ? nz(s.destinationPort) : sailing.arrivalPort,
                    "speed", s.speed, "course", s.course, "draft", s.draught,
                    "remain_heavy_oil", s.remainHeavyOil, "remain_light_oil", s.remainLightOil,
                    "fresh_water", s.freshWater, "pre_time", formatTime(s.eta), "pre_port", nz(s.prePort),
                    "postime", s.posTime, "duration", since < 0 ? "" : String.valueOf(nowSec() - since),
                    "load_duration", "", "mmsi", s.mmsi);
            if (next != null) {
                o.add("new_track", obj("name", next.name, "departurePort", next.departurePort,
                        "arrivalPort", next.arrivalPort));
            }
            list.add(o);
        }
        return ok(list);
    }

    private static String formatTime(String seconds) {
        long s = number(nz(seconds), -1);
        if (s < 0) {
            return "";
        }
        return new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(s * 1000));
    }

    private String shipVoyage(List<String> f) {
        Ship s = state.ship(f(f, 1));
        if (s == null || state.user(f(f, 0)) == null || !state.user(f(f, 0)).ships.contains(s.mmsi)) {
            return err("1008", "Unknown ship");
        }
        JsonObject r = obj("anchorPortName", nz(s.anchorPortName), "anchorTime", nz(s.anchorTime),
                "breadth", s.breadth, "callsign", s.callsign, "course", s.course,
                "departure_pn", nz(s.departurePort), "departure_t", nz(s.departureTime),
                "dest_port", nz(s.destinationPort), "draught", s.draught, "eta", nz(s.eta), "fleet", s.fleet,
                "heading", s.heading, "imo", s.imo, "lat", String.valueOf(s.lat), "length", s.length,
                "lon", String.valueOf(s.lon), "mmsi", s.mmsi, "nationality", s.nationality,
                "nav_status", s.statusText, "postime", s.posTime, "shipename", s.nameEn, "shipname", s.name,
                "ship_status", s.shipStatus, "ship_type", s.shipType, "speed", s.speed);
        JsonObject o = obj("errorCode", "0", "errorMessage", "");
        o.add("result", r);
        return o.toString();
    }

    // ----- reports -----

    private static long morning() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private List<Report> reportsOf(User u) {
        List<Report> list = new ArrayList<>();
        for (Report r : state.reports) {
            if (u.ships.contains(r.mmsi)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(number(b.posttime, 0), number(a.posttime, 0)));
        return list;
    }

    private String workNumber(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        int today = 0;
        int unread = 0;
        long morning = morning();
        for (Report r : reportsOf(u)) {
            if (number(r.posttime, 0) >= morning) {
                today++;
            }
            if (!r.readBy.contains(u.id)) {
                unread++;
            }
        }
        int plans = 0;
        for (VoyagePlan p : state.voyagePlans) {
            if (u.ships.contains(p.mmsi) && ("0".equals(p.status) || "1".equals(p.status) || "2".equals(p.status))) {
                plans++;
            }
        }
        return ok(obj("plancount", String.valueOf(plans), "reportcount", String.valueOf(today),
                "report_unread_count", String.valueOf(unread)));
    }

    private String reportList(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        int page = (int) Math.max(1, number(f(f, 1), 1));
        int size = (int) Math.max(1, number(f(f, 2), 10));
        String mmsi = f(f, 3);
        String genre = f(f, 4);
        long from = number(f(f, 5), 0);
        List<JsonObject> rows = new ArrayList<>();
        for (Report r : reportsOf(u)) {
            Template t = state.template(r.tempId);
            if ((!mmsi.isEmpty() && !mmsi.equals(r.mmsi)) || (!genre.isEmpty() && (t == null || !genre.equals(t.genreId)))
                    || number(r.posttime, 0) < from) {
                continue;
            }
            Ship s = state.ship(r.mmsi);
            VoyagePlan p = r.voyageId == null ? null : state.plan(r.voyageId);
            rows.add(obj("ship_name", s == null ? "" : s.name, "id", r.id, "posttime", r.posttime,
                    "genre", t == null ? "" : t.genreId, "mmsi", r.mmsi, "temp_genre", t == null ? "" : t.genreId,
                    "voyageId", nz(r.voyageId), "voyageName", p == null ? "" : p.name, "temp_id", r.tempId,
                    "temp_genre_human", t == null ? "" : t.name, "app_id", nz(r.appId)));
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        return ok(list);
    }

    private String templateList(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (Template t : state.templates) {
            if (t.companyId.equals(f(f, 1)) && !seen.contains(t.genreId)) {
                seen.add(t.genreId);
                list.add(obj("genre_id", t.genreId, "name", t.name));
            }
        }
        return ok(list);
    }

    private String templateItems(List<String> f) {
        Template t = state.template(f(f, 1));
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        if (t == null) {
            return err("1009", "Unknown report template");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : t.items) {
            list.add(item.deepCopy());
        }
        return ok(list);
    }

    private String reportDetail(List<String> f) {
        User u = state.user(f(f, 0));
        Report r = state.report(f(f, 1));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        if (r == null || !u.ships.contains(r.mmsi)) {
            return err("1010", "Unknown report");
        }
        r.readBy.add(u.id);
        JsonObject map = new JsonObject();
        for (Map.Entry<String, String> e : r.values.entrySet()) {
            map.addProperty(e.getKey(), e.getValue());
        }
        JsonObject o = obj("errorCode", "0", "errorMessage", "");
        o.add("map", map);
        return o.toString();
    }

    // ----- voyage plans -----

    private JsonObject planJson(VoyagePlan p, boolean details) {
        JsonObject o = obj("id", p.id, "name", p.name, "status", p.status, "departurePort", p.departurePort,
                "arrivalPort", p.arrivalPort, "sTime", nz(p.sTime), "eTime", nz(p.eTime));
        if (details) {
            o.addProperty("mmsi", p.mmsi);
            o.addProperty("cargoName", nz(p.cargoName));
            o.addProperty("cargoType", nz(p.cargoType));
            o.addProperty("reviewer", nz(p.reviewer));
            o.addProperty("reviewInfo", nz(p.reviewInfo));
            o.addProperty("reviewOpinion", nz(p.reviewOpinion));
            o.addProperty("mapFlag", p.mapFlag);
        }
        return o;
    }

    private String voyageList(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        int page = (int) Math.max(1, number(f(f, 1), 1));
        int size = (int) Math.max(1, number(f(f, 2), 10));
        List<VoyagePlan> rows = new ArrayList<>();
        for (VoyagePlan p : state.voyagePlans) {
            if (u.ships.contains(p.mmsi) && (f(f, 3).isEmpty() || f(f, 3).equals(p.mmsi))
                    && (f(f, 4).isEmpty() || f(f, 4).equals(p.status))) {
                rows.add(p);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(planJson(rows.get(i), false));
        }
        return ok(list);
    }

    private VoyagePlan visiblePlan(User u, String id) {
        VoyagePlan p = state.plan(id);
        return p != null && u.ships.contains(p.mmsi) ? p : null;
    }

    private String sailDetails(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        VoyagePlan p = visiblePlan(u, f(f, 1));
        if (p == null) {
            return err("1011", "Unknown voyage plan");
        }
        return ok(planJson(p, true));
    }

    /** 800103 v=userId|mmsi: the id of the plan the ship is sailing, or "". */
    private String judgeSail(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        VoyagePlan sailing = planInState(f(f, 1), "2");
        return ok(obj("planID", sailing == null ? "" : sailing.id));
    }

    private String startSail(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        VoyagePlan p = visiblePlan(u, f(f, 1));
        if (p == null) {
            return err("1011", "Unknown voyage plan");
        }
        if (!"1".equals(p.status)) {
            return err("1012", "Only a plan waiting to start can be started");
        }
        if (planInState(p.mmsi, "2") != null) {
            return err("1013", "This ship already has a voyage under way");
        }
        p.status = "2";
        p.sTime = String.valueOf(number(f(f, 2), nowSec()));
        return ok(null);
    }

    private String endSail(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        VoyagePlan p = visiblePlan(u, f(f, 1));
        if (p == null) {
            return err("1011", "Unknown voyage plan");
        }
        if (!"2".equals(p.status)) {
            return err("1014", "Only a voyage under way can be ended");
        }
        long end = number(f(f, 2), nowSec());
        if (end < number(p.sTime, 0)) {
            return err("1015", "The end time is before the start time");
        }
        p.status = "3";
        p.eTime = String.valueOf(end);
        return ok(null);
    }

    private String audit(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        VoyagePlan p = visiblePlan(u, f(f, 1));
        if (p == null) {
            return err("1011", "Unknown voyage plan");
        }
        if (!"0".equals(p.status)) {
            return err("1016", "This plan has already been reviewed");
        }
        boolean approve = "1".equals(f(f, 2));
        p.status = approve ? "1" : "4";
        p.reviewer = u.name;
        p.reviewInfo = approve ? "Approved" : "Rejected";
        p.reviewOpinion = f(f, 3);
        return ok(null);
    }

    // ----- messages -----

    private static JsonObject syncJson(Message m, String userId) {
        String[] form = State.syncForm(m);
        if (form == null) {
            return null;
        }
        boolean read = m.groupId == null ? m.readBy.contains(m.toId) : (userId.equals(m.fromId) || m.readBy.contains(userId));
        return obj("messageId", String.valueOf(m.id), "fromId", m.fromId,
                "toId", m.groupId == null ? m.toId : userId, "groupId", m.groupId, "content", form[1],
                "msgType", form[0], "sendTime", String.valueOf(m.time), "isRead", read ? "1" : "0",
                "isAt", m.atUserIds.contains(userId) ? "1" : "0");
    }

    private static JsonObject noticeJson(Notice n) {
        return obj("msg_id", String.valueOf(n.id), "msg_type", n.msgType, "content", n.content);
    }

    /** 00006c v=userId|sinceMillis|2. */
    private String sync(List<String> f) {
        User u = state.user(f(f, 0));
        if (u == null) {
            return err("1002", UNKNOWN_USER);
        }
        long since = number(f(f, 1), 0);
        JsonArray single = new JsonArray();
        JsonArray group = new JsonArray();
        for (Message m : state.messages) {
            if (m.time < since) {
                continue;
            }
            if (m.groupId == null) {
                if (u.id.equals(m.fromId) || u.id.equals(m.toId)) {
                    JsonObject o = syncJson(m, u.id);
                    if (o != null) {
                        single.add(o);
                    }
                }
            } else {
                Group g = state.group(m.groupId);
                if (g != null && state.member(g, u.id) != null) {
                    JsonObject o = syncJson(m, u.id);
                    if (o != null) {
                        group.add(o);
                    }
                }
            }
        }
        JsonArray system = new JsonArray();
        int unread = 0;
        for (Notice n : state.noticesOf(u.id)) {
            if (system.size() < 10) {
                system.add(noticeJson(n));
            }
            if (!n.read) {
                unread++;
            }
        }
        return ok(obj("system", obj("message", system, "unReadCount", unread), "group", group, "single", single));
    }

    /** 01006c v=userId|lastMsgId|2: the next 10 assistant entries after lastMsgId. */
    private String moreNotices(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray list = new JsonArray();
        boolean after = false;
        for (Notice n : state.noticesOf(f(f, 0))) {
            if (after && list.size() < 10) {
                list.add(noticeJson(n));
            }
            if (String.valueOf(n.id).equals(f(f, 1))) {
                after = true;
            }
        }
        return ok(list);
    }

    /** 000066 v=userId|id~id~...: per group message and receiver, read and mention flags. */
    private String readStatus(List<String> f) {
        if (state.user(f(f, 0)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        JsonArray list = new JsonArray();
        for (String id : f(f, 1).split("~")) {
            Message m = state.message(number(id, -1));
            Group g = m == null || m.groupId == null ? null : state.group(m.groupId);
            if (g == null || state.member(g, f(f, 0)) == null) {
                continue;
            }
            for (Member member : g.members) {
                User u = state.user(member.userId);
                if (member.deleted || member.userId.equals(m.fromId) || u == null) {
                    continue;
                }
                list.add(obj("msg_id", String.valueOf(m.id), "to_id", u.id,
                        "is_read", m.readBy.contains(u.id) ? "1" : "0", "is_iot", u.userTypeId == 1 ? "1" : "0",
                        "is_at", m.atUserIds.contains(u.id) ? "1" : "0"));
            }
        }
        return ok(list);
    }

    /** 000058 v=since|since|userId: alert areas changed after since (ms). */
    private String noticeAreas(List<String> f) {
        if (state.user(f(f, 2)) == null) {
            return err("1002", UNKNOWN_USER);
        }
        long since = number(f(f, 0), 0);
        JsonArray list = new JsonArray();
        for (Area a : state.areas) {
            if (number(a.updateTime, 0) > since) {
                list.add(obj("id", a.id, "nameZH", a.nameZH, "content", a.content));
            }
        }
        JsonObject o = obj("errorCode", "0", "errorMessage", "");
        o.add("userAreaList", list);
        return o.toString();
    }
}
