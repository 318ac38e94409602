/*
 * Callbacks a screen implements so it can redraw itself from the first, second, live or fourth
 * packet.
 */
package com.syrorel.mconproject;

public interface GetPacketInfo {

    void setPacket1Data();

    void setPacket2Data();

    void setPacketLiveData();

    void setPacket4Data();

}
