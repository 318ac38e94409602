// Stand-in for one motor-controller unit on MQTT. It takes the app's commands on MCON/<id>/CMD (or
// PGSM/<id>/CMD), records each with its random number (read back by cmd_status), applies those that
// change its packets (motor ON, ON-NNNNNN, OFF, LOC, TS, the timer modes and slots), answers the
// status requests with its packets on MCON/<id> (or PGSM/<id>), and writes what it receives to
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UnitStandIn implements MqttCallback {

    // DATA=<rnd>-ad$<CMD>@<user>$<user>!<unitID>!$<loginNumber>
    private static final Pattern PAYLOAD = Pattern.compile("DATA=(\\d+)-ad\\$(.*)@([^@$]*)\\$([^$!]*)!([^!]*)!\\$(.*)", Pattern.DOTALL);
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("HH mm ss dd MM yy");
    // Replies go out from one thread of their own, not from paho's callback thread.
    private static final ExecutorService OUT = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "unit-replies");
        t.setDaemon(true);
        return t;
    });

    private final String unitId, topic;
    private final MqttClient client;

    UnitStandIn(String broker, String unitId, String type) throws MqttException {
        this.unitId = unitId;
        this.topic = type + "/" + unitId;
        client = new MqttClient(broker, "unit-" + unitId, new MemoryPersistence());
        client.setCallback(this);
        client.connect(new MqttConnectOptions());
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
            // a setting this stand-in keeps no field for: taken as done, packets unchanged
            return replies;
        }
        unit.setLive(live);
        replies.add(unit.packets.get("live"));
        return replies;
    }

    /**
     * Applies a timer command to the third packet: [3] schedule flag, [4]..[13] slots "HH:mm-HH:mm",
     * [14] "auto-auto2", [15] ORT "flag-on-run", [16] ONT "flag-run", [17] CYC "flag-on-off",
     * [18] MRT "flag-run".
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
