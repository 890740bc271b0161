// Stand-in for com.umeng.message.UmengMessageHandler of the Umeng push SDK (see PushAgent: the real
// service can't run here).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * A "custom" message goes to dealWithCustomMessage (nothing by default: the app overrides it); any
 * other is a notification: dealWithNotificationMessage posts the title and text, and a tap opens
 * the activity the message names (after_open "go_activity", else the app's launcher) with the
 * message's JSON as the extra "body".
 */
public class UmengMessageHandler {
    private static final String CHANNEL = "upush_default";
    private static int nextId = 1;

    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) dealWithCustomMessage(context, msg);
        else dealWithNotificationMessage(context, msg);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open;
        // The tap is wired here directly, where the real SDK routes it through a notification
        // click handler set on PushAgent. Only go_activity is told apart: go_url and go_custom,
        // which the real SDK also acts on, open the launcher here like go_app.
        if ("go_activity".equals(msg.after_open) && msg.activity != null && !msg.activity.isEmpty()) {
            open = new Intent().setComponent(new ComponentName(context.getPackageName(), msg.activity));
        } else {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open == null) open = new Intent();
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("body", msg.getRaw().toString());
        int id;
        synchronized (UmengMessageHandler.class) { id = nextId++; }
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(CHANNEL, id, builder.build()); // under a tag: its ids are not the app's own notifications' ids
    }
}
