// Stand-in for the app's server-side records: the users, units, logs and notifications of
// stubs/server/data.json, and what the server keeps while it runs (OTPs, login tokens, the commands
// each unit received). Read and changed by ServerStandIn and UnitStandIn, always under a lock on it.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Dates in the data file are written relative to the load time: "today", "today-3",
    // "today+150", "today-1 08:00:00" or "now-90m".
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern NOW = Pattern.compile("now([+-]\\d+)m");

    final List<JSONObject> users = new ArrayList<>();
    final Map<String, Unit> units = new LinkedHashMap<>();
    final JSONArray notifications;
    // Units registered on the server that have sent no packets yet: serial -> location name.
    final JSONObject moreUnits;
    final String youtube, privacyPolicy;
    String androidVersion;
    private final Map<String, String> pendingOtp = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    static final class Command {
        final String rnd, cmd, user;
        String sent = "1";

        Command(String rnd, String cmd, String user) {
            this.rnd = rnd;
            this.cmd = cmd;
            this.user = user;
        }
    }

    static final class Unit {
        final String id, deviceId, type, users;
        String sim, smsEx, gprsEx;
        Duration clockOffset;
        final Map<String, String> packets = new LinkedHashMap<>();
        final JSONArray motorLog, flowLog, lineGraph, lconLog, pressureLog;
        final List<Command> commands = new ArrayList<>();

        Unit(JSONObject u) throws JSONException {
            id = u.getString("unit_id");
            deviceId = u.getString("device_id");
            type = u.getString("type");
            sim = u.getString("sim");
            smsEx = u.getString("sms_ex");
            gprsEx = u.getString("gprs_ex");
            clockOffset = Duration.ofMinutes(u.optInt("clock_offset_min"));
            JSONObject p = u.getJSONObject("packets");
            for (String key : new String[]{"live", "1", "2", "3", "4", "5", "6"}) {
                packets.put(key, p.isNull(key) ? null : p.getString(key));
            }
            users = u.get("users").toString();
            motorLog = array(u, "motor_log");
            flowLog = array(u, "flow_log");
            lineGraph = array(u, "line_graph");
            lconLog = array(u, "lcon_log");
            pressureLog = array(u, "pressure_log");
        }

        LocalDateTime now() {
            return LocalDateTime.now().plus(clockOffset);
        }

        String[] live() {
            return packets.get("live").split(",", -1);
        }

        void setLive(String[] fields) {
            packets.put("live", String.join(",", fields));
        }

        /** The live packet as the server hands it out: field 2 carries the unit's time after "!". */
        String httpLive() {
            String[] f = live();
            f[2] = f[2] + "!" + now().format(DATE_TIME);
            return String.join(",", f);
        }

        String fieldName() {
            return live()[4];
        }

        Command command(String rnd) {
            for (int i = commands.size() - 1; i >= 0; i--) {
                if (commands.get(i).rnd.equals(rnd)) return commands.get(i);
            }
            return null;
        }
    }

    private State(JSONObject data) throws JSONException {
        androidVersion = data.getString("android_version");
        youtube = data.getString("youtube");
        privacyPolicy = data.getString("privacy_policy");
        JSONArray u = data.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) users.add(u.getJSONObject(i));
        JSONArray un = data.getJSONArray("units");
        for (int i = 0; i < un.length(); i++) {
            Unit unit = new Unit(un.getJSONObject(i));
            units.put(unit.id, unit);
        }
        notifications = data.getJSONArray("notifications");
        moreUnits = data.getJSONObject("more_units");
    }

    static State load(String path) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new State((JSONObject) resolve(new JSONObject(text)));
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** Replaces every relative date in the tree, also inside comma-separated packets. */
    private static Object resolve(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject in = (JSONObject) o, out = new JSONObject();
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String key = k.next();
                out.put(key, resolve(in.get(key)));
            }
            return out;
        }
        if (o instanceof JSONArray) {
            JSONArray in = (JSONArray) o, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(resolve(in.get(i)));
            return out;
        }
        if (o instanceof String) {
            String[] parts = ((String) o).split(",", -1);
            for (int i = 0; i < parts.length; i++) parts[i] = resolveDate(parts[i]);
            return String.join(",", parts);
        }
        return o;
    }

    private static String resolveDate(String s) {
        Matcher m = TODAY.matcher(s);
        if (m.matches()) {
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            return d.format(DATE) + (m.group(2) == null ? "" : m.group(2));
        }
        m = NOW.matcher(s);
        if (m.matches()) return LocalDateTime.now().plusMinutes(Integer.parseInt(m.group(1))).format(DATE_TIME);
        return s;
    }

    /** The user with this mobile number, given with or without the country code. */
    JSONObject user(String mobile) {
        for (JSONObject u : users) {
            if (u.optString("mobile").equals(mobile) || u.optString("mobile_cc").equals(mobile)) return u;
        }
        return null;
    }

    JSONObject userByToken(String token) {
        String mobile = tokens.get(token);
        return mobile == null ? null : user(mobile);
    }

    boolean isAdmin(JSONObject user) {
        return "0".equals(user.optString("level"));
    }

    /** The unit ids a user may see, with their access level ("1" full, "2" view only). */
    Map<String, String> unitsOf(JSONObject user) throws JSONException {
        Map<String, String> result = new LinkedHashMap<>();
        if (isAdmin(user)) {
            for (String id : units.keySet()) result.put(id, "1");
            return result;
        }
        JSONObject own = user.getJSONObject("units");
        for (Iterator<String> k = own.keys(); k.hasNext(); ) {
            String id = k.next();
            if (units.containsKey(id)) result.put(id, own.getString(id));
        }
        return result;
    }

    Unit unitByDevice(String deviceId) {
        for (Unit u : units.values()) {
            if (u.deviceId.equals(deviceId)) return u;
        }
        return null;
    }

    /** Makes a fresh OTP for the user, never the last one again, and "sends" it: the SMS is written to standard output. */
    void sendOtp(JSONObject user) throws JSONException {
        String mobile = user.getString("mobile"), otp;
        do {
            otp = String.format("%06d", random.nextInt(1000000));
        } while (otp.equals(lastOtp.get(mobile)));
        String sms = "<#> MCON login, " + otp + " is your OTP. Do not share it with anyone.";
        pendingOtp.put(mobile, otp);
        lastOtp.put(mobile, otp);
        lastSms.put(mobile, sms);
        System.out.println("SMS to " + user.getString("mobile_cc") + ": " + sms);
    }

    /** True when the OTP is the one last sent to the user; it can be used once. */
    boolean useOtp(JSONObject user, String otp) throws JSONException {
        String mobile = user.getString("mobile");
        if (otp == null || !otp.equals(pendingOtp.get(mobile))) return false;
        pendingOtp.remove(mobile);
        return true;
    }

    String lastOtp(String mobile) {
        JSONObject u = user(mobile);
        return u == null ? null : lastOtp.get(u.optString("mobile"));
    }

    String lastSms(String mobile) {
        JSONObject u = user(mobile);
        return u == null ? null : lastSms.get(u.optString("mobile"));
    }

    void login(String token, JSONObject user) throws JSONException {
        tokens.put(token, user.getString("mobile"));
    }

    void logout(String token) {
        tokens.remove(token);
    }

    void deleteUser(JSONObject user) throws JSONException {
        users.remove(user);
        tokens.values().removeIf(user.getString("mobile")::equals);
    }
}
