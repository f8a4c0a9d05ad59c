package com.QuavaNo.spcardiac.Utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

//App更新：下載管理器下載apk、比對版本、安裝
public class UpdaterUtils {
    /**
     * Both start empty and must be set before startDownload or getApkFile are used.
     */
    public static String DOWNLOAD_URL = "";//apk網址前綴
    public static String FILE_NAME = "";//apk檔名

    //下載後apk存放的位置
    public static File getApkFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FILE_NAME);
    }

    public static boolean isExistsFile(Context context) {
        return getApkFile(context).isFile();
    }

    //下載管理器是否可以使用
    public static boolean checkDownloadState(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    //開始下載，回傳下載id
    public static long startDownload(Context context, String title, String description) {
        // Any earlier apk is deleted first, so getApkFile and isExistsFile refer to this download.
        getApkFile(context).delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DOWNLOAD_URL + FILE_NAME));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, FILE_NAME);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }

    //下載進度(0~100)
    public static int getSizePercent(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        // The cursor is closed on every path. An unknown id gives no row and reports 0.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Total is unknown, -1, until the server sends a size; the guard also avoids
                // dividing by zero. For example, 3,500,000 of 7,000,000 bytes gives 50.
                if (total > 0) {
                    return (int) (done * 100 / total);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    //下載的apk是否比目前安裝的版本新
    public static boolean apkCompare(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo apkInfo = pm.getPackageArchiveInfo(path, 0);
        // An unreadable archive or one for another package is never offered as an update.
        if (apkInfo == null || !context.getPackageName().equals(apkInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), 0);
            // Only a strictly higher versionCode counts; an equal one returns false.
            return apkInfo.versionCode > installed.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //安裝下載的apk
    public static void startInstall(Context context) {
        // The authority must match the FileProvider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getApkFile(context));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer needs read access to the content URI, and NEW_TASK allows a non-activity
        // context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
