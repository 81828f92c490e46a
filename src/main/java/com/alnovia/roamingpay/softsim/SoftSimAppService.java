/*
 * Hosts the soft SIM service controller singleton and forwards each lifecycle callback to it:
 * create, start, bind, destroy and trim memory. onStartCommand returns START_STICKY, so the system
 * recreates the service after killing it. onBind returns a new, empty Binder that exposes no
 * methods.
 */
package com.alnovia.roamingpay.softsim;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class SoftSimAppService extends Service{
    public SoftSimAppService() {
    }

    private static class ServiceBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SoftSimServiceController.getInstance().onCreate(SoftSimAppService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SoftSimServiceController.getInstance().onStart(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SoftSimServiceController.getInstance().onBind(intent);
        return new ServiceBinder();
    }

    @Override
    public void onDestroy() {
        // The controller is torn down before the base class's onDestroy runs.
        SoftSimServiceController.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SoftSimServiceController.getInstance().onTrimMemory(level);
    }

}
