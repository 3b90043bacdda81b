// A stand-in for the Azure notifications handler library (served by no registry here): the base
// class of the app's push handler; onReceive gets each push's extras.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
