// Stand-in for the app's own HTTP server (<server>/api/v1/...): serves every request the app makes
// on 127.0.0.1 from the records in State: OTP login, dashboard, logs,
// notifications, account and unit updates, and the status of the commands the units received.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * One handler answers every path: handle() reads the request, takes the lock on the shared State
 * from StandIns, picks a branch by path prefix and writes the JSON reply. The static helpers below
 * build each reply body from that State.
 */
final class ServerStandIn implements HttpHandler {

    /**
     * The "Z" pattern letter writes and reads the offset as +0000, with no colon. lconLog and
     * pressureLog use it for their replies, and iso() uses it to parse the app's from/to times.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Binds to the loopback address only, with backlog 0 (the system default). The cached pool
     * runs requests on parallel threads, which is why handle() locks the State. The threads are
     * daemons, so an open server does not keep the JVM running after the run ends.
     */
    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ServerStandIn());
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // the app builds "/api/v1//pressure/log", so repeated slashes count as one
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        // The raw query is kept undecoded so that query() can split it on '&' before decoding; an
        // encoded %26 inside a value then stays inside that value.
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = query(raw);
        String requestBody = read(exchange.getRequestBody());
        // The log prints the query decoded as a whole, so it can look different from the pairs
        // that query() actually parsed.
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path
                + (raw == null ? "" : " " + decode(raw)) + (requestBody.isEmpty() ? "" : " " + requestBody));
        int status = 200;
        String body;
        State state = StandIns.state();
        try {
            // All branches read and change the same records, so one request at a time holds the
            // State for its whole dispatch.
            synchronized (state) {
                // Matching is by prefix, so anything after "/api/v1/http" (a trailing path, for
                // example) still reaches the action branch.
                if (path.startsWith("/api/v1/http")) {
                    body = action(state, q);
                } else if (path.startsWith("/api/v1/otp")) {
                    // An empty or non-JSON body makes the JSONObject constructor throw, which ends
                    // in the 400 reply below. A body without "mobile" gives "", which matches no
                    // user here and so gets the 403.
                    String mobile = new JSONObject(requestBody).optString("mobile");
                    JSONObject user = state.user(mobile);
                    if (user == null) {
                        status = 403;
                        body = new JSONObject().put("message", "This number is not registered. Please contact customer support.").toString();
                    } else {
                        state.sendOtp(user);
                        body = new JSONObject().put("message", "Success").put("mobile", mobile).toString();
                    }
                } else if (path.startsWith("/api/v1/youtube")) {
                    body = new JSONObject().put("privacy_policy", state.privacyPolicy).put("youtube", state.youtube).toString();
                } else if (path.startsWith("/api/v1/lcon/log")) {
                    body = lconLog(state, q);
                } else if (path.startsWith("/api/v1/pressure/log")) {
                    body = pressureLog(state, q);
                } else {
                    status = 404;
                    body = new JSONObject().put("message", "Not found").toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"message\":\"Bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // Every body here is non-empty, so a fixed length is sent; a length of 0 would mean a
        // chunked reply to HttpServer.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The unit is looked up once from serial_no for the branches that use it, and is null when the
     * parameter is missing or unknown. A request with no action falls to the default and gets the
     * failed reply.
     */
    private static String action(State s, Map<String, String> q) throws JSONException {
        String action = q.getOrDefault("action", "");
        State.Unit unit = s.units.get(q.getOrDefault("serial_no", ""));
        JSONObject user;
        switch (action) {
            case "login":
                user = s.user(q.get("mobile"));
                if (user == null || !s.useOtp(user, q.get("otp"))) return failed();
                // The token is stored in its fully decoded form, so later requests that send it
                // encoded once or twice still find the session.
                s.login(token(q.get("token")), user);
                JSONArray auth = new JSONArray();
                for (Map.Entry<String, String> e : s.unitsOf(user).entrySet()) {
                    // Admins get an empty auth array. Every other user gets one entry per unit:
                    // the unit key and its mapped value joined by '-'.
                    if (!s.isAdmin(user)) auth.put(e.getKey() + "-" + e.getValue());
                }
                return new JSONObject().put("state", "ok").put("uname", user.getString("name"))
                        .put("id", user.getString("id")).put("mobile", user.getString("mobile"))
                        .put("level", user.getString("level")).put("auth", auth).toString();
            case "send_otp":
                user = s.user(q.get("mobile"));
                if (user == null) return failed();
                s.sendOtp(user);
                return ok();
            case "profile_upload":
                user = s.userByToken(token(q.get("token")));
                String loginId = q.getOrDefault("login_id", "");
                // A blank login id is refused. The id must also not belong to another user, but a
                // user may send their own current id again.
                if (user == null || loginId.trim().isEmpty()) return failed();
                for (JSONObject other : s.users) {
                    if (other != user && loginId.equals(other.optString("login_id"))) return failed();
                }
                // With no name given, the login id is used as the name.
                user.put("name", q.getOrDefault("name", loginId)).put("login_id", loginId).put("password", q.get("password"));
                return new JSONObject().put("state", "success").toString();
            case "dashboard":
                return dashboard(s, q);
            case "get_devices_1":
                user = s.userByToken(token(q.get("token_id")));
                if (user == null) return failed();
                // Both arrays are always present, even when empty. PGSM units go to PGSM and every
                // other type goes to MCON, each as "field name ~ id".
                JSONObject devices = new JSONObject().put("MCON", new JSONArray()).put("PGSM", new JSONArray());
                for (String id : s.unitsOf(user).keySet()) {
                    State.Unit u = s.units.get(id);
                    devices.getJSONArray(u.type.equals("PGSM") ? "PGSM" : "MCON").put(u.fieldName() + " ~ " + u.id);
                }
                // Only admins also get the extra units, and those are always listed under MCON.
                if (s.isAdmin(user)) {
                    for (Iterator<String> k = s.moreUnits.keys(); k.hasNext(); ) {
                        String id = k.next();
                        devices.getJSONArray("MCON").put(s.moreUnits.getString(id) + " ~ " + id);
                    }
                }
                return devices.toString();
            case "logs":
                if ("motor_log".equals(q.get("method"))) {
                    JSONArray log = new JSONArray();
                    // A missing unit passes a null log to between(), which then returns an empty
                    // list, so the reply holds an empty log instead of failing.
                    for (JSONObject e : between(unit == null ? null : unit.motorLog, "dt1", q)) {
                        log.put(new JSONObject().put("dt1", e.getString("dt1"))
                                .put("ph3_runtime", e.getString("ph3_runtime")).put("ph2_runtime", e.getString("ph2_runtime")));
                    }
                    return new JSONObject().put("action", "motor_log").put("log", log).toString();
                }
                // Any method other than motor_log gets the flow log, with entries copied whole and
                // filtered by their "dt" day.
                return new JSONObject().put("log", new JSONArray(between(unit == null ? null : unit.flowLog, "dt", q))).toString();
            case "cmd_status":
                State.Command c = unit == null ? null : unit.command(q.getOrDefault("random_no", ""));
                // An unknown unit or an unknown random_no is reported as sent "1".
                return new JSONObject().put("action", "cmd_status").put("sent", c == null ? "1" : c.sent).toString();
            case "notify_enable":
                user = s.user(q.get("mobile"));
                if (user == null) return new JSONObject().put("action", "notify_enable").put("state", "failed").toString();
                // Only status "1" turns notifications on; any other value, or none, turns them
                // off.
                user.put("notification", "1".equals(q.get("status")) ? "1" : "0");
                return new JSONObject().put("action", "notify_enable").put("state", "ok").toString();
            case "logout":
                s.logout(token(q.get("token_id")));
                return ok();
            case "notify_his":
                return notifications(s, q);
            case "line_graph":
                if (unit != null) {
                    for (int i = 0; i < unit.lineGraph.length(); i++) {
                        JSONObject day = unit.lineGraph.getJSONObject(i);
                        if (day.getString("date").equals(q.get("date"))) return day.getJSONObject("points").toString();
                    }
                }
                // No matching unit or date gives the JSON literal null, not an object.
                return "null";
            case "cal_report":
                JSONObject report = new JSONObject();
                for (JSONObject e : between(unit == null ? null : unit.motorLog, "dt1", q)) {
                    // Each runtime is "power-motor". For example, ph3 "1.30-0.45" and ph2
                    // "0.40-0.20" give pow addTimes("1.30","0.40") = "02.10" and mot
                    // addTimes("0.45","0.20") = "01.05".
                    String[] ph3 = e.getString("ph3_runtime").split("-"), ph2 = e.getString("ph2_runtime").split("-");
                    report.put(e.getString("dt1"), new JSONObject().put("3ph_pow", ph3[0]).put("3ph_mot", ph3[1])
                            .put("2ph_pow", ph2[0]).put("2ph_mot", ph2[1])
                            .put("pow", addTimes(ph3[0], ph2[0])).put("mot", addTimes(ph3[1], ph2[1]))
                            .put("kw", e.getString("kwh")));
                }
                // An empty range gives {"status":"null"} instead of an empty object.
                return report.length() == 0 ? new JSONObject().put("status", "null").toString() : report.toString();
            case "sim_update":
                if (unit == null || !q.getOrDefault("sim_no", "").contains("-")) return failed();
                unit.sim = q.get("sim_no");
                return new JSONObject().put("action", "SIM Details Updated").toString();
            case "recharge":
                if (unit == null || !"set_new".equals(q.get("method"))) return failed();
                String gprs = q.getOrDefault("gprs_expiry_date", ""), sms = q.getOrDefault("sms_expiry_date", "");
                // At least one date must parse. Each valid date is stored on its own, and an
                // invalid one leaves the unit's old value in place.
                if (!validDate(gprs) && !validDate(sms)) return failed();
                if (validDate(gprs)) unit.gprsEx = gprs;
                if (validDate(sms)) unit.smsEx = sms;
                return new JSONObject().put("action", "Recharge Details Updated").toString();
            case "delete_account":
                user = s.user(q.get("mobile"));
                // Deleting needs a fresh OTP, checked the same way as at login.
                if (user == null || !s.useOtp(user, q.get("otp"))) return failed();
                s.deleteUser(user);
                return ok();
            default:
                return failed();
        }
    }

    private static String dashboard(State s, Map<String, String> q) throws JSONException {
        JSONObject user = s.userByToken(token(q.get("token_id")));
        if (user == null) {
            return new JSONObject().put("state", "failed").put("message", "Session expired. Please log in again.").toString();
        }
        List<String> ids = new ArrayList<>(s.unitsOf(user).keySet());
        // The serial list only narrows the ids: retainAll keeps just the user's own units, so a
        // serial the user does not have adds nothing.
        if (s.isAdmin(user) && q.containsKey("serial")) {
            ids.retainAll(Arrays.asList(q.get("serial").split(",")));
        }
        // serial_no narrows the ids further for any user, to that one unit or to none.
        if (q.containsKey("serial_no")) {
            ids.retainAll(Collections.singleton(q.get("serial_no")));
        }
        // One server time is taken per reply, so every unit in the reply carries the same value.
        String serverTime = LocalDateTime.now().format(State.DATE_TIME);
        JSONObject result = new JSONObject();
        for (String id : ids) {
            State.Unit u = s.units.get(id);
            JSONObject packets = new JSONObject().put("live", u.httpLive());
            for (String key : new String[]{"1", "2", "3", "4", "5", "6"}) {
                // JSONObject.NULL keeps key "1" to "6" in the reply as JSON null; putting a Java
                // null would leave the key out.
                packets.put(key, u.packets.get(key) == null ? JSONObject.NULL : u.packets.get(key));
            }
            packets.put("users", u.users);
            result.put(id, new JSONObject().put("device_id", u.deviceId).put("server_time", serverTime)
                    .put("sim", u.sim).put("sms_ex", u.smsEx).put("gprs_ex", u.gprsEx)
                    .put("notification", user.optString("notification", "1"))
                    .put("version", new JSONObject().put("android", s.androidVersion)).put("packets", packets));
        }
        return result.toString();
    }

    private static String notifications(State s, Map<String, String> q) throws JSONException {
        JSONObject user = s.user(q.get("mobile"));
        if (user == null) return "[]";
        Set<String> mine = s.unitsOf(user).keySet();
        JSONArray messages = new JSONArray();
        // Keeps each unit's name once, in the order it is first seen.
        Set<String> devices = new LinkedHashSet<>();
        for (int i = 0; i < s.notifications.length(); i++) {
            JSONObject n = s.notifications.getJSONObject(i);
            State.Unit u = s.units.get(n.getString("unit"));
            // The timestamp must start with the requested day and a space, so dt "yyyy-MM-dd"
            // matches that whole day. Without dt the prefix is a lone space, which a timestamp
            // starting with its date does not match.
            if (u == null || !mine.contains(u.id) || !n.getString("timestamp").startsWith(q.getOrDefault("dt", "") + " ")) {
                continue;
            }
            String title = u.fieldName();
            devices.add(title);
            String msg = new JSONObject().put("body", n.getString("body")).put("timestamp", n.getString("timestamp"))
                    .put("title", title).toString();
            messages.put(new JSONObject().put("msg", msg));
        }
        // With no messages the reply is a bare empty array, not an object with empty lists.
        if (messages.length() == 0) return "[]";
        return new JSONObject().put("msg_list", messages).put("device_list", new JSONArray(devices)).toString();
    }

    private static String lconLog(State s, Map<String, String> q) throws JSONException {
        State.Unit unit = s.unitByDevice(q.getOrDefault("device_id", ""));
        JSONArray log = new JSONArray();
        if (unit == null) return new JSONObject().put("log", log).toString();
        // Any mode other than "sump" reads the "oht" level.
        String mode = "sump".equals(q.get("mode")) ? "sump" : "oht";
        Instant from = iso(q.get("from")), to = iso(q.get("to")), last = null;
        for (int i = 0; i < unit.lconLog.length(); i++) {
            JSONObject e = unit.lconLog.getJSONObject(i);
            Instant at = local(e.getString("dt"));
            // last_sync follows the newest entry of the whole log, even when it falls outside
            // from..to.
            if (last == null || at.isAfter(last)) last = at;
            // Both ends of the range are inclusive. Stored times are local, and they are converted
            // to UTC for the reply.
            if (!at.isBefore(from) && !at.isAfter(to)) {
                log.put(new JSONObject().put("dt", ISO.format(at.atOffset(ZoneOffset.UTC))).put("level", e.optString(mode)));
            }
        }
        JSONObject reply = new JSONObject().put("log", log);
        // An empty log leaves last_sync out of the reply.
        if (last != null) reply.put("last_sync", ISO.format(last.atOffset(ZoneOffset.UTC)));
        return reply.toString();
    }

    private static String pressureLog(State s, Map<String, String> q) throws JSONException {
        State.Unit unit = s.unitByDevice(q.getOrDefault("device_id", ""));
        JSONArray log = new JSONArray();
        // An unknown device gives a bare empty array here, while lconLog gives an object.
        if (unit == null) return log.toString();
        // the limits are the unit's settings: first packet field 36 "en-high", 37 "en-low-delay"
        String[] first = unit.packets.get("1").split(",");
        // Packet "1" must exist and hold at least 38 fields; otherwise the runtime failure ends in
        // a 400. Each limit is the part after the first '-', so "1-4.5" gives "4.5".
        String highLimit = first[36].split("-")[1], lowLimit = first[37].split("-")[1];
        Instant from = iso(q.get("from")), to = iso(q.get("to"));
        for (int i = 0; i < unit.pressureLog.length(); i++) {
            JSONObject e = unit.pressureLog.getJSONObject(i);
            Instant at = local(e.getString("dt"));
            if (!at.isBefore(from) && !at.isAfter(to)) {
                log.put(new JSONObject().put("dt", ISO.format(at.atOffset(ZoneOffset.UTC)))
                        .put("high_value", e.getString("high_value")).put("low_value", e.getString("low_value"))
                        .put("high_limit", highLimit).put("low_limit", lowLimit));
            }
        }
        return log.toString();
    }

    /** The entries of a log whose date key lies within the request's from..to (yyyy-MM-dd), oldest first. */
    private static List<JSONObject> between(JSONArray log, String key, Map<String, String> q) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        // Days are compared as text, which orders yyyy-MM-dd the same as dates. A missing from
        // bounds nothing; a missing to is "", which no non-empty day can be at or below, so
        // nothing passes.
        String from = q.getOrDefault("from", ""), to = q.getOrDefault("to", "");
        for (int i = 0; log != null && i < log.length(); i++) {
            JSONObject e = log.getJSONObject(i);
            String day = e.getString(key);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) result.add(e);
        }
        // The sort is stable, so entries of the same day keep their log order.
        result.sort(Comparator.comparing(e -> e.optString(key)));
        return result;
    }

    /** Adds two "H.MM" durations, giving "HH.MM". */
    private static String addTimes(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Both values become minutes and are split again. For example, 1.30 + 0.40 = 130 minutes,
        // which gives "02.10"; %02d pads the hours only up to two digits.
        int minutes = (Integer.parseInt(x[0]) + Integer.parseInt(y[0])) * 60 + Integer.parseInt(x[1]) + Integer.parseInt(y[1]);
        return String.format("%02d.%02d", minutes / 60, minutes % 60);
    }

    private static boolean validDate(String d) {
        try {
            // Any parse failure gives false, including a null date, since LocalDate.parse then
            // throws NullPointerException.
            LocalDate.parse(d, State.DATE);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** An ISO time as the app sends it; its "+0000" arrives as " 0000" since it is not URL-encoded. */
    private static Instant iso(String text) {
        // Every space becomes '+'. A null from/to throws here, which the handler answers with 400.
        return OffsetDateTime.parse(text.replace(' ', '+'), ISO).toInstant();
    }

    private static Instant local(String dateTime) {
        // Log times are read in the JVM's default time zone.
        return LocalDateTime.parse(dateTime, State.DATE_TIME).atZone(ZoneId.systemDefault()).toInstant();
    }

    /**
     * The app's token arrives once decoded and once still URL-encoded; decoding until
     * nothing changes gives one form.
     */
    private static String token(String t) {
        // A missing token becomes the text "null", so the callers always get a string to look up.
        if (t == null) return "null";
        String before;
        do {
            before = t;
            // For example, "x%253D" decodes to "x%3D", then to "x=", and then stops changing.
            // URLDecoder also turns '+' into a space on every pass.
            t = decode(t);
        } while (!t.equals(before));
        return t;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            // A pair without '=' maps its key to "". With putIfAbsent, the first of any repeated
            // keys wins.
            q.putIfAbsent(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            // Malformed percent escapes leave the text unchanged, which also ends token()'s loop.
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads the whole body before any reply is written, and decodes it as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String ok() {
        return "{\"state\":\"ok\"}";
    }

    private static String failed() {
        return "{\"state\":\"failed\"}";
    }
}
