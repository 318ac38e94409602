/*
 * Manages one shared MQTT client for the unit currently selected in JavaBean. setupMqttConnection
 * builds the client and its message callback, and mqttConnect connects and, on success, subscribes
 * to the unit's topic. publishCmdMQTT sends command strings to that topic plus "/CMD". Client,
 * options and unit ID are static, so the latest setup decides which unit is used and which screen
 * gets incoming payloads. Setup must run before connect, publish, unsubscribe or disconnect.
 */
package com.syrorel.mconproject;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTConnection {

    private static String unitID;
    Context context;
    private static MqttAndroidClient client;
    private static MqttConnectOptions connectOptions = new MqttConnectOptions();

    public void setupMqttConnection(Context context) {
        String serverUrl = JavaBean.getMqttIpAddress(context);
        this.context = context;
        unitID = JavaBean.getUnitID();
        // The client ID joins the unit, a random number and "ad", so unit "U1" and 42 give
        // "U1@42@ad". An MQTT broker drops an existing session when another client connects with
        // the same ID.
        int randomClientId = GettingData.generateRandomNumberTwoDigit();
        String clientId = unitID + "@" + randomClientId + "@ad";
        client = new MqttAndroidClient(context, serverUrl, clientId);

        connectOptions.setUserName("user");
        connectOptions.setPassword("MQTT_PASSWORD".toCharArray());
        connectOptions.setKeepAliveInterval(4000000);

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            // The context given to setup must implement MainPageInterface. Each payload is passed
            // on as its raw string.
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // forward the received packet to the screen that set up the connection
                MainPageInterface mainPageInterface = (MainPageInterface) context;
                String payload = message.toString();
                mainPageInterface.packetResponse(payload);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    /**
     * Does nothing if setup has not created a client. Subscribing waits for the connect success
     * callback because it needs a live connection, and a failed connect is not retried here.
     */
    public static void mqttConnect() {
        try {
            if (client != null) {
                client.connect(connectOptions).setActionCallback(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        mqttSubscribe();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void mqttSubscribe() {
        try {
            if (client != null) {
                // The topic is the prefix plus the unit ID, such as "MCON/U1", subscribed at QoS
                // 0. The caught NullPointerException covers a unit type that was never set.
                String finalUnitId = "MCON/" + unitID;
                if (JavaBean.getUnitType().equals("PGSM"))
                    finalUnitId = "PGSM/" + unitID;
                client.subscribe(finalUnitId, 0);
            }
        } catch (MqttException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value argument picks extra steps. Any value containing "yes" saves the random number in
     * "LoginFile" under unitID + "randomNum", and "yesBlink" also saves number@dateTime under
     * unitID + "randomNumBlink". "CommandWindow" keeps the payload in JavaBean.
     */
    public static void publishCmdMQTT(String command, Context context, String value) {
        Integer isViewOnly = JavaBean.getIsViewOnly();
        if (isViewOnly == 0) { // commands are blocked in view only mode
            if (client.isConnected()) {
                int randomNumber = GettingData.generateRandomNumber();

                if (value.contains("yes")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString(unitID + "randomNum", "" + randomNumber).apply();
                    if (value.equals("yesBlink"))
                        sharedPreferences.edit().putString(unitID + "randomNumBlink", randomNumber + "@" + GettingData.dateTime()).apply();
                }

                String currentUser = JavaBean.getCurrentUser();
                String loginNumber = JavaBean.getLoginNumber();

                String url = "MCON/" + unitID + "/CMD";
                if (JavaBean.getUnitType().equals("PGSM"))
                    url = "PGSM/" + unitID + "/CMD";
                // For example, random 1234, command "ON", user "A", unit "U1" and login "999" give
                // "DATA=1234-ad$ON@A$A!U1!$999".
                String send = "DATA=" + randomNumber + "-ad$" + command + "@" + currentUser + "$" + currentUser + "!" + unitID + "!$" + loginNumber;

                if (value.equals("CommandWindow")) {
                    JavaBean.setCommandWindow(send);
                }

                try {
                    // The message is sent at QoS 0 and is not retained.
                    client.publish(url, send.getBytes(), 0, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // When the client is disconnected the command is dropped, not queued: a reconnect
                // starts and the user is asked to resend.
                boolean connection = GettingData.isNetworkConnected(context);
                if (connection) {
                    MQTTConnection.mqttConnect();
                    GettingData.normalToast(context, "Please resend");
                } else
                    GettingData.normalToast(context, "No network connection");
            }
        } else {
            GettingData.normalToast(context, "Cannot publish command in View Only Mode!");
        }
    }

    public static void mqttUnSubscribe() {
        String finalUnitId = "MCON/" + unitID;
        if (JavaBean.getUnitType().equals("PGSM"))
            finalUnitId = "PGSM/" + unitID;
        try {
            client.unsubscribe(finalUnitId);

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //Disconnect client
    public static void mqttDisconnect() {
        try {
            client.unregisterResources();
            client.close();
            client.disconnect();

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //check if mqtt connected
    public Boolean mqttIsConnected(Context context) {
        // With no client yet, this sets one up and starts connecting, then returns false because
        // the connection completes asynchronously.
        try {
            if (client != null) {
                client.isConnected();
                return client.isConnected();
            } else {
                setupMqttConnection(context);
                mqttConnect();
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void print(String value) {
        Log.d("setupMqttConnection", value);
    }
}
