/*
 * Receives each raw MQTT payload string forwarded by MQTTConnection's message callback.
 */
package com.syrorel.mconproject;

public interface MainPageInterface {

    void packetResponse(String response);

}
