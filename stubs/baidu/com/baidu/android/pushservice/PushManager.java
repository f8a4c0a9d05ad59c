/*
 * Stand-in for com.baidu.android.pushservice.PushManager of the Baidu Push SDK (not served by any registry).
 * Binding gives this install a channel id (kept across starts, as the SDK keeps it) and reports the result to the
 * app's PushMessageReceiver through the SDK's RECEIVE broadcast (method_bind); binding fails without an API key
 * (30602) or without a network (10001). stopWork unbinds: no notification reaches the app until startWork or
 * resumeWork binds again. deliver() is the part that Baidu's push server plays when a message is sent to a channel:
 * the bound device shows the notification, and a tap on it sends the SDK's CLICK broadcast to the app's receiver.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.security.SecureRandom;

public final class PushManager {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    private static final SecureRandom RANDOM = new SecureRandom();

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = prefs(context);
        int error = 0;
        if (loginType != PushConstants.LOGIN_TYPE_API_KEY || apiKey == null || apiKey.isEmpty()) {
            error = 30602;
        } else {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (net == null || !net.isConnected()) {
                error = 10001;
            }
        }
        if (error == 0) {
            SharedPreferences.Editor edit = sp.edit().putString("api_key", apiKey).putBoolean("bound", true);
            if (!sp.contains("channel_id")) {
                edit.putString("channel_id", digits(19)).putString("user_id", digits(18));
            }
            edit.apply();
        }
        Intent result = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", error)
                .putExtra("request_id", digits(10));
        if (error == 0) {
            result.putExtra("app_id", apiKey).putExtra("user_id", sp.getString("user_id", ""))
                    .putExtra("channel_id", sp.getString("channel_id", ""));
        }
        context.sendBroadcast(result);
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("bound", false).apply();
    }

    /** Binds again after stopWork, with the API key of the last startWork. */
    public static void resumeWork(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("bound", false) && sp.contains("api_key")) {
            startWork(context, PushConstants.LOGIN_TYPE_API_KEY, sp.getString("api_key", ""));
        }
    }

    /** A message sent to a channel: shown as a notification if this install is bound to that channel. */
    public static boolean deliver(Context context, String channelId, String title, String description, String customContent) {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("bound", false) || !sp.getString("channel_id", "").equals(channelId)) {
            return false;
        }
        int id = sp.getInt("next_id", 1);
        sp.edit().putInt("next_id", id + 1).apply();
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("description", description).putExtra("custom_content", customContent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("baidu_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "baidu_push");
        }
        Notification n = builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(description).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE)).build();
        nm.notify(id, n);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (s.length() < n) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }
}
