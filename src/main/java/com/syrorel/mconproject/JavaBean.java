/*
 * Keeps app-wide session state in static fields and builds server addresses from the "LoginFile"
 * preferences. The three address methods read the "isLocalServer" key: a missing key or the value
 * "mainServer" gives fixed main-server addresses, and any other value builds them from the stored
 * "localServerHost", which has its own fallback host. Every other member is a static getter or
 * setter with no checks. A value set by one screen is therefore seen by every caller until the
 * process ends, and nothing here is saved to storage. Fields without an initializer start as null,
 * or false for the booleans.
 */
package com.syrorel.mconproject;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class JavaBean {

    /**
     * deviceDetail starts as the four-letter text "null", not a null reference, so
     * getDeviceDetail() returns a non-null string before any set. The other Strings declared on
     * this line start as real nulls.
     */
    private static String deviceDetail = "null", livePacket, fieldName, currentUser, loginNumber;
    private static String firstPackets,  secondPacket, thirdPacket, fourthPacket, fifthPacket, sixthPacket, seventhPacket, eighthPacket;
    private static String unitID, dashUrl, lastsynctime, usersName, setTabselect, tab, serverDateTime, unitDateTime;
    private static String randomNumber = "";
    private static String rechargeType, rechargeRemainder;
    /**
     * solarMode is the only field in this group with a starting value, so getSolarMode() returns
     * "0" until setSolarMode() is called.
     */
    private static String unitType, smsExpDate, gprsExpDate, solarMode = "0";
    private static String CommandWindow;
    private static boolean ohtEnable, phaseSensing, singlePhase, cyclicOntEnable, temperatureEnable;
    /**
     * getViewOnlyDevices() hands out this same list, so a caller that adds to it changes the
     * shared state directly. setViewOnlyDevices() swaps in another list object.
     */
    private static ArrayList<String> viewOnlyDevices = new ArrayList<>();
    private static Integer isViewOnly = 0; // 0 allows sending commands, any other value is view only mode

    public static String getIpAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("isLocalServer", "mainServer");
        if (string.equals("mainServer"))
            return "https://mainserver.example/api/v1/http/?action=";
        else
            return "http://" + sharedPreferences.getString("localServerHost", "192.168.2.45") + "/api/v1/http/?action=";
    }

    public static String getMqttIpAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("isLocalServer", "mainServer");
        if (string.equals("mainServer"))
            return "tcp://broker.example:1883";
        else
            return "tcp://" + sharedPreferences.getString("localServerHost", "192.168.2.45") + ":1883";

    }

    public static String IpAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("isLocalServer", "mainServer");

        if (string.equals("mainServer")) {
            return "https://mainserver.example/api/v1/";
        } else {
            return "http://" + sharedPreferences.getString("localServerHost", "192.168.2.45") + "/api/v1/";
        }
    }

    public static String getlastsynctime() {
        return lastsynctime;
    }

    public static void setlastsynctime(String lastsynctime) {
        JavaBean.lastsynctime = lastsynctime;
    }

    /**
     * publishCmdMQTT appends this value after the final "$" of each command payload.
     */
    public static String getLoginNumber() {
        return loginNumber;
    }

    public static void setLoginNumber(String loginNumber) {
        JavaBean.loginNumber = loginNumber;
    }

    public static String getDashUrl() {
        return dashUrl;
    }

    public static void setDashUrl(String dashUrl) {
        JavaBean.dashUrl = dashUrl;
    }

    public static String getSetTabselect() {
        return setTabselect;
    }

    public static void setSetTabselect(String setTabselect) {
        JavaBean.setTabselect = setTabselect;
    }

    /**
     * MQTTConnection.setupMqttConnection copies this value into its own static field. Changing the
     * unit afterwards leaves the MQTT topics and client ID on the old unit until setup runs again.
     */
    public static String getUnitID() {
        return unitID;
    }

    public static void setUnitID(String unitID) {
        JavaBean.unitID = unitID;
    }

    public static String getServerDateTime() {
        return serverDateTime;
    }

    public static void setServerDateTime(String serverDateTime) {
        JavaBean.serverDateTime = serverDateTime;
    }

    public static String getUnitDateTime() {
        return unitDateTime;
    }

    public static void setUnitDateTime(String unitDateTime) {
        JavaBean.unitDateTime = unitDateTime;
    }

    public static String getLivePacket() {
        return livePacket;
    }

    public static void setLivePacket(String livePacket) {
        JavaBean.livePacket = livePacket;
    }

    /**
     * The first slot is named firstPackets while the rest are singular. Each of the eight packet
     * setters just stores the string it is given, with no parsing.
     */
    public static String getFirstPackets() {
        return firstPackets;
    }

    public static void setFirstPackets(String firstPackets) {
        JavaBean.firstPackets = firstPackets;
    }

    public static String getSecondPacket() {
        return secondPacket;
    }

    public static void setSecondPacket(String secondPacket) {
        JavaBean.secondPacket = secondPacket;
    }

    public static String getThirdPacket() {
        return thirdPacket;
    }

    public static void setThirdPacket(String thirdPacket) {
        JavaBean.thirdPacket = thirdPacket;
    }

    public static String getFourthPacket() {
        return fourthPacket;
    }

    public static void setFourthPacket(String fourthPacket) {
        JavaBean.fourthPacket = fourthPacket;
    }

    public static String getFifthPacket() {
        return fifthPacket;
    }

    public static void setFifthPacket(String fifthPacket) {
        JavaBean.fifthPacket = fifthPacket;
    }

    public static String getSixthPacket() {
        return sixthPacket;
    }

    public static void setSixthPacket(String sixthPacket) {
        JavaBean.sixthPacket = sixthPacket;
    }

    public static String getSeventhPacket() {
        return seventhPacket;
    }

    public static void setSeventhPacket(String seventhPacket) {
        JavaBean.seventhPacket = seventhPacket;
    }

    public static String getEighthPacket() {
        return eighthPacket;
    }

    public static void setEighthPacket(String eighthPacket) {
        JavaBean.eighthPacket = eighthPacket;
    }

    public static String getUsersName() {
        return usersName;
    }

    public static void setUsersName(String usersName) {
        JavaBean.usersName = usersName;
    }

    /**
     * Like the other flags here, ohtEnable is false until a setter runs, because boolean statics
     * default to false.
     */
    public static boolean isOhtEnable() {
        return ohtEnable;
    }

    public static void setOhtEnable(boolean ohtEnable) {
        JavaBean.ohtEnable = ohtEnable;
    }

    public static String getRandomNumber() {
        return randomNumber;
    }

    public static void setRandomNumber(String randomNumber) {
        JavaBean.randomNumber = randomNumber;
    }

    public static String getFieldName() {
        return fieldName;
    }

    public static void setFieldName(String fieldName) {
        JavaBean.fieldName = fieldName;
    }

    public static boolean isPhaseSensing() {
        return phaseSensing;
    }

    public static void setPhaseSensing(boolean phaseSensing) {
        JavaBean.phaseSensing = phaseSensing;
    }

    /**
     * MQTTConnection.publishCmdMQTT writes this value twice into every command payload. If it was
     * never set, string concatenation inserts the text "null" instead.
     */
    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        JavaBean.currentUser = currentUser;
    }

    public static boolean isSinglePhase() {
        return singlePhase;
    }

    public static void setSinglePhase(boolean singlePhase) {
        JavaBean.singlePhase = singlePhase;
    }

    public static boolean isCyclicOntEnable() {
        return cyclicOntEnable;
    }

    public static void setCyclicOntEnable(boolean cyclicOntEnable) {
        JavaBean.cyclicOntEnable = cyclicOntEnable;
    }

    public static String getDeviceDetail() {
        return deviceDetail;
    }

    public static void setDeviceDetail(String deviceDetail) {
        JavaBean.deviceDetail = deviceDetail;
    }

    public static String getRechargeRemainder() {
        return rechargeRemainder;
    }

    public static void setRechargeRemainder(String rechargeRemainder) {
        JavaBean.rechargeRemainder = rechargeRemainder;
    }

    public static String getRechargeType() {
        return rechargeType;
    }

    public static void setRechargeType(String rechargeType) {
        JavaBean.rechargeType = rechargeType;
    }

    public static boolean isTemperatureEnable() {
        return temperatureEnable;
    }

    public static void setTemperatureEnable(boolean temperatureEnable) {
        JavaBean.temperatureEnable = temperatureEnable;
    }

    /**
     * MQTTConnection compares this with "PGSM" to choose between the "PGSM/" and "MCON/" topic
     * prefixes when subscribing, publishing and unsubscribing, so it must be set before those
     * calls. Any value other than exactly "PGSM" selects "MCON/".
     */
    public static String getUnitType() {
        return unitType;
    }

    public static void setUnitType(String unitType) {
        JavaBean.unitType = unitType;
    }

    public static String getSmsExpDate() {
        return smsExpDate;
    }

    public static void setSmsExpDate(String smsExpDate) {
        JavaBean.smsExpDate = smsExpDate;
    }

    public static String getGprsExpDate() {
        return gprsExpDate;
    }

    public static void setGprsExpDate(String gprsExpDate) {
        JavaBean.gprsExpDate = gprsExpDate;
    }

    /**
     * MQTTConnection.publishCmdMQTT fills this with the full payload it published when it is
     * called with the value "CommandWindow". Otherwise it keeps the last such payload.
     */
    public static String getCommandWindow() {
        return CommandWindow;
    }

    /**
     * The field name starts with a capital letter, so the assignment needs no class prefix to tell
     * it apart from the parameter.
     */
    public static void setCommandWindow(String commandWindow) {
        CommandWindow = commandWindow;
    }

    public static String getSolarMode() {
        return solarMode;
    }

    public static void setSolarMode(String solarMode) {
        JavaBean.solarMode = solarMode;
    }

    public static ArrayList<String> getViewOnlyDevices() {
        return viewOnlyDevices;
    }

    public static void setViewOnlyDevices(ArrayList<String> viewOnlyDevices) {
        JavaBean.viewOnlyDevices = viewOnlyDevices;
    }

    /**
     * Returns the boxed flag that publishCmdMQTT compares with 0 before every publish.
     */
    public static Integer getIsViewOnly() {
        return isViewOnly;
    }

    public static void setIsViewOnly(Integer isViewOnly) {
        JavaBean.isViewOnly = isViewOnly;
    }

    /**
     * getTabselect and setTabselect use the field tab. It is separate from the setTabselect field
     * reached through getSetTabselect and setSetTabselect, and the two hold independent values.
     */
    public static String getTabselect() {
        return tab;
    }

    public static void setTabselect(String tab) {
        JavaBean.tab = tab;
    }
}
