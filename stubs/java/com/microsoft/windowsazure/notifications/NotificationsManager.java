// A stand-in for the Azure notifications handler library (served by no registry here):
// handleNotifications records the handler class that NotificationsBroadcastReceiver hands the
// pushes to.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {

    static final String PREFS = "notifications_standin";
    static final String KEY_HANDLER = "handler";
    static final String KEY_SENDER = "sender";

    public static void handleNotifications(Context context, String senderId,
                                           Class<? extends NotificationsHandler> handler) {
        prefs(context).edit().putString(KEY_SENDER, senderId).putString(KEY_HANDLER, handler.getName()).commit();
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
