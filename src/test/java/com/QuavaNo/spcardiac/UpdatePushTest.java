package com.QuavaNo.spcardiac;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.Service.CorerayService;
import com.QuavaNo.spcardiac.Service.CorerayService_bk;
import com.QuavaNo.spcardiac.Service.DownloadAppService;
import com.QuavaNo.spcardiac.Service.MyService;
import com.QuavaNo.spcardiac.Streamline.VIP.SettingVIP;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;
import com.baidu.android.pushservice.PushManager;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePushTest extends AppTestBase {

    @Test
    public void updateDownloadsAndTheNextStartOffersTheInstall() throws Exception {
        // the phone: the download manager is installed and has served a download before, so ids start at 1 as on a
        // device (Robolectric's first id is 0, which DownloadAppService takes for "not enqueued yet")
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // With the download manager package present, the app downloads through it.
        shadowOf(Host.app().getPackageManager()).installPackage(downloads);
        DownloadManager dm = Host.app().getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier")));
        // The server reports version 2.70, which leads to the update question answered below.
        server.setConfig("version", "2.70");
        // The statement counts as accepted, so start-up goes straight to the update check.
        pref("Statement", true);
        pref("Statement_Click", true);
        Host.launch(new Intent(Host.app(), InitActivity.class));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        AlertDialog sources = (AlertDialog) dialog();
        // Source 0 starts DownloadAppService.
        sources.getListView().performItemClick(null, 0, 0);
        // the system runs the service that the app starts, and lists it as running
        Intent start = shadowOf(Host.app()).getNextStartedService();
        // Flags 0 and start id 1; the second start below uses id 2.
        ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        // Without this entry the app would not find its service among the running ones.
        shadowOf(Host.app().getSystemService(ActivityManager.class)).setServices(List.of(running));
        next(MainActivity.class);

        // Two requests: the earlier one with id 0 and the app's own with id 1.
        assertTrue(Host.await(() -> shadowOf(dm).getRequestCount() == 2, 10000));
        ShadowDownloadManager.ShadowRequest apk = shadowOf(shadowOf(dm).getRequest(1));
        // The APK address is the server base with "v1.1.8/cus/" replaced by "apk/SPCardiac.apk".
        assertEquals(server.baseUrl().replace("v1.1.8/cus/", "apk/SPCardiac.apk"), apk.getUri().toString());
        // the download manager fetches the file from the stand-in and reports the download complete
        byte[] data;
        try (InputStream in = new URL(apk.getUri().toString()).openStream()) {
            data = in.readAllBytes();
        }
        Files.write(Path.of(apk.getDestination().getPath()), data);
        apk.setTotalSize(data.length);
        apk.setBytesSoFar(data.length);
        apk.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 1 matches the app's request, so the service treats this as its download.
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));

        // the service's notification shows the finished download; tapping it starts MainActivity again
        NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
        assertTrue(Host.await(() -> shadowOf(nm).getNotification(977) != null && lan("notifi_msg02")
                .equals(shadowOf(nm).getNotification(977).extras.getString(Notification.EXTRA_TITLE)), 10000));
        // started again after the download, the service leaves the finished download as it is
        service.startCommand(0, 2);
        shadowOf(nm).getNotification(977).contentIntent.send();
        next(MainActivity.class);
        // Tapping the notification stops the download service.
        assertEquals(DownloadAppService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(dialogSays(lan("alert_msg111")));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        Intent install = nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed to the installer through the FileProvider as a content URI, not a file
        // path.
        assertEquals("content://com.QuavaNo.spcardiac.fileprovider/download/SPCardiac.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aServiceStartedAgainWhileRunningKeepsRunning() {
        for (Class<? extends Service> running : List.of(DownloadAppService.class, CorerayService.class, CorerayService_bk.class, MyService.class)) {
            // Each service is started twice before destroy; the second start must not end it.
            Robolectric.buildService(running).create().startCommand(0, 1).startCommand(0, 2).destroy();
        }
        // the download threads of DownloadAppService and CorerayService have asked for the APK before the test ends
        assertTrue(Host.await(() -> shadowOf(Host.app().getSystemService(DownloadManager.class)).getRequestCount() == 2, 10000));
    }

    @Test
    public void pushSwitchBindsAndATappedNotificationOpensTheReport() throws Exception {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        // Item 2 of the home list opens the settings; item 5 of the settings is the push switch.
        tap(home.findViewById(R.id.main_page_recylerview), 2);
        SettingVIP settings = next(SettingVIP.class);
        tap(settings.findViewById(R.id.recyView_SettingVIP), 5);
        assertEquals(lan("alert_msg_pushON"), message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        // The push channel id saved after binding is 19 digits.
        assertTrue(Host.await(() -> ((String) pref("BaiDuPushId")).matches("[0-9]{19}"), 10000));
        String channel = (String) pref("BaiDuPushId");
        // the next login sends the channel id to the server
        login("vipuser1", "vippass26", VipHomePageV4.class);
        // The channel id reaches the server as "baiduApk".
        assertEquals(channel, server.account("vipuser1").optString("baiduApk"));

        // the push server sends a message to that channel; the app is running (MainActivity at the base of its task)
        assertTrue(PushManager.deliver(Host.app(), channel, "SP Cardiac", "New doctor's comment",
                "{\"reportId\":\"2002\",\"accessStatus\":\"1\"}"));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(Host.app(), MainActivity.class);
        // MainActivity as the task's base marks the app as running, so the notification opens the
        // relay screen.
        shadowOf(Host.app().getSystemService(ActivityManager.class)).setTasks(List.of(task));
        NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        PushRelayActivity relay = next(PushRelayActivity.class);
        relay.findViewById(R.id.txtRight_push_relay).performClick();
        BpReport report = next(BpReport.class);
        // The report id in the push payload becomes the report's "id" extra.
        assertEquals("2002", report.getIntent().getStringExtra("id"));
    }
}
