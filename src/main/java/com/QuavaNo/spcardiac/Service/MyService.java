package com.QuavaNo.spcardiac.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that logs an incrementing counter once per second, from its first start command until it
 * is destroyed.
 */
public class MyService extends Service {
    private TimerTask timerTask = null;
    private Timer timer = null;
    private int counter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported. A bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                counter++;
                System.out.println("計數"+counter);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("啟動服務aaa");
        // Scheduled once. Later start commands leave the running timer untouched.
        if (timer==null){
            timer = new Timer();
            timer.schedule(timerTask,0,1000);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer!=null) {
            timer.cancel();
        }
    }
}
