/*
 * Push-message handler for the Azure Notification Hubs client: each received bundle is shown as a
 * system notification and then stored in the local database. onReceive reads the msg, title and
 * prm extras, calls sendNotification, then opens MyDatabase, inserts the message with a
 * minute-precision timestamp and closes the database. The NotificationManager is looked up on the
 * first notification and cached in a field; ctx comes from each onReceive call and must be set
 * before sendNotification runs.
 */
package com.eldefen.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.eldefen.app.HomeActivityAll;
import com.eldefen.app.PreActivity;
import com.eldefen.app.R;
import com.eldefen.app.database.MyDatabase;

import java.util.Calendar;

public class HubNotificationAzure extends NotificationsHandler {

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context ctx;
    public static HomeActivityAll mainActivity;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        // Stored first because sendNotification reads ctx from the field rather than taking a
        // parameter.
        ctx = context;
        String nhMessage = bundle.getString("msg");
        String nhTitle = bundle.getString("title");
        String nhPrm = bundle.getString("prm");
        sendNotification(nhMessage, nhTitle);

        // A database connection is opened and closed for each message, after the notification has
        // been posted.
        MyDatabase db = new MyDatabase(ctx);
        db.open();
        String nowDate = getNowDateFormatted();
        db.insertNotificationToDb(nhMessage, nhTitle, nowDate, nhPrm);
        Log.e("NOTIFIC", "Received Notification: " + nhPrm + " " +nowDate);

        db.close();
    }

    /**
     * Builds yyyyMMddHHmm from local time; MONTH is zero-based, hence the +1, and pad keeps two
     * digits, so 9:05 ends in 0905.
     */
    private String getNowDateFormatted() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR)) + PLUtils.pad(calendar.get(Calendar.MONTH) + 1) +
                PLUtils.pad(calendar.get(Calendar.DAY_OF_MONTH)) +
                PLUtils.pad(calendar.get(Calendar.HOUR_OF_DAY)) +
                PLUtils.pad(calendar.get(Calendar.MINUTE));
    }


    private void sendNotification(String msg, String tit) {
        // Taken from the current time so successive notifications usually get different IDs and
        // show separately instead of replacing each other; the long is truncated to int.
        int notificationId = (int) System.currentTimeMillis();
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        // Android 8.0 and later need a channel, so it is created once under the fixed id and then
        // reused. The system keeps a channel's settings once it exists, so later edits to
        // importance or vibration here do not reach existing installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel("channel_01");
            if (channel == null) {
                String description = "channel";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel("channel_01", description, importance);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(ctx, "channel_01");

            // Tapping the notification opens PreActivity with notif=1; CLEAR_TOP with SINGLE_TOP
            // reuses a running instance instead of stacking a new one.
            Intent i = new Intent(ctx, PreActivity.class);
            i.putExtra("notif", 1);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(
					ctx, 0, i, 0);

            builder.setContentTitle(tit)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setGroup("com.android.example.WORK_EMAIL").setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        } else {
            // On versions without channels, priority and vibration are set on the notification
            // itself.
            builder = new NotificationCompat.Builder(ctx);
            Intent i = new Intent(ctx, PreActivity.class);
            i.putExtra("notif", 1);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(
					ctx, 0, i, 0);

            builder.setContentTitle(tit)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notif = builder.build();
        mNotificationManager.notify(notificationId, notif);
    }
}
