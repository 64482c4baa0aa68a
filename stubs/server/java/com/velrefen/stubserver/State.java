// Stand-in backend (stubs/server): the in-memory data of the stand-in for the app's servers,
// loaded from seed.json and changed by what clients send.
package com.velrefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All data of the stand-in backend. Lists are public for tests to read; change them only through
 * the methods (or under {@code synchronized (state)}).
 */
public class State {

    public static class Company {
        public String companyId, newCompanyId, name, payType, authorisedFleetNo, actualFleetNo, startDate, expireDate;
    }

    public static class User {
        public String id, account, password, name, position, department, mobile, headImage, iotType, mmsi, companyId;
        public int userTypeId;
        public List<String> ships = new ArrayList<>();
        public List<String> contacts = new ArrayList<>();
        /** Last push token the phone reported (login field 7 or 000013). */
        public String pushToken;
    }

    public static class Ship {
        public String mmsi, name, nameEn, imo, callsign, imei, shipType, nationality, fleet, length, breadth;
        public double lon, lat;
        public String speed, course, heading, draught, shipStatus, statusCode, statusText, posTime;
        public String departurePort, departureTime, destinationPort, eta, prePort, anchorPortName, anchorTime;
        public String remainHeavyOil, remainLightOil, freshWater;
        public boolean alertsOn;
    }

    public static class Member {
        public String userId;
        public boolean deleted;
        /** True until the member opened the group once (000067). */
        public boolean firstIn = true;
    }

    public static class Group {
        public long groupId;
        public String name, mmsi, imei;
        public List<Member> members = new ArrayList<>();
    }

    public static class AreaGroup {
        public String groupId, groupName;
        public boolean open;
    }

    public static class Area {
        public int id;
        public String groupId, nameZH, content, updateTime;
    }

    public static class Template {
        public String id, genreId, name, companyId;
        public List<JsonObject> items = new ArrayList<>();
    }

    public static class Report {
        public String id, tempId, mmsi, posttime, voyageId, appId;
        public Map<String, String> values = new LinkedHashMap<>();
        public Set<String> readBy = new LinkedHashSet<>();
    }

    public static class VoyagePlan {
        public String id, name, mmsi, status, departurePort, arrivalPort, sTime, eTime;
        public String cargoName, cargoType, reviewer, reviewInfo, reviewOpinion;
        public boolean mapFlag;
    }

    public static class RemindSetting {
        public String id, name;
        public int isCheck;
    }

    public static class AppVersion {
        public String appVersion, apkFile, cont, isForceUpdate, releaseTime, areaversion;
    }

    /** A chat message or ship event routed through the socket (or seeded). */
    public static class Message {
        public long id;
        public String fromId;
        /** Receiver of a one-to-one message; for group messages the mention list as sent. */
        public String toId;
        /** Null for one-to-one messages. */
        public String groupId;
        public int msgType, contentType;
        /** JSON array of the content items, as forwarded. */
        public String content;
        public long time;
        public Set<String> readBy = new LinkedHashSet<>();
        public Set<String> atUserIds = new LinkedHashSet<>();
        public String satId;
    }

    /** An assistant entry (port call or area notice) of one user. */
    public static class Notice {
        public long id;
        public String userId;
        public int msgType;
        public String content;
        public long time;
        public boolean read;
    }

    public static class Feedback {
        public String userMobile, companyName, appName, osRelease, deviceModel, presetProblem, otherProblem;
        public long time;
    }

    public static class SmsCode {
        public String phone, code;
        public long time;
    }

    /** One socket frame in or out, for tests. */
    public static class Frame {
        public String direction, userId, text;
        public long time;
    }

    private static class Seed {
        List<Company> companies;
        List<User> users;
        List<Ship> ships;
        List<Group> groups;
        List<AreaGroup> areaGroups;
        List<Area> areas;
        List<Template> templates;
        List<Report> reports;
        List<VoyagePlan> voyagePlans;
        List<RemindSetting> remindSettings;
        AppVersion appVersion;
        List<JsonObject> messages;
    }

    public final List<Company> companies = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Ship> ships = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<AreaGroup> areaGroups = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final List<Template> templates = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<VoyagePlan> voyagePlans = new ArrayList<>();
    public final List<RemindSetting> defaultRemindSettings = new ArrayList<>();
    public AppVersion appVersion = new AppVersion();
    public final List<Message> messages = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** token -> user id. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** user id -> reminder switches. */
    public final Map<String, List<RemindSetting>> remindSettings = new LinkedHashMap<>();
    /** user id -> area group id -> on. */
    public final Map<String, Map<String, Boolean>> areaGroupSwitches = new LinkedHashMap<>();
    /** user id -> mmsi -> on. */
    public final Map<String, Map<String, Boolean>> shipSwitches = new LinkedHashMap<>();
    /** phone -> every SMS code sent (newest last). */
    public final Map<String, List<SmsCode>> smsCodes = new LinkedHashMap<>();
    /** phone -> image code waiting to be solved. */
    public final Map<String, String> imageCodes = new LinkedHashMap<>();
    /** file name -> bytes of uploaded voice files. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final List<Frame> frames = new CopyOnWriteArrayList<>();

    private final AtomicLong nextId = new AtomicLong(500001);
    private final SecureRandom random = new SecureRandom();

    /** Loads the seed file. */
    public static State load(Path seedFile) throws IOException {
        String json = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(json, Seed.class);
        State s = new State();
        s.companies.addAll(seed.companies);
        s.users.addAll(seed.users);
        for (Ship ship : seed.ships) {
            ship.posTime = seconds(ship.posTime);
            ship.departureTime = seconds(ship.departureTime);
            ship.eta = seconds(ship.eta);
            ship.anchorTime = seconds(ship.anchorTime);
            s.ships.add(ship);
        }
        s.groups.addAll(seed.groups);
        s.areaGroups.addAll(seed.areaGroups);
        for (Area area : seed.areas) {
            area.updateTime = millis(area.updateTime);
            s.areas.add(area);
        }
        s.templates.addAll(seed.templates);
        for (Report r : seed.reports) {
            r.posttime = seconds(r.posttime);
            for (Map.Entry<String, String> e : r.values.entrySet()) {
                e.setValue(seconds(e.getValue()));
            }
            s.reports.add(r);
        }
        for (VoyagePlan p : seed.voyagePlans) {
            p.sTime = seconds(p.sTime);
            p.eTime = seconds(p.eTime);
            s.voyagePlans.add(p);
        }
        s.defaultRemindSettings.addAll(seed.remindSettings);
        s.appVersion = seed.appVersion;
        for (JsonObject m : seed.messages) {
            JsonArray items = m.getAsJsonArray("items");
            for (JsonElement item : items) {
                for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        e.setValue(new JsonPrimitive(seconds(e.getValue().getAsString())));
                    }
                }
            }
            String groupId = str(m, "groupId");
            int contentType = m.get("contentType").getAsInt();
            boolean chat = contentType == 0 || contentType == 3 || contentType == 11;
            int msgType = groupId != null ? (chat ? 5 : 6) : (chat ? 2 : 3);
            Message msg = s.route(str(m, "fromId"), str(m, "toId"), groupId, msgType, contentType, items,
                    Long.parseLong(millis(str(m, "time"))), null);
            if (m.has("readBy")) {
                for (JsonElement r : m.getAsJsonArray("readBy")) {
                    if (msg != null) {
                        msg.readBy.add(r.getAsString());
                    }
                }
            }
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");

    /** Resolves "now-5h" style times to epoch milliseconds; other text stays. */
    static String millis(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = RELATIVE.matcher(value);
        if (!m.matches()) {
            return value;
        }
        long t = System.currentTimeMillis();
        if (m.group(1) != null) {
            long n = Long.parseLong(m.group(2));
            long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? 60_000L
                    : "h".equals(m.group(3)) ? 3_600_000L : 86_400_000L;
            t += ("-".equals(m.group(1)) ? -1 : 1) * n * unit;
        }
        return String.valueOf(t);
    }

    /** Resolves "now-5h" style times to epoch seconds; other text stays. */
    static String seconds(String value) {
        String ms = millis(value);
        return ms == null || ms.equals(value) ? value : String.valueOf(Long.parseLong(ms) / 1000);
    }

    // ----- look-ups -----

    public synchronized User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByAccount(String account) {
        for (User u : users) {
            if (u.account.equals(account) || u.mobile.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Company company(User u) {
        for (Company c : companies) {
            if (c.companyId.equals(u.companyId)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Ship ship(String mmsi) {
        for (Ship s : ships) {
            if (s.mmsi.equals(mmsi)) {
                return s;
            }
        }
        return null;
    }

    /** The ships a user may see, in seed order. */
    public synchronized List<Ship> shipsOf(String userId) {
        List<Ship> list = new ArrayList<>();
        User u = user(userId);
        if (u != null) {
            for (Ship s : ships) {
                if (u.ships.contains(s.mmsi)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public synchronized Group group(String groupId) {
        for (Group g : groups) {
            if (String.valueOf(g.groupId).equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    public synchronized Member member(Group g, String userId) {
        for (Member m : g.members) {
            if (m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    public synchronized boolean isActiveMember(Group g, String userId) {
        Member m = member(g, userId);
        return m != null && !m.deleted;
    }

    public synchronized Template template(String id) {
        for (Template t : templates) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public synchronized Report report(String id) {
        for (Report r : reports) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public synchronized VoyagePlan plan(String id) {
        for (VoyagePlan p : voyagePlans) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Message message(long id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    // ----- tokens -----

    /** Issues a new socket token for the user (what a successful login does). */
    public synchronized String issueToken(String userId) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("tk").append(userId).append('-');
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), userId);
        return sb.toString();
    }

    public synchronized String userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Makes every token of the user invalid; its socket reconnects then get 401. */
    public synchronized void revokeTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    // ----- per-user settings (created from the defaults on first use) -----

    public synchronized List<RemindSetting> remindSettingsOf(String userId) {
        List<RemindSetting> list = remindSettings.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            for (RemindSetting d : defaultRemindSettings) {
                RemindSetting r = new RemindSetting();
                r.id = d.id;
                r.name = d.name;
                r.isCheck = d.isCheck;
                list.add(r);
            }
            remindSettings.put(userId, list);
        }
        return list;
    }

    public synchronized Map<String, Boolean> areaGroupSwitchesOf(String userId) {
        Map<String, Boolean> map = areaGroupSwitches.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            for (AreaGroup g : areaGroups) {
                map.put(g.groupId, g.open);
            }
            areaGroupSwitches.put(userId, map);
        }
        return map;
    }

    public synchronized Map<String, Boolean> shipSwitchesOf(String userId) {
        Map<String, Boolean> map = shipSwitches.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            for (Ship s : shipsOf(userId)) {
                map.put(s.mmsi, s.alertsOn);
            }
            shipSwitches.put(userId, map);
        }
        return map;
    }

    // ----- SMS and image codes -----

    /** Issues a 4-digit SMS code for the phone. */
    public synchronized SmsCode sendSmsCode(String phone) {
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.code = String.format("%04d", random.nextInt(10000));
        c.time = System.currentTimeMillis();
        smsCodes.computeIfAbsent(phone, k -> new ArrayList<>()).add(c);
        return c;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        List<SmsCode> list = smsCodes.get(phone);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1).code;
    }

    /** True if code is the phone's last code and it is at most 10 minutes old. */
    public synchronized boolean checkSmsCode(String phone, String code) {
        List<SmsCode> list = smsCodes.get(phone);
        if (list == null || list.isEmpty() || code == null) {
            return false;
        }
        SmsCode last = list.get(list.size() - 1);
        return last.code != null && last.code.equals(code) && System.currentTimeMillis() - last.time <= 10 * 60_000L;
    }

    /** Spends the phone's code so that it cannot reset the password twice. */
    public synchronized void spendSmsCode(String phone) {
        List<SmsCode> list = smsCodes.get(phone);
        if (list != null && !list.isEmpty()) {
            list.get(list.size() - 1).code = null;
        }
    }

    public synchronized String newImageCode(String phone) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        imageCodes.put(phone, sb.toString());
        return sb.toString();
    }

    // ----- messages -----

    public long nextId() {
        return nextId.getAndIncrement();
    }

    /**
     * Stores a routed frame: chat messages and ship events as a Message (returned), port calls and
     * area notices also as assistant Notices of each receiver. Position reports move the sender's
     * ship.
     */
    public synchronized Message route(String fromId, String toId, String groupId, int msgType, int contentType,
                                      JsonArray items, long time, String satId) {
        List<String> receivers = new ArrayList<>();
        Group g = groupId == null ? null : group(groupId);
        if (g != null) {
            for (Member m : g.members) {
                if (!m.deleted && !m.userId.equals(fromId)) {
                    receivers.add(m.userId);
                }
            }
        } else if (toId != null) {
            receivers.add(toId);
        }
        if ((contentType >= 4 && contentType <= 7) || contentType == 20) {
            for (String r : receivers) {
                if (contentType == 20) {
                    for (JsonElement item : items) {
                        addNotice(r, 20, systemText(item.getAsJsonObject()), time);
                    }
                } else if (items.size() > 0) {
                    addNotice(r, contentType, portCallText(items.get(0).getAsJsonObject()), time);
                }
            }
        }
        if (contentType == 8 && items.size() > 0) {
            User from = user(fromId);
            Ship ship = from == null ? null : ship(from.mmsi);
            JsonObject p = items.get(0).getAsJsonObject();
            if (ship != null) {
                try {
                    ship.lon = Double.parseDouble(get(p, "lon")) / 600000.0;
                    ship.lat = Double.parseDouble(get(p, "lat")) / 600000.0;
                    ship.speed = get(p, "speed");
                    ship.course = get(p, "course");
                    ship.posTime = get(p, "time");
                } catch (NumberFormatException ignored) {
                    // not a position, the message is still kept
                }
            }
        }
        if (contentType == 20) {
            return null;
        }
        Message m = new Message();
        m.id = nextId();
        m.fromId = fromId;
        m.toId = toId;
        m.groupId = g == null ? null : String.valueOf(g.groupId);
        m.msgType = msgType;
        m.contentType = contentType;
        m.content = items.toString();
        m.time = time;
        m.satId = satId;
        if (g != null && toId != null && toId.startsWith("[")) {
            try {
                for (JsonElement at : JsonParser.parseString(toId).getAsJsonArray()) {
                    m.atUserIds.add(get(at.getAsJsonObject(), "u_id"));
                }
            } catch (RuntimeException ignored) {
                // not a mention list
            }
        }
        messages.add(m);
        return m;
    }

    private void addNotice(String userId, int msgType, String content, long time) {
        Notice n = new Notice();
        n.id = nextId();
        n.userId = userId;
        n.msgType = msgType;
        n.content = content;
        n.time = time;
        notices.add(n);
    }

    static String get(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String portCallText(JsonObject p) {
        return get(p, "portName") + "~" + get(p, "posTime") + "~" + get(p, "mmsi") + "~" + get(p, "shipName");
    }

    static String systemText(JsonObject s) {
        return get(s, "mmsi") + "~" + get(s, "type") + "~" + get(s, "areaId") + "~" + get(s, "sendTime") + "~"
                + get(s, "shipName") + "~" + get(s, "groupName") + "~" + get(s, "typeName") + "~" + get(s, "areaName");
    }

    /**
     * The message as the sync lists carry it: the type code ("0" text, "3" voice, "4"-"9" ship
     * events) and the "~" joined content. Null for kinds the sync does not carry.
     */
    static String[] syncForm(Message m) {
        JsonArray items = JsonParser.parseString(m.content).getAsJsonArray();
        if (items.size() == 0) {
            return null;
        }
        JsonObject i = items.get(0).getAsJsonObject();
        switch (m.contentType) {
            case 0:
                return new String[]{"0", get(i, "content")};
            case 3:
                return new String[]{"3", get(i, "url") + "~" + get(i, "fileName")};
            case 4:
            case 5:
            case 6:
            case 7:
                return new String[]{String.valueOf(m.contentType), portCallText(i)};
            case 8:
                return new String[]{"8", get(i, "lon") + "~" + get(i, "lat") + "~" + get(i, "speed") + "~"
                        + get(i, "course") + "~" + get(i, "remark") + "~" + get(i, "time") + "~" + get(i, "type")};
            case 9:
                return new String[]{"9", get(i, "type") + "~" + get(i, "lon") + "~" + get(i, "lat") + "~"
                        + get(i, "remark") + "~" + get(i, "time")};
            default:
                return null;
        }
    }

    /** Marks one-to-one messages read by their receiver; returns the ones newly read. */
    public synchronized List<Message> markRead(List<Long> ids, String reader) {
        List<Message> changed = new ArrayList<>();
        for (Long id : ids) {
            Message m = message(id);
            if (m != null && m.groupId == null && reader.equals(m.toId) && m.readBy.add(reader)) {
                changed.add(m);
            }
        }
        return changed;
    }

    /** Marks group messages read by a member other than the sender; returns the ones newly read. */
    public synchronized List<Message> markGroupRead(List<Long> ids, String reader) {
        List<Message> changed = new ArrayList<>();
        for (Long id : ids) {
            Message m = message(id);
            if (m != null && m.groupId != null && !reader.equals(m.fromId)
                    && member(group(m.groupId), reader) != null && m.readBy.add(reader)) {
                changed.add(m);
            }
        }
        return changed;
    }

    public synchronized void markNoticesRead(String userId) {
        for (Notice n : notices) {
            if (n.userId.equals(userId)) {
                n.read = true;
            }
        }
    }

    /** The user's notices, newest first. */
    public synchronized List<Notice> noticesOf(String userId) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.userId.equals(userId)) {
                list.add(n);
            }
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        return list;
    }

    public synchronized List<Message> messagesSnapshot() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }
}
