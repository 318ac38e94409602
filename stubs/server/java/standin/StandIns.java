// Starts, in this JVM, what the app talks to outside itself: the MQTT broker (the real one,
// moquette, on 127.0.0.1:1883), the stand-in for the app's HTTP server (ServerStandIn, on
// 127.0.0.1) and a stand-in for each unit of the data file (UnitStandIn); and gives tests the few
// things they read from them: the OTP/SMS sent to a number, a user's name, a unit's received
// commands and packets; a test can also have the vendor publish a new app version, or a unit's
// software updated. The host (AppHost) has the broker drop the phone's connections when its network goes off.
package standin;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StandIns {

    public static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final String BROKER = "tcp://127.0.0.1:1883";
    static final Server MOQUETTE = new Server();

    private static volatile State state;
    private static String dataPath;

    private StandIns() {
    }

    /** Starts all three from the data file (args[0], default stubs/server/data.json) and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? args[0] : DEFAULT_DATA, args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("Stand-ins running: server http://127.0.0.1" + (args.length > 1 ? ":" + args[1] : "")
                + "/api/v1/, broker " + BROKER);
        Thread.currentThread().join();
    }

    public static void start() {
        start(DEFAULT_DATA);
    }

    public static void start(String dataPath) {
        start(dataPath, 80);
    }

    /** Starts once per JVM; later calls do nothing. */
    public static synchronized void start(String path, int httpPort) {
        if (state != null) return;
        try {
            state = State.load(path);
            dataPath = path;
            Properties broker = new Properties();
            broker.setProperty("host", "127.0.0.1");
            broker.setProperty("port", "1883");
            broker.setProperty("allow_anonymous", "true");
            broker.setProperty("persistence_enabled", "false");
            broker.setProperty("data_path", Files.createTempDirectory("moquette").toString());
            MOQUETTE.startServer(broker);
            for (State.Unit unit : state.units.values()) {
                new UnitStandIn(BROKER, unit.id, unit.type);
            }
            ServerStandIn.start(httpPort);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-ins did not start", e);
        }
    }

    /** Loads the data file afresh, dropping OTPs, logins, received commands and unit changes. */
    public static synchronized void reset() {
        if (state == null) {
            start();
            return;
        }
        try {
            state = State.load(dataPath);
        } catch (Exception e) {
            throw new IllegalStateException("The data file did not load", e);
        }
    }

    /** The broker drops the phone's connections: those of every client but the units ("unit-<id>"). */
    static void dropPhoneClients() {
        for (ClientDescriptor client : MOQUETTE.listConnectedClients()) {
            if (!client.getClientID().startsWith("unit-")) MOQUETTE.disconnectClient(client.getClientID());
        }
    }

    static State state() {
        return state;
    }

    /** The last OTP sent to a number (with or without country code), or null. */
    public static String lastOtp(String mobile) {
        State s = state;
        synchronized (s) {
            return s.lastOtp(mobile);
        }
    }

    /** The last SMS text sent to a number (with or without country code), or null. */
    public static String lastSms(String mobile) {
        State s = state;
        synchronized (s) {
            return s.lastSms(mobile);
        }
    }

    /** The name the server keeps for the user of this number. */
    public static String userName(String mobile) {
        State s = state;
        synchronized (s) {
            return s.user(mobile).optString("name");
        }
    }

    /** The unit's software is updated: the version in its fifth packet is the new one. */
    public static void updateUnitSoftware(String unitId, String version) {
        State s = state;
        synchronized (s) {
            Map<String, String> packets = s.units.get(unitId).packets;
            String[] fifth = packets.get("5").split(",", -1);
            fifth[4] = version;
            packets.put("5", String.join(",", fifth));
        }
    }

    /** The command strings a unit received, oldest first (e.g. "ON", "TS 10 15 00 05 03 25"). */
    public static List<String> commands(String unitId) {
        State s = state;
        List<String> result = new ArrayList<>();
        synchronized (s) {
            for (State.Command c : s.units.get(unitId).commands) result.add(c.cmd);
        }
        return result;
    }

    /** The vendor publishes a new app version; the dashboard replies carry it from now on. */
    public static void releaseAppVersion(String version) {
        State s = state;
        synchronized (s) {
            s.androidVersion = version;
        }
    }

    /** A unit's packets as it would publish them, keyed "live", "1" .. "6". */
    public static Map<String, String> packets(String unitId) {
        State s = state;
        synchronized (s) {
            return new LinkedHashMap<>(s.units.get(unitId).packets);
        }
    }
}
