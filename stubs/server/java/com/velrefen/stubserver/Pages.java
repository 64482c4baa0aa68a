// Stand-in backend (stubs/server): the plain pages the app's WebViews load (ship map, area map,
// voyage plan map, user agreement) and the files it fetches (voice, update package).
package com.velrefen.stubserver;

import com.google.gson.JsonArray;

import java.util.Date;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import com.velrefen.stubserver.State.Area;
import com.velrefen.stubserver.State.Ship;
import com.velrefen.stubserver.State.User;
import com.velrefen.stubserver.State.VoyagePlan;

import static com.velrefen.stubserver.AppService.obj;

/** Builds the pages from the state; null when the path is not one of them. */
class Pages {
    private final State state;

    Pages(State state) {
        this.state = state;
    }

    MockResponse handle(String path, Map<String, String> q) {
        synchronized (state) {
            switch (path) {
                case "/iot-shore/index.html":
                    return html(shipMap(q));
                case "/apparea/index.html":
                    return html(areaMap());
                case "/iotshore/voyageplan.html":
                    return html(voyagePlan(q));
                case "/iotshore/useragreement.html":
                case "/iotshore/useragreement_zh.html":
                    return html(agreement());
                default:
                    break;
            }
            if (path.startsWith("/voice/")) {
                byte[] b = state.files.get(path.substring("/voice/".length()));
                return b == null ? null : file(b, "audio/amr");
            }
            if (path.startsWith("/download/") && state.appVersion != null
                    && path.substring("/download/".length()).equals(state.appVersion.apkFile)) {
                // Not a real package: the app's signature check rejects it.
                return file(("Update package " + state.appVersion.appVersion).getBytes(),
                        "application/vnd.android.package-archive");
            }
            return null;
        }
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private static MockResponse file(byte[] bytes, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return page(title, true, body);
    }

    /** closable adds a button that asks the map screen to close (JS bridge "Android"). */
    private static String page(String title, boolean closable, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                + (closable ? "<p><button id=\"close\" onclick=\"window.Android&&Android.finishMapActivity('closed')\">"
                + "Close</button></p>" : "")
                + "</body></html>";
    }

    private static String position(Ship s) {
        String t = s.posTime == null || s.posTime.isEmpty() ? "" : new Date(Long.parseLong(s.posTime) * 1000).toString();
        return String.format("%.4f, %.4f", s.lat, s.lon) + " &middot; " + esc(s.speed) + " kn &middot; course "
                + esc(s.course) + "&deg; &middot; " + esc(t);
    }

    private String shipMap(Map<String, String> q) {
        User u = state.user(q.get("user"));
        if (u == null) {
            return page("Fleet map", "<p>Unknown user.</p>");
        }
        StringBuilder sb = new StringBuilder();
        String mmsi = q.get("mmsi");
        sb.append("<ul id=\"ships\">");
        for (Ship s : state.shipsOf(u.id)) {
            if (mmsi == null || mmsi.isEmpty() || mmsi.equals(s.mmsi)) {
                sb.append("<li data-mmsi=\"").append(esc(s.mmsi)).append("\">").append(esc(s.name)).append(" (")
                        .append(esc(s.mmsi)).append("): ").append(position(s)).append("</li>");
            }
        }
        sb.append("</ul>");
        return page("Fleet map", sb.toString());
    }

    /** The area id sits after "#" and never reaches the server, so the page picks it in script. */
    private String areaMap() {
        JsonArray areas = new JsonArray();
        StringBuilder sb = new StringBuilder("<ul id=\"areas\">");
        for (Area a : state.areas) {
            areas.add(obj("id", a.id, "name", a.nameZH, "content", a.content));
            sb.append("<li id=\"area-").append(a.id).append("\">").append(esc(a.nameZH)).append(": ")
                    .append(esc(a.content)).append("</li>");
        }
        sb.append("</ul><script>var areas=").append(areas.toString().replace("</", "<\\/"))
                .append(";var m=/areaId=(\\d+)/.exec(location.hash);if(m){areas.forEach(function(a){"
                        + "if(String(a.id)!==m[1]){var e=document.getElementById('area-'+a.id);e.parentNode.removeChild(e);}});}"
                        + "</script>");
        return page("Alert areas", sb.toString());
    }

    private String voyagePlan(Map<String, String> q) {
        VoyagePlan p = state.plan(q.get("id"));
        User u = state.user(q.get("user"));
        if (p == null || u == null || !u.ships.contains(p.mmsi)) {
            return page("Voyage plan", "<p>Unknown voyage plan.</p>");
        }
        Ship s = state.ship(p.mmsi);
        return page("Voyage plan " + p.name, "<p id=\"route\">" + esc(p.departurePort) + " &rarr; "
                + esc(p.arrivalPort) + "</p><p id=\"status\">Status " + esc(p.status) + "</p>"
                + (s == null ? "" : "<p id=\"ship\">" + esc(s.name) + ": " + position(s) + "</p>"));
    }

    private String agreement() {
        String company = state.companies.isEmpty() ? "the company" : state.companies.get(0).name;
        return page("User agreement", false, "<p>This app is provided by " + esc(company) + " to its shore staff. "
                + "Use it only for the company's ships and keep your password to yourself. Messages and "
                + "reports you read or send are stored on the company's servers.</p>");
    }
}
