package com.obtatix.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obtatix.utilidades.Configuracion;

import java.io.IOException;

/**
 * Keeps this device's GCM registration: registers when no id is stored, the app version changed or
 * the stored expiration passed, and unregisters at log out. GCM calls run off the main thread.
 */
public class AppNotification {

    /**
     * The GCM project number the server sends from; the first commit does not hold it.
     */
    private static final String SENDER_ID = "0";
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600 * 24 * 7;

    private final Context context;

    public AppNotification(Context prContext) {
        this.context = prContext.getApplicationContext();
    }

    public void CheckGCMTokenID() {
        if (Configuracion.getRegistrationID(context) == null
                || Configuracion.getAppVersion(context) != getAppVersion()
                || System.currentTimeMillis() > Configuracion.getExpirationTime(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String registrationID = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                        Configuracion.setRegistrationID(registrationID, context);
                        Configuracion.setAppVersion(getAppVersion(), context);
                        Configuracion.setExpirationTime(System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS, context);
                    } catch (IOException e) {
                        Log.i("GCM", "Registro fallido: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    public void UnRegister() {
        Configuracion.setRegistrationID(null, context);
        new Thread(new Runnable() {
            public void run() {
                try {
                    GoogleCloudMessaging.getInstance(context).unregister();
                } catch (IOException e) {
                    Log.i("GCM", "Baja fallida: " + e.getMessage());
                }
            }
        }).start();
    }

    private int getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
