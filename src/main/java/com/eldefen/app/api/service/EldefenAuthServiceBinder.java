package com.eldefen.app.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Android service that gives binding clients the authenticator's binder.
 */
public class EldefenAuthServiceBinder extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new EldefenAuthenticator is created on every bind.
        return new EldefenAuthenticator(this).getIBinder();
    }

}
