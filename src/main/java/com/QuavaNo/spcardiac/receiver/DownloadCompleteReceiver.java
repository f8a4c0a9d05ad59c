package com.QuavaNo.spcardiac.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.QuavaNo.spcardiac.AppController;

//下載完成的廣播
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions leave the flag untouched.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            AppController.getInstance().getComVar().setDownFinish(true);
        }
    }
}
