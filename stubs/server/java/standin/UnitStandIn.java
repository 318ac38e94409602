// Stand-in for one motor-controller unit on MQTT. It takes the app's commands on MCON/<id>/CMD (or
// PGSM/<id>/CMD), records each with its random number (read back by cmd_status), applies those that
// change its packets (motor ON, ON-NNNNNN, OFF, LOC, TS, the timer modes and slots in its third
// packet, and the settings it keeps in its first and second packets), answers the status requests
// and changes with its packets on MCON/<id> (or PGSM/<id>), and writes what it receives to
// standard output.
package standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UnitStandIn implements MqttCallback {

    // DATA=<rnd>-ad$<CMD>@<user>$<user>!<unitID>!$<loginNumber>
    private static final Pattern PAYLOAD = Pattern.compile("DATA=(\\d+)-ad\\$(.*)@([^@$]*)\\$([^$!]*)!([^!]*)!\\$(.*)", Pattern.DOTALL);
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("HH mm ss dd MM yy");
    private static final String SDROLALL = "SDROLALL" + " (\\d+)".repeat(10);
    // The settings the unit keeps in its packets: command, packet, field and
    // the field's new "-" parts, where * keeps a part, $n is group n (E/D read as 1/0), #n its
    // number, ~n its number in tenths, %n its number in hundredths and @n its place in the list
    // that follows the parts.
    private static final String[][] SETTINGS = {
            {"ETC (\\d)", "1", "13", "1-$1-*-*"}, {"DTC", "1", "13", "0-*-*-*"}, {"WCM (\\d)", "1", "13", "*-$1-*-*"},
            {"([ED])SUMP", "1", "13", "*-*-*-$1"}, {"SDL (\\d+) (\\d+)", "1", "12", "$1-$2"},
            {"ETEMP (\\d)", "1", "34", "$1-*-*"}, {"DTEMP", "1", "34", "0-*-*"}, {"TEMPL (\\d+) (\\d+)", "1", "34", "*-#1-#2"},
            {"([ED])PFS", "1", "31", "$1-*"}, {"PFL (\\d+)", "1", "31", "*-%1"},
            {"([ED])DRS", "1", "20", "$1-*"}, {"DR (\\d+)", "1", "20", "*-#1"}, {"EDRS (\\d+) (\\d+)", "1", "17", "~1-~2"},
            {"([ED])OL", "1", "25", "$1-*"}, {"OL (\\d+)", "1", "25", "*-#1"}, {"EOL (\\d+) (\\d+)", "1", "18", "~1-~2"},
            {"([ED])DRR", "1", "19", "$1-*"}, {"DRD (\\d+) (\\d+)", "1", "19", "*-$1:$2"},
            {"([ED])PR", "1", "36", "$1-*"}, {"PRL (\\d+)", "1", "36", "*-~1"},
            {"([ED])LPR", "1", "37", "$1-*-*"}, {"LPRL (\\d+)", "1", "37", "*-~1-*"}, {"LPRD (\\d+)", "1", "37", "*-*-#1"},
            {"([ED])LHVF", "1", "32", "$1-*-*-*-*"}, {"LHV (\\d+) (\\d+) (\\d+) (\\d+)", "1", "32", "*-#1-#2-#3-#4"},
            {"([ED])SPFS", "1", "35", "$1-*-*-*-*-*"}, {"SPFLALL (\\d+) (\\d+) (\\d+) (\\d+) (\\d+)", "1", "35", "*-#1-#2-#3-#4-#5"},
            {"([ED])SDRS", "1", "26", "$1"}, {SDROLALL, "1", "40", "~1-~2"}, {SDROLALL, "1", "27", "~3-~4"},
            {SDROLALL, "1", "28", "~5-~6"}, {SDROLALL, "1", "29", "~7-~8"}, {SDROLALL, "1", "30", "~9-~10"},
            {"([ED])IVRS", "1", "9", "$1-*"}, {"LAN(..)", "1", "9", "*-@1", "EN TA HI KA MA TE MR GU PU"},
            {"([ED])L", "1", "8", "$1-*-*"}, {"EL (\\d+) (\\d+) (\\d+) (\\d+)", "1", "8", "1-$1:$2-$3:$4"},
            {"CT(\\d+)", "1", "24", "@1", "30 100 150 200 250 50"},
            {"POD (\\d+) (\\d+)", "1", "4", "#1:#2"}, {"MOD (\\d+) (\\d+)", "1", "39", "#1:#2"},
            {"([ED])WOHT", "2", "3", "$1"}, {"OHTTH (\\d+)", "2", "4", "~1"}, {"OHTLH (\\d+) (\\d+)", "2", "5", "#1-#2"},
            {"([ED])WSUMP", "2", "6", "$1"}, {"SUMPTH (\\d+)", "2", "7", "~1"}, {"SUMPLH (\\d+) (\\d+)", "2", "8", "#1-#2"},
            {"WLIM (\\d)", "2", "9", "$1"}, {"WDISP (\\d)", "2", "10", "$1"},
            {"WNFL (\\d+) (\\d+)", "2", "10", "#1"}, {"WNFL (\\d+) (\\d+)", "2", "11", "#2"},
            {"SNFL (\\d+) (\\d+)", "2", "14", "#1"}, {"SNFL (\\d+) (\\d+)", "2", "13", "#2"},
            {"([ED])SN", "2", "15", "$1-*"}, {"SND (\\d+)", "2", "15", "*-#1"},
            {"WHT (\\d+) (\\d+)", "2", "17", "#1-#2"}, {"WCT (\\d+) (\\d+)", "2", "18", "#2-#1"},
    };
    private static final Pattern TOKEN = Pattern.compile("([$#~@%])(\\d+)");
    // The timer modes that TimerSetting unchecks when one is enabled (ONT unchecks none).
    private static final Map<String, String> UNCHECKS = Map.of("EAUTO", "AUTO2 ORT CYC MRT", "EAUTO2", "AUTO ORT CYC MRT",
            "ORT", "AUTO AUTO2 CYC MRT", "CYC", "AUTO AUTO2 ORT MRT ONT", "MRT", "AUTO AUTO2 ORT CYC ONT");
    // Replies go out from one thread of their own, not from paho's callback thread.
    private static final ExecutorService OUT = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "unit-replies");
        t.setDaemon(true);
        return t;
    });

    private final String unitId, topic;
    private final MqttClient client;

    UnitStandIn(String broker, String unitId, String type) throws MqttException, InterruptedException {
        this.unitId = unitId;
        this.topic = type + "/" + unitId;
        client = new MqttClient(broker, "unit-" + unitId, new MemoryPersistence());
        client.setCallback(this);
        client.connect(new MqttConnectOptions());
        // moquette marks the connection done only after its CONNACK is out, and drops the connection
        // of a SUBSCRIBE that comes before: subscribe once it lists this client as connected
        while (client.isConnected() && StandIns.MOQUETTE.listConnectedClients().stream()
                .noneMatch(c -> c.getClientID().equals(client.getClientId()))) Thread.sleep(10);
        client.subscribe(topic + "/CMD", 0);
    }

    @Override
    public void messageArrived(String t, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        System.out.println("[unit " + unitId + "] received " + payload);
        Matcher m = PAYLOAD.matcher(payload);
        if (!m.matches()) return;
        State state = StandIns.state();
        List<String> replies;
        synchronized (state) {
            State.Unit unit = state.units.get(unitId);
            if (unit == null) return;
            replies = execute(unit, new State.Command(m.group(1), m.group(2), m.group(3)));
        }
        for (String packet : replies) {
            OUT.execute(() -> publish(packet));
        }
    }

    private void publish(String packet) {
        try {
            client.publish(topic, packet.getBytes(StandardCharsets.UTF_8), 0, false);
            System.out.println("[unit " + unitId + "] published " + packet);
        } catch (MqttException e) {
            System.out.println("[unit " + unitId + "] publish failed: " + e);
        }
    }

    /** Records the command, applies it and returns the packets to publish in reply. */
    static List<String> execute(State.Unit unit, State.Command c) {
        unit.commands.add(c);
        c.sent = "0";
        List<String> replies = new ArrayList<>();
        switch (c.cmd) {
            case "?":
                // the live packet with the sixth one joined to it by "$"
                replies.add(unit.packets.get("live") + "$" + unit.packets.get("6"));
                return replies;
            case "STA":
                addPackets(unit, replies, "live", "1", "6");
                return replies;
            case "ST?":
                addPackets(unit, replies, "3");
                return replies;
            case "STAW":
                addPackets(unit, replies, "2");
                return replies;
            case "VER":
                addPackets(unit, replies, "5");
                return replies;
            case "ID":
                addPackets(unit, replies, "4");
                return replies;
        }
        String[] live = unit.live();
        String now = unit.now().format(State.DATE_TIME);
        if (c.cmd.equals("ON") || c.cmd.matches("ON-\\d{6}")) {
            if (live[5].equals("0")) {
                // no electricity: the motor cannot start
                live[7] = "2";
                c.sent = "2";
            } else {
                if (!live[7].equals("1")) live[15] = now;
                live[7] = "1";
                live[8] = c.user;
                if (live.length > 36) {
                    live[36] = c.cmd.equals("ON") ? "0-0" : "1-" + Integer.parseInt(c.cmd.substring(3));
                }
            }
        } else if (c.cmd.equals("OFF")) {
            if (!live[7].equals("0")) live[16] = now;
            live[7] = "0";
            live[8] = c.user;
            if (live.length > 36) live[36] = "0-0";
            // OFF is also the code that ends the ONT timer
            setTimer(unit, new String[]{"DONT"});
            replies.add(unit.packets.get("3"));
        } else if (c.cmd.startsWith("LOC ")) {
            String name = c.cmd.substring(4).replaceAll("#$", "").replace(",", "").trim();
            if (name.isEmpty()) {
                c.sent = "2";
            } else {
                live[4] = name;
            }
        } else if (c.cmd.startsWith("TS ")) {
            try {
                LocalDateTime phone = LocalDateTime.parse(c.cmd.substring(3), TS);
                unit.clockOffset = Duration.between(LocalDateTime.now(), phone);
            } catch (RuntimeException e) {
                c.sent = "2";
            }
        } else if (c.cmd.matches("ST-|EST|DST|[ED]AUTO2?|D(ORT|CYC|MRT)|(ST\\d|ORT|CYC)( \\d\\d){4}|(ONT|MRT)( \\d\\d){2}")) {
            setTimer(unit, c.cmd.split(" "));
            replies.add(unit.packets.get("3"));
            return replies;
        } else {
            // a setting: kept in its packet, which the unit sends; any other is taken as done
            for (String key : applySetting(unit, c.cmd)) replies.add(unit.packets.get(key));
            return replies;
        }
        unit.setLive(live);
        replies.add(unit.packets.get("live"));
        return replies;
    }

    /** Writes a setting into the packets that keep it; returns the keys of the packets changed. */
    private static Set<String> applySetting(State.Unit unit, String cmd) {
        Set<String> changed = new LinkedHashSet<>();
        for (String[] s : SETTINGS) {
            Matcher m = Pattern.compile(s[0]).matcher(cmd);
            String[] packet = unit.packets.get(s[1]) == null ? new String[0] : unit.packets.get(s[1]).split(",", -1);
            int field = Integer.parseInt(s[2]);
            if (!m.matches() || field >= packet.length) continue;
            String[] old = packet[field].split("-", -1), parts = s[3].split("-");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = !parts[i].equals("*") ? fill(parts[i], m, s.length > 4 ? s[4] : "") : i < old.length ? old[i] : "0";
            }
            packet[field] = String.join("-", parts);
            unit.packets.put(s[1], String.join(",", packet));
            changed.add(s[1]);
        }
        return changed;
    }

    private static String fill(String part, Matcher command, String list) {
        Matcher t = TOKEN.matcher(part);
        StringBuffer out = new StringBuffer();
        while (t.find()) {
            String g = command.group(Integer.parseInt(t.group(2)));
            if (t.group(1).equals("$")) g = g.equals("E") ? "1" : g.equals("D") ? "0" : g;
            else if (t.group(1).equals("#")) g = String.valueOf(Integer.parseInt(g));
            else if (t.group(1).equals("~")) g = Integer.parseInt(g) / 10 + "." + Integer.parseInt(g) % 10;
            else if (t.group(1).equals("%")) g = String.format("%d.%02d", Integer.parseInt(g) / 100, Integer.parseInt(g) % 100);
            else g = String.valueOf(Arrays.asList(list.split(" ")).indexOf(g));
            t.appendReplacement(out, Matcher.quoteReplacement(g));
        }
        t.appendTail(out);
        return out.toString();
    }

    /**
     * Applies a timer command to the third packet: [3] schedule flag, [4]..[13] slots "HH:mm-HH:mm",
     * [14] "auto-auto2", [15] ORT "flag-on-run", [16] ONT "flag-run", [17] CYC "flag-on-off",
     * [18] MRT "flag-run". Enabling a mode clears the flags of the modes the timer screen unchecks for it.
     */
    private static void setTimer(State.Unit unit, String[] w) {
        String[] p = unit.packets.get("3").split(",", -1);
        String code = w[0];
        if (code.equals("ST-")) {
            for (int i = 4; i <= 13; i++) p[i] = "00:00-00:00";
        } else if (code.matches("ST\\d")) {
            p[4 + code.charAt(2) - '0'] = w[1] + ":" + w[2] + "-" + w[3] + ":" + w[4];
        } else if (code.endsWith("ST")) {
            p[3] = code.startsWith("E") ? "1" : "0";
        } else if (code.contains("AUTO")) {
            String[] auto = p[14].split("-");
            auto[code.endsWith("2") ? 1 : 0] = code.startsWith("E") ? "1" : "0";
            p[14] = auto[0] + "-" + auto[1];
        } else {
            int field = 15 + Arrays.asList("ORT", "ONT", "CYC", "MRT").indexOf(code.replaceFirst("^D", ""));
            String times = "";
            for (int i = 1; i < w.length; i += 2) times += "-" + w[i] + ":" + w[i + 1];
            p[field] = code.startsWith("D") ? "0" + p[field].substring(1) : "1" + times;
        }
        unit.packets.put("3", String.join(",", p));
        if (UNCHECKS.containsKey(code)) {
            for (String mode : UNCHECKS.get(code).split(" ")) setTimer(unit, new String[]{"D" + mode});
        }
    }

    private static void addPackets(State.Unit unit, List<String> replies, String... keys) {
        for (String key : keys) {
            if (unit.packets.get(key) != null) replies.add(unit.packets.get(key));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("[unit " + unitId + "] connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
