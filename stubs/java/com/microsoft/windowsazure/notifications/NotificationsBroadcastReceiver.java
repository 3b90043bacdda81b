// A stand-in for the Azure notifications handler library (served by no registry here): the push
// receiver of the manifest; it hands an incoming push's extras to the handler class recorded by
// NotificationsManager.handleNotifications (nothing happens before one is recorded).
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = NotificationsManager.prefs(context).getString(NotificationsManager.KEY_HANDLER, null);
        if (name == null) return;
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(name).newInstance();
            handler.onReceive(context, intent.getExtras() != null ? intent.getExtras() : new Bundle());
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsReceiver", "handler " + name, e);
        }
    }
}
