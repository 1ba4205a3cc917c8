/*
 * Holds the event that is serialized to JSON and posted to the event server. It carries the
 * event's type, time and server parameters, with the device's identifiers nested under deviceData.
 */
package com.ralvitix.firebasebroadcastreceiver;

/**
 * The event posted to the event server; Gson writes the fields under these names.
 */
public class EventPush {
    public String eventType;
    public String appEventTime;
    public String serverParams;
    /**
     * Created up front so deviceData's fields can be filled without a null check.
     */
    public DeviceData deviceData = new DeviceData();

    public static class DeviceData {
        public String brand;
        public String language;
        public String locale;
        public String model;
        public String timezone;
        public String uid;
        public String androidId;
        public String appCountry;
        public String appIdentifier;
        public String appVersion;
        public String deviceCountry;
        public String deviceId;
        public String deviceToken;
        public String deviceType;
        public String pushDeviceType;
    }
}
