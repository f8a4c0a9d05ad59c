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
import android.os.SystemClock;

import com.QuavaNo.spcardiac.MainActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;
import com.QuavaNo.spcardiac.Utils.UpdaterUtils;
import com.QuavaNo.spcardiac.receiver.DownloadCompleteReceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that downloads the app update and shows its progress in notification 977.
 * When done, it turns that notification into an install prompt that opens MainActivity with
 * KEY_DOWNLOAD set.
 */
public class DownloadAppService extends Service {
    private TimerTask timerTask = null;
    private Timer timer = null;
     private String description = "System Service";
     private static final String CHANNEL_ID = "UpdateAPP";
     private DownloadCompleteReceiver completeReceiver;
     private long downLoadId = 0;
     private String ACTION_CLICK = "ACTION_CLICK";
     NotificationManager notificationManager;
    Notification.Builder builder;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        completeReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver,intentFilter );

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 0 means the download has not been started yet.
                if (downLoadId!=0){

                    int tt = UpdaterUtils.getSizePercent(DownloadAppService.this, downLoadId);
                    System.out.println("下載進度"+tt+"%");
                    // The percentage is plotted against a maximum of 100. For example, 45 fills
                    // 45/100 of the bar.
                    builder.setProgress(100,tt,false);
                    notificationManager.notify(977,getNotification(builder));
                    // At 100 or above, the same notification becomes the install prompt with an
                    // indeterminate bar. Cancelling the timer from inside its own task lets this
                    // run finish and stops later ones.
                    if (tt>=100){
                        PendingIntent pi2 = getIntent(new Intent(DownloadAppService.this, MainActivity.class).putExtra("KEY_DOWNLOAD", true));
                        String msg02 = LanguageUtils.getLan(DownloadAppService.this, "notifi_msg02", "档案下载完毕，点击立即安装");
                        builder.setContentTitle(msg02);
                        builder.setProgress(100,100,true);
                        builder.setContentIntent(pi2);
                        notificationManager.notify(977,getNotification(builder));
                        SystemClock.sleep(300);
                        timer.cancel();
                    }
                }
            }
        };

    }
    private PendingIntent getIntent(Intent intent) {
        PendingIntent pi = PendingIntent.getActivity(this, 977, intent, PendingIntent.FLAG_IMMUTABLE);
        return pi;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // timer acts as a started-once flag. startForeground is called before the download thread
        // starts, and only for the first start command.
        if (timer==null){
            timer = new Timer();

            Notification notification = initNotification();
            startForeground(977, notification);
            new Thread(downloadRunable).start();
            // First tick after 100 ms, then every 2000 ms.
            timer.schedule(timerTask,100,2000);
        }
        return START_STICKY;
    }

    private Notification initNotification() {
        String appName = LanguageUtils.getLan(this, "APP_title", R.string.app_name);
        String msg01 = LanguageUtils.getLan(this, "notifi_msg01", R.string.download_description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            System.out.println("8.0以上開啟服務");
            String foreground_name = getString(R.string.foreground_name);
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    foreground_name, NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            System.out.println("8.0以下開啟服務");
        }
        // The builder is kept in the field so the timer task updates this same notification. It
        // starts at progress 0 with no tap action.
        Notification notification = getNotification((builder = getNotifiBuilder(null, R.drawable.bigheart_180, appName, msg01, 0)));
        return notification;
    }

    /**
     * The two branches differ only by channel. On API 26 and up, the builder is bound to
     * CHANNEL_ID, which initNotification creates before calling this.
     */
    private Notification.Builder getNotifiBuilder(PendingIntent pi, int icon, String appName, String msg, int progress) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setProgress(100, progress, false)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(msg)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setSmallIcon(icon);
            if (pi != null)
                builder.setContentIntent(pi);
        } else {
            builder = new Notification.Builder(this)
                    .setProgress(100, progress, false)
                    .setContentTitle(msg)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setSmallIcon(icon);
            if (pi != null)
                builder.setContentIntent(pi);
        }

        return builder;
    }
    /**
     * Assigns the flags rather than OR-ing them, so flags set by build(), such as auto-cancel, are
     * replaced. The result stays ongoing and cannot be cleared by the user.
     */
    public Notification getNotification(Notification.Builder builder){
        Notification notification = builder.build();
        // ongoing, no-clear and foreground-service flags
        notification.flags=Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("服務正常結束");
        unregisterReceiver(completeReceiver);
        stopForeground(true);
        // The null checks cover a destroy that happens without any start command.
        if (timer!=null) {
            timer.cancel();
        }
        if (timerTask!=null) {
            timerTask.cancel();
        }
        downLoadId=0;
    }
    private Runnable downloadRunable = new Runnable(){
        @Override
        public void run() {
            downLoadId= UpdaterUtils.startDownload(DownloadAppService.this,
                    "",
                    "");
        }
    };
}
