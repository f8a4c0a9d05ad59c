package com.QuavaNo.spcardiac.Service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.QuavaNo.spcardiac.InitActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;
import com.QuavaNo.spcardiac.Utils.UpdaterUtils;
import com.QuavaNo.spcardiac.receiver.DownloadCompleteReceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that starts a download through UpdaterUtils on its first start command and
 * logs that download's progress every 3 seconds.
 */
public class CorerayService extends Service {
    private static final String CHANNEL_ID = "SPforegroundId";
    private String description = "System Service";
    private DownloadCompleteReceiver completeReceiver;
    private String SERVICE_ACTION = "com.baidu.android.pushservice.action.PUSH_SERVICE";
    private TimerTask timerTask = null;
    private Timer timer = null;
    private long downLoadId = 0;
    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("啟動服務");

        /*註冊廣播*/
        completeReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(completeReceiver,intentFilter );
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // downLoadId stays 0 until the background thread's startDownload call returns, so
                // early ticks skip the progress query.
                if (downLoadId!=0){
                    int tt = UpdaterUtils.getSizePercent(getApplicationContext(), downLoadId);
                    System.out.println("下載進度"+tt+"%");
                }
            }
            };

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // timer doubles as a started-once flag. Later start commands neither start a second
        // download nor reschedule timerTask, and a TimerTask can be scheduled only once.
        if (timer==null){
            new Thread(downloadRunable).start();
            timer = new Timer();
            // First tick after 100 ms, then every 3000 ms on the Timer's own thread.
            timer.schedule(timerTask, 100, 3000);
        }

            Intent activityIntent = new Intent(this, InitActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this, 977, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            // The foreground notification is posted on every start command, not just the first. On
            // API 26 and up, a channel must exist before it can be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                System.out.println("8.0以上開啟服務");
                setForegroundService(pi);
            } else {
                System.out.println("8.0以下開啟服務");
                starMyService(pi);
            }

        // START_STICKY asks the system to recreate the service after it is killed. A restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    private void setForegroundService(PendingIntent pi) {
        String foreground_name = getString(R.string.foreground_name);
        NotificationChannel mNotificationChannel = new NotificationChannel(
                CHANNEL_ID,
                foreground_name, NotificationManager.IMPORTANCE_MAX);
        mNotificationChannel.setDescription(description);

        // 通过builder来构建通知
        NotificationCompat.Builder builder=null;
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);


        builder.setSmallIcon(R.drawable.bigheart_180)
                .setContentTitle(LanguageUtils.getLan(this,"APP_title",R.string.app_name))
                .setContentText(LanguageUtils.getLan(this,"appRunning",R.string.appRunning))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setOngoing(true);
        // 创建通知管理器
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 应用于通知
        notificationManager.createNotificationChannel(mNotificationChannel);
        // 启动前台服务并发送通知
        startForeground(977, builder.build());
    }

    private void starMyService(PendingIntent pi) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentIntent(pi)
                .setContentTitle(LanguageUtils.getLan(this,"APP_title",R.string.app_name))
                .setContentText(LanguageUtils.getLan(this,"appRunning",R.string.appRunning))
                .setSmallIcon(R.drawable.bigheart_180)
                .setWhen(System.currentTimeMillis())
                .build();
        Notification notification1 = builder.build();
        startForeground(977, notification1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		System.out.println("服務正常結束");
        unregisterReceiver(completeReceiver);
        stopForeground(true);
        timer.cancel();

    }
    /**
     * Runs off the main thread. downLoadId is written here and read by the timer thread.
     */
    private Runnable downloadRunable = new Runnable(){
        @Override
        public void run() {
            downLoadId=UpdaterUtils.startDownload(getApplicationContext(),
                    getApplicationContext().getString(R.string.app_name),
                    getApplicationContext().getString(R.string.download_description));
        }
    };
}
