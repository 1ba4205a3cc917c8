/*
 * Each broadcast stores the intent's "serverParams" extra and the app's "<package>.v2.playerprefs"
 * shared preferences in static fields, then sends a "DeviceReceive" event. sendDeviceReceive reads
 * those statics, so it relies on onReceive having set them first. It merges device facts from
 * Build, locale and time zone with stored ids, serializes the event with Gson and hands it to
 * EventPushTask.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FirebaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static state shared by every call and overwritten on each broadcast.
     */
    public static SharedPreferences preferences;
    public static String eventUrl;
    public static String xAppId;
    public static String ipmToken;
    public static String ipmUid;

    public static String serverParams;

    public static void sendDeviceReceive(){
        EventPush eventPush = new EventPush();

        // Formats the current moment in UTC with a literal Z, so 14:05:09 UTC ends in
        // "T14:05:09Z".
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String stringDate = simpleDate.format(new Date());

        eventPush.eventType = "DeviceReceive";
        eventPush.appEventTime = stringDate;
        eventPush.deviceData.brand = getBrand();
        eventPush.deviceData.language = getLanguage2();
        eventPush.deviceData.locale = getLocale();
        eventPush.deviceData.model = getModel();
        eventPush.deviceData.timezone = getTimezone();
        // Preferences are null until onReceive has run; then the URL, app id, token and uid keep
        // whatever they held before.
        if(preferences != null) {
            xAppId = preferences.getString("IPM_X_APP_ID", "");
            ipmToken = preferences.getString("IPM_TOKEN", "");
            ipmUid = preferences.getString("IPM_UID", "");
            // Reads the same key as ipmUid, so the event's uid matches the uid passed to the task.
            eventPush.deviceData.uid = preferences.getString("IPM_UID", "");
            eventPush.deviceData.androidId = preferences.getString("androidId", "");
            eventPush.deviceData.appCountry = preferences.getString("appCountry", "");
            eventPush.deviceData.appIdentifier = preferences.getString("appIdentifier", "");
            eventPush.deviceData.appVersion = preferences.getString("appVersion", "");
            eventPush.deviceData.deviceCountry = preferences.getString("deviceCountry", "");
            eventPush.deviceData.deviceId = preferences.getString("deviceId", "");
            eventPush.deviceData.deviceToken = preferences.getString("deviceToken", "");

            eventUrl = preferences.getString("eventUrl", "");
        }
        eventPush.deviceData.deviceType = "android";
        eventPush.deviceData.pushDeviceType = "android";

        // Overwrites the event's serverParams only when the broadcast carried that extra.
        if(serverParams != null) eventPush.serverParams = serverParams;

        String eventPushJson = new GsonBuilder().create().toJson(eventPush);
        Log.e("EventPush", "eventPushJson json: " + eventPushJson);

        try {
            // The stored URL is percent-encoded, so "%3A%2F%2F" becomes "://" before use; if
            // decoding throws, the task is not started.
            eventUrl = URLDecoder.decode(eventUrl, "UTF-8");
            (new EventPushTask()).execute(eventUrl, eventPushJson, xAppId, ipmToken, ipmUid);
        } catch (UnsupportedEncodingException e) {
            Log.e("EventPush", "URLDecoder eventUrl: " + e);
        }
    }

    public static String getBrand(){
        return Build.BRAND;
    }

    public static String getLocale(){
        Locale locale;
        // On API 24 and later this uses the first entry of the user's locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else{
            locale = Locale.getDefault();
        }

        // Joins language and country, e.g. "en" and "US" give "en-US"; an empty country gives
        // "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLanguage2(){
        return Locale.getDefault().getLanguage();
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getTimezone(){
        TimeZone tz = TimeZone.getDefault();
        // Short name of the standard-time zone, ignoring daylight saving.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("EventPush", "Got FCM from aar!");

        serverParams = intent.getStringExtra("serverParams");
        Log.e("EventPush", "serverParams: " + serverParams);

        String packageName = context.getApplicationContext().getPackageName();
        Log.e("EventPush", "packageName: " + packageName);
        // The file name is built from the package, e.g. "com.example.app.v2.playerprefs".
        preferences = context.getSharedPreferences(packageName + ".v2.playerprefs", Context.MODE_PRIVATE);

        //event DeviceReceive when receiving fcm
        sendDeviceReceive();
    }
}
