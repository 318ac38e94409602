/*
 * Runs one command over the unit's MQTT link without any activity. A small context wrapper takes
 * the part of the screen that receives the unit's packets and records each one. The unit's ID,
 * type and view-only flag are set on the shared bean first, then the connection is set up,
 * connected, used to publish and disconnected in that order.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MQTTConnectionTest {

    /** Stands for the screen that sets the connection up and gets the unit's packets. */
    static class Screen extends ContextWrapper implements MainPageInterface {
        /**
         * Every packet handed to packetResponse is kept in arrival order, so the test can check
         * that a reply came back.
         */
        final List<String> packets = new ArrayList<>();

        Screen(Context base) {
            super(base);
        }

        @Override
        public void packetResponse(String response) {
            packets.add(response);
        }
    }

    @Test
    public void commandReachesTheUnitAndItsReplyComesBack() {
        Screen screen = new Screen(AppHost.prepare());
        // These shared values are set before the connection is built, since the connection takes
        // the unit it talks to from the bean.
        JavaBean.setUnitID("MC1001");
        JavaBean.setUnitType("MCON");
        JavaBean.setIsViewOnly(0);
        MQTTConnection connection = new MQTTConnection();
        connection.setupMqttConnection(screen);
        MQTTConnection.mqttConnect();
        // Setup must come before the static connect call. The test waits for the link to report
        // itself connected and then idles a further 500 ms before publishing.
        assertTrue(AppHost.idleUntil(() -> connection.mqttIsConnected(screen), 10000));
        AppHost.idleFor(500);

        // The unit must both receive VER and send something back through packetResponse for the
        // test to pass.
        MQTTConnection.publishCmdMQTT("VER", screen, "no");

        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").contains("VER"), 10000));
        assertTrue(AppHost.idleUntil(() -> !screen.packets.isEmpty(), 10000));
        MQTTConnection.mqttDisconnect();
    }
}
